/*
 * Robolectric test of the two-player duel started from the home screen, with two helpers that
 * QuizTest also uses. answers reads a level's question file into a map from question text to right
 * answer. button finds a right or a wrong answer button in one player's half. Both halves show the
 * same question, and player 1's half is rotated 180 degrees.
 */
package com.pelvivan.rhb;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelvivan.rhb.activity.MainActivity;
import com.pelvivan.rhb.activity.MultiActivity;
import com.pelvivan.rhb.data.Question;
import com.pelvivan.rhb.util.QuestionUtils;
import com.pelvivan.rhb.util.RHBLevel;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class DuelTest extends Screens {

    /** The right answer of each question of the level, read from the app's own question file. */
    static Map<String, String> answers(RHBLevel level) {
        Map<String, String> answers = new HashMap<>();
        // The loop reads answers 0 to 2. If two answers were true the later one would stay in the
        // map, and questions with the same text share one entry.
        for (Question q : QuestionUtils.iniQuestionList(org.robolectric.RuntimeEnvironment.getApplication(), level)) {
            for (int i = 0; i < 3; i++) {
                if (q.getReponse(i).isTrue()) {
                    answers.put(q.getTexte(), q.getReponse(i).getTexte());
                }
            }
        }
        return answers;
    }

    /** The answer button of one player's half whose text is, or is not, the right answer. */
    static Button button(View half, String right, boolean isRight) {
        for (int id : new int[]{R.id.reponse1, R.id.reponse2, R.id.reponse3}) {
            Button b = (Button) half.findViewById(id);
            // Comparing the match result with isRight picks the first button whose text equals the
            // answer, or else the first whose text does not.
            if (b.getText().toString().equals(right) == isRight) {
                return b;
            }
        }
        throw new AssertionError("no such answer");
    }

    @Test
    public void aWrongTapScoresForTheOtherPlayerAndTheFirstPastFiveWins() throws Exception {
        settings().setSelectedLevel(RHBLevel.sixieme);
        Map<String, String> answers = answers(RHBLevel.sixieme);
        MainActivity main = home();
        tap(main, R.id.bt_multiplayer);
        MultiActivity duel = started(main, MultiActivity.class);
        View p1 = duel.findViewById(R.id.player1);
        View p2 = duel.findViewById(R.id.player2);
        assertEquals(180f, p1.findViewById(R.id.question_container).getRotation(), 0);

        // Six rounds: player 1's wrong tap gives player 2 the first point, and five right answers
        // by player 2 take that score from 1 to 6, past five.
        for (int round = 0; round < 6; round++) {
            String question = ((TextView) p2.findViewById(R.id.titreQuestion)).getText().toString();
            assertEquals(question, ((TextView) p1.findViewById(R.id.titreQuestion)).getText().toString());
            // Round one: player 1 taps a wrong answer, which scores for player 2; then player 2 is right.
            Button b = round == 0 ? button(p1, answers.get(question), false) : button(p2, answers.get(question), true);
            b.performClick();
            assertEquals("0", text(duel, R.id.score_p1));
            assertEquals("" + (round + 1), text(duel, R.id.score_p2));
            // A right answer by player 1 after the round has been taken must change nothing, so
            // player 1's score stays 0.
            button(p1, answers.get(question), true).performClick();
            assertEquals("0", text(duel, R.id.score_p1));
            final int shown = round;
            // The next question comes only after a delay, so the wait polls for new text or a
            // removed view. After the sixth point no new question comes, which the shown == 5 case
            // allows for.
            waitFor(() -> p2.findViewById(R.id.titreQuestion) == null || !((TextView) p2.findViewById(R.id.titreQuestion)).getText().toString().equals(question) || shown == 5);
        }
        // Once the game is over, each half shows its result in a countdown view, and the activity
        // then finishes by itself.
        waitFor(() -> p2.findViewById(R.id.countdown) != null);
        assertEquals(duel.getString(R.string.victory), ((TextView) p2.findViewById(R.id.countdown)).getText());
        assertEquals(duel.getString(R.string.defeate), ((TextView) p1.findViewById(R.id.countdown)).getText());
        waitFor(duel::isFinishing);
    }
}
