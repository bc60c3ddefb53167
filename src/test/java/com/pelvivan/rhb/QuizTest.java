/*
 * Robolectric tests of the ten-question quiz. The first plays a full game from the home screen,
 * with one wrong answer and nine right ones. The second checks that pauses do not eat into answer
 * time and that closing during the answer step is safe. The third parses question XML through
 * XMLQuestionParser. Right answers come from DuelTest.answers, which reads the same question files
 * the game uses.
 */
package com.pelvivan.rhb;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.pelvivan.rhb.activity.MainActivity;
import com.pelvivan.rhb.activity.QuestionActivity;
import com.pelvivan.rhb.data.BDD;
import com.pelvivan.rhb.data.QuestionList;
import com.pelvivan.rhb.util.RHBLevel;
import com.pelvivan.rhb.util.XMLQuestionParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import java.io.StringReader;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class QuizTest extends Screens {

    @Test
    public void tenQuestionsScoreTheTimeLeftOfRightAnswersAndEndOnTheScoreScreen() throws Exception {
        // The selected level decides the score type read back at the end, here rep_troisieme.
        settings().setSelectedLevel(RHBLevel.troisieme);
        Map<String, String> answers = DuelTest.answers(RHBLevel.troisieme);
        MainActivity main = home();
        tap(main, R.id.bt_qcm);
        Intent asked = shadowOf(main).peekNextStartedActivity();
        QuestionActivity quiz = started(main, QuestionActivity.class);
        int score = 0;
        for (int n = 1; n <= 10; n++) {
            assertEquals("Question " + n + "/10", text(quiz, R.id.titre_avancement));
            String question = text(quiz, R.id.titreQuestion);
            tap(quiz, R.id.question_container);
            View half = quiz.findViewById(R.id.question_container);
            // The first answer is wrong and scores nothing; each right one adds the tenths of seconds left.
            DuelTest.button(half, answers.get(question), n > 1).performClick();
            int shown = Integer.parseInt(text(quiz, R.id.titre).replace("Score : ", ""));
            // A gain over 100 and at most 150 tenths means each right answer came with more than
            // 10 and at most 15 seconds left.
            assertTrue(n == 1 ? shown == 0 : shown - score > 100 && shown - score <= 150);
            score = shown;
            final int next = n + 1;
            // After the tenth question the activity finishes instead of showing question 11, hence
            // the isFinishing case.
            waitFor(() -> quiz.isFinishing() || text(quiz, R.id.titre_avancement).equals("Question " + next + "/10"));
        }
        assertEquals(Activity.RESULT_OK, shadowOf(quiz).getResultCode());
        Intent result = shadowOf(quiz).getResultIntent();
        assertEquals(score, result.getIntExtra("score", -1));
        assertEquals(score, new BDD(quiz).getTop10("rep_troisieme").get(0).getScore());

        // The result goes back to the home screen as onActivityResult would, and the home screen
        // then shows the score.
        shadowOf(main).receiveResult(asked, Activity.RESULT_OK, result);
        waitFor(() -> main.findViewById(R.id.votre_score) != null);
        assertEquals("Votre score : " + score, text(main, R.id.votre_score));
    }

    @Test
    public void pausesLeaveTheAnswerTimeWholeAndClosingWhileTheAnswerShowsIsSafe() throws Exception {
        ActivityController<QuestionActivity> quiz = Robolectric.buildActivity(QuestionActivity.class).setup();
        tap(quiz.get(), R.id.question_container);
        // The bar runs from 0 to 1000. Staying above 900 across two seconds of pause shows the
        // paused time was not counted.
        assertTrue(barAfterTwoPauses(quiz) > 900);
        // Any answer starts the answer step, so the first button is tapped whether it is right or
        // not.
        quiz.get().findViewById(R.id.reponse1).performClick();
        closeDuringTheAnswerStep(quiz);
    }

    private static QuestionList parse(String xml) throws Exception {
        SAXParserFactory spf = SAXParserFactory.newInstance();
        // With namespace awareness on, SAX fills in each element's local name for the handler.
        spf.setNamespaceAware(true);
        XMLReader reader = spf.newSAXParser().getXMLReader();
        XMLQuestionParser parser = new XMLQuestionParser();
        reader.setContentHandler(parser);
        reader.parse(new InputSource(new StringReader(xml)));
        return parser.getQuestionList();
    }

    @Test
    public void questionFilesGiveThreeAnswersWithTheTrueOneAndRejectAnUnexpectedTag() throws Exception {
        // The value check is case-sensitive: TRUE does not count, so b is the only right answer.
        QuestionList list = parse("<repere><question texte=\"Q\"><reponse texte=\"a\" value=\"false\"/>"
                + "<reponse texte=\"b\" value=\"true\"/><reponse texte=\"c\" value=\"TRUE\"/></question></repere>");
        assertEquals(1, list.size());
        int right = 0;
        for (int i = 0; i < 3; i++) {
            right += list.get(0).getReponse(i).isTrue() ? 1 : 0;
            if (list.get(0).getReponse(i).isTrue()) {
                assertEquals("b", list.get(0).getReponse(i).getTexte());
            }
        }
        assertEquals(1, right);
        try {
            // An unexpected element aborts the parse with a SAXException whose message names the
            // tag in quotes.
            parse("<repere><question texte=\"Q\"><b/></question></repere>");
            fail();
        } catch (SAXException e) {
            assertTrue(e.getMessage().contains("'b'"));
        }
        for (RHBLevel level : new RHBLevel[]{RHBLevel.sixieme, RHBLevel.cinquieme, RHBLevel.quatrieme, RHBLevel.troisieme}) {
            // Each level's file must give at least 11 distinct question texts.
            assertTrue(DuelTest.answers(level).size() >= 11);
        }
    }
}
