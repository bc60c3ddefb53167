// Stand-in for the Google Play games leaderboards, which no registry here serves: submitted scores
// are kept in memory, and the leaderboard intent names its leaderboard and carries its scores,
// highest first.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Games {
    public static final class Leaderboards {
        private static final Map<String, List<Long>> SCORES = new HashMap<String, List<Long>>();

        public static synchronized void submitScore(GoogleApiClient client, String leaderboardId, long score) {
            if (!SCORES.containsKey(leaderboardId)) {
                SCORES.put(leaderboardId, new ArrayList<Long>());
            }
            // Every score is kept, unlike the real service, which keeps each player's best.
            SCORES.get(leaderboardId).add(score);
        }

        public static synchronized Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
            List<Long> scores = SCORES.containsKey(leaderboardId) ? new ArrayList<Long>(SCORES.get(leaderboardId)) : new ArrayList<Long>();
            Collections.sort(scores, Collections.reverseOrder());
            long[] board = new long[scores.size()];
            for (int i = 0; i < board.length; i++) {
                board[i] = scores.get(i);
            }
            return new Intent("com.google.android.gms.games.VIEW_LEADERBOARD")
                    .putExtra("leaderboardId", leaderboardId)
                    .putExtra("scores", board);
        }
    }
}
