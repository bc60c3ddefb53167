/*
 * Robolectric tests of the picture-word game. The test reads the same word list the game uses,
 * recognises each round's word from the ten letter buttons, and spells it. It then follows the
 * score through to the saved top ten and the home screen's score screen. A second test checks that
 * pausing does not eat into a round's time and that closing during the answer step is safe. A
 * third test checks the word list's format.
 */
package com.pelvivan.rhb;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;

import com.pelvivan.rhb.activity.ImagierActivity;
import com.pelvivan.rhb.activity.MainActivity;
import com.pelvivan.rhb.data.BDD;
import com.pelvivan.rhb.data.ImageList;
import com.pelvivan.rhb.data.ImageQCM;
import com.pelvivan.rhb.util.QuestionUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ImagierTest extends Screens {
    /**
     * The ten letter buttons, in layout order, matching the ten letters each word entry carries.
     */
    private static final int[] LETTERS = {R.id.imagier_1, R.id.imagier_2, R.id.imagier_3, R.id.imagier_4, R.id.imagier_5,
            R.id.imagier_6, R.id.imagier_7, R.id.imagier_8, R.id.imagier_9, R.id.imagier_10};

    /**
     * Sorting makes two letter sets comparable whatever their order, and the clone leaves the
     * caller's array untouched.
     */
    private static String sorted(String[] letters) {
        String[] copy = letters.clone();
        Arrays.sort(copy);
        return String.join("", copy);
    }

    /**
     * Only enabled buttons count, because a tapped letter is disabled. With a repeated letter this
     * returns the first unused button.
     */
    private static Button enabled(Activity game, String letter) {
        for (int id : LETTERS) {
            Button b = (Button) game.findViewById(id);
            if (b.isEnabled() && b.getText().toString().equals(letter)) {
                return b;
            }
        }
        throw new AssertionError("no button " + letter);
    }

    /** The word whose letters the round's buttons show. */
    private static String word(Activity game, ImageList entries) {
        String[] shown = new String[10];
        for (int i = 0; i < 10; i++) {
            shown[i] = ((Button) game.findViewById(LETTERS[i])).getText().toString();
        }
        for (ImageQCM entry : entries) {
            // A word matches when its entry's sorted letters equal the sorted shown letters. If
            // two entries had the same letters, the first in the list would be taken.
            if (sorted(entry.getLetters()).equals(sorted(shown))) {
                return entry.getReponse();
            }
        }
        throw new AssertionError("no word");
    }

    @Test
    public void spellingTheWordWinsEachRoundAndTheScoreIsSavedAsImagier() throws Exception {
        ImageList entries = QuestionUtils.iniImagier(RuntimeEnvironment.getApplication());
        MainActivity main = home();
        tap(main, R.id.bt_imagier);
        // peek leaves the intent queued so that started() can read it, and keeping it lets the
        // result be routed back later.
        Intent asked = shadowOf(main).peekNextStartedActivity();
        ImagierActivity game = started(main, ImagierActivity.class);
        int score = 0;
        for (int n = 1; n <= 10; n++) {
            assertEquals("Question " + n + "/10", text(game, R.id.titre_avancement));
            // Each round's letters replace the last round's.
            assertEquals(1, ((ViewGroup) game.findViewById(R.id.main_layout)).getChildCount());
            String word = word(game, entries);
            Button first = enabled(game, word.substring(0, 1));
            first.performClick();
            assertFalse(first.isEnabled());
            // The back button undoes the last letter tap: the result text empties and the tapped
            // button is enabled again.
            tap(game, R.id.imagier_back);
            assertEquals("", text(game, R.id.imagier_result));
            assertTrue(first.isEnabled());
            for (char c : word.toCharArray()) {
                enabled(game, String.valueOf(c)).performClick();
            }
            // A spelled word must add more than 100 and at most 150 points.
            int now = Integer.parseInt(text(game, R.id.titre).replace("Score : ", ""));
            assertTrue(now - score > 100 && now - score <= 150);
            score = now;
            final int next = n + 1;
            // After the tenth round the activity finishes instead of showing question 11, hence
            // the isFinishing case.
            waitFor(() -> game.isFinishing() || text(game, R.id.titre_avancement).equals("Question " + next + "/10"));
        }
        Intent result = shadowOf(game).getResultIntent();
        assertEquals(score, result.getIntExtra("score", -1));
        // The game saves its score under the type imagier, where it heads the top ten.
        assertEquals(score, new BDD(game).getTop10("imagier").get(0).getScore());
        // receiveResult hands the game's result to the home screen as onActivityResult would, and
        // that opens the score screen showing the new score.
        shadowOf(main).receiveResult(asked, Activity.RESULT_OK, result);
        waitFor(() -> main.findViewById(R.id.votre_score) != null);
        assertEquals("Scores Imagier", text(main, R.id.titre_score));
        assertEquals("Votre score : " + score, text(main, R.id.votre_score));
    }

    @Test
    public void pausesLeaveTheRoundsTimeWholeAndClosingWhileTheAnswerShowsIsSafe() throws Exception {
        ActivityController<ImagierActivity> game = Robolectric.buildActivity(ImagierActivity.class).setup();
        // The bar runs from 0 to 1000. Staying above 900 after more than two seconds paused shows
        // the paused time was not counted.
        assertTrue(barAfterTwoPauses(game) > 900);
        for (char c : word(game.get(), QuestionUtils.iniImagier(RuntimeEnvironment.getApplication())).toCharArray()) {
            enabled(game.get(), String.valueOf(c)).performClick();
        }
        // Spelling the word has started the answer step, and the activity is closed during it.
        closeDuringTheAnswerStep(game);
    }

    @Test
    public void theWordListIsReadUpperCasedWithItsPicturePath() {
        ImageList entries = QuestionUtils.iniImagier(RuntimeEnvironment.getApplication());
        // At least ten words, one for each round.
        assertTrue(entries.size() >= 10);
        for (ImageQCM entry : entries) {
            assertTrue(entry.getImgPath().startsWith("imagier/"));
            assertEquals(10, entry.getLetters().length);
            // Both the word and its letters are stored in upper case, which lets the button texts
            // compare directly with the word's characters.
            assertEquals(entry.getReponse().toUpperCase(), entry.getReponse());
            assertEquals(sorted(entry.getLetters()).toUpperCase(), sorted(entry.getLetters()));
        }
    }
}
