/*
 * Robolectric tests of stored scores and the score screen. They cover the per-type top ten kept in
 * BDD, the score lists shown for a level or for the picture-word game, and the sign-in state used
 * to submit a just-played score to an online leaderboard. Scores are written straight to the
 * database, so no game is played.
 */
package com.pelvivan.rhb;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.pelvivan.rhb.activity.MainActivity;
import com.pelvivan.rhb.data.BDD;
import com.pelvivan.rhb.data.Score;
import com.pelvivan.rhb.util.RHBLevel;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScoreTest extends Screens {

    @Test
    public void scoreButtonsListOnlyTheirLevelsScoresHighestFirst() {
        BDD bdd = new BDD(RuntimeEnvironment.getApplication());
        // Scores are stored under type strings, and the 6e score button reads only rep_sixieme, so
        // the 5e and imagier rows must not show.
        bdd.saveScore(new Score(30, "rep_sixieme"));
        bdd.saveScore(new Score(120, "rep_sixieme"));
        bdd.saveScore(new Score(500, "rep_cinquieme"));
        bdd.saveScore(new Score(70, "imagier"));
        settings().setSelectedLevel(RHBLevel.sixieme);
        MainActivity main = home();
        tap(main, R.id.bt_score);
        assertEquals("Scores 6e", text(main, R.id.titre_score));
        // Each line is rank, a dash and the score, highest first, and every line ends with a
        // newline.
        assertEquals("1 - 120\n2 - 30\n", text(main, R.id.listScore));
        // The line for the player's own score stays hidden when the screen is opened from the
        // button and not after a game.
        assertEquals(View.GONE, main.findViewById(R.id.votre_score).getVisibility());
        main.onBackPressed();
        tap(main, R.id.bt_score_imagier);
        assertEquals("Scores Imagier", text(main, R.id.titre_score));
        assertEquals("1 - 70\n", text(main, R.id.listScore));
    }

    @Test
    public void signingInSubmitsTheJustPlayedScoreAndTheChoiceIsKeptForTheNextStart() {
        settings().setAutoSignIn(false);
        MainActivity main = home();
        assertFalse(main.isSignIn());
        tap(main, R.id.bt_qcm);
        Intent asked = shadowOf(main).getNextStartedActivity();
        // Returns a score of 77 for level 5e, as a finished quiz would.
        shadowOf(main).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("score", 77).putExtra("level", RHBLevel.cinquieme));
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, main.findViewById(R.id.meilleur_score).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.login_layout).getVisibility());

        tap(main, R.id.sign_in_button);
        // Signing in stores the auto sign-in choice, so a new home screen signs in as well, as the
        // home() check below shows.
        assertTrue(settings().isAutoSignIn());
        assertEquals(View.GONE, main.findViewById(R.id.login_layout).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.logout_layout).getVisibility());
        tap(main, R.id.classement_en_ligne);
        Intent board = shadowOf(main).getNextStartedActivity();
        // The leaderboard intent names the level's board and carries the pending score as a long
        // array.
        assertEquals("classement_cinquieme", board.getStringExtra("leaderboardId"));
        assertArrayEquals(new long[]{77}, board.getLongArrayExtra("scores"));
        assertTrue(home().isSignIn());

        tap(main, R.id.sign_out_button);
        // Signing out clears the stored choice, and a new home screen stays signed out.
        assertFalse(settings().isAutoSignIn());
        assertFalse(main.isSignIn());
        assertEquals(View.VISIBLE, main.findViewById(R.id.login_layout).getVisibility());
        assertFalse(home().isSignIn());
    }

    @Test
    public void topTenStopsAtTenKeepsTypesApartAndABestScoreMayTie() {
        BDD bdd = new BDD(RuntimeEnvironment.getApplication());
        // Twelve scores from 10 to 120: the top ten runs from 120 down to 30, so 10 and 20 are
        // dropped.
        for (int i = 1; i <= 12; i++) {
            bdd.saveScore(new Score(i * 10, "rep_tous"));
        }
        // 999 is stored under imagier and must not reach the rep_tous list.
        bdd.saveScore(new Score(999, "imagier"));
        ArrayList<Score> top = bdd.getTop10("rep_tous");
        assertEquals(10, top.size());
        assertEquals(120, top.get(0).getScore());
        assertEquals(30, top.get(9).getScore());
        assertTrue(bdd.getTop10("rep_quatrieme").isEmpty());
        // isBestScore holds for a tie with the stored best, 120, and fails one point below it.
        assertTrue(bdd.isBestScore(120, "rep_tous"));
        assertFalse(bdd.isBestScore(119, "rep_tous"));
    }
}
