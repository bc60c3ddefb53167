/*
 * Runs a two-player quiz on one screen, where each player has a panel (player1 and player2)
 * showing the same question and the first tap on any answer closes it. nextQuestion either shows
 * the win and lose screens and closes the activity after 4 seconds, or loads a new question into
 * both panels. onClick awards a point, reveals the answers in both panels and schedules the next
 * nextQuestion on a java.util.Timer. Scores exist only as text in the score_p1 and score_p2 views,
 * which getWinner and gagnant parse. The flag fin keeps answers closed except between showing a
 * question and its first tap, and gagner tells affichageReponse whether that tap was correct.
 */
package com.pelvivan.rhb.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvivan.rhb.R;
import com.pelvivan.rhb.data.Question;
import com.pelvivan.rhb.data.QuestionList;
import com.pelvivan.rhb.util.QuestionUtils;
import com.pelvivan.rhb.util.RHBLevel;
import com.pelvivan.rhb.util.SettingsManager;

import java.util.Timer;
import java.util.TimerTask;

public class MultiActivity extends Activity implements View.OnClickListener {
    /**
     * Delay in milliseconds between the first answer and the next question, while both panels show
     * which answers were right and wrong.
     */
    private static final long AFFICHAGE_REPONSE = 2000;
    /**
     * Winning threshold: getWinner needs a score strictly greater than this, so a player wins on
     * reaching 6 points.
     */
    private static final long NB_QUESTIONS = 5;
    private QuestionList questions;
    private Question currentQuestion;
    private TextView score_p1;
    private TextView score_p2;
    /**
     * Runs the delayed steps; its tasks run off the UI thread, so each one posts its work with
     * runOnUiThread, and onDestroy cancels it so pending steps do not fire afterwards.
     */
    private Timer timer;
    /**
     * True while no question is open; nextQuestion clears it when a question is shown and onClick
     * sets it again, so only the first tap from either player counts.
     */
    private boolean fin = true;
    /**
     * Whether the first tap on the current question was correct; it decides whether
     * affichageReponse also marks the wrong answers.
     */
    private boolean gagner = false;

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.multi_layout);

        timer = new Timer();

        score_p1 = (TextView) findViewById(R.id.score_p1);
        score_p2 = (TextView) findViewById(R.id.score_p2);

        // The selected level decides which question list is built; every question in this game
        // comes from questions.getNewQuestion.
        RHBLevel level = SettingsManager.getInstance(getApplicationContext())
                .getSelectedLevel();

        questions = QuestionUtils.iniQuestionList(getApplicationContext(),
                level);


        // Shows the first question; both score views must already hold parseable integers, since
        // nextQuestion starts with getWinner.
        nextQuestion();
    }

    @Override
    protected void onDestroy() {
        timer.cancel();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

        overridePendingTransition(R.anim.sub_in_left, R.anim.sub_out_right);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Called from onCreate and then 2 seconds after each answer; it checks for a winner before
     * drawing anything, so the game ends as soon as a score passes NB_QUESTIONS.
     */
    private void nextQuestion() {
        gagner = false;
        if (getWinner() > 0) {
            removeContent();

            // Both result screens reuse the countdown layout, with its large text replaced and the
            // question title hidden.
            View victoryView = initContent(R.layout.countdown);
            ((TextView) victoryView.findViewById(R.id.countdown))
                    .setText(getString(R.string.victory));

            View defeatView = initContent(R.layout.countdown);
            ((TextView) defeatView.findViewById(R.id.countdown))
                    .setText(getString(R.string.defeate));

            victoryView.findViewById(R.id.titreQuestion).setVisibility(
                    View.INVISIBLE);


            defeatView.findViewById(R.id.titreQuestion).setVisibility(
                    View.INVISIBLE);

            // Each panel gets exactly one result screen, the winner's panel getting the victory
            // view.
            if (getWinner() == 1) {
                ((LinearLayout) findViewById(R.id.player1)).addView(
                        victoryView,
                        findViewById(R.id.main_layout).getLayoutParams());
                ((LinearLayout) findViewById(R.id.player2)).addView(
                        defeatView,
                        findViewById(R.id.main_layout).getLayoutParams());
            } else {
                ((LinearLayout) findViewById(R.id.player2)).addView(
                        victoryView,
                        findViewById(R.id.main_layout).getLayoutParams());
                ((LinearLayout) findViewById(R.id.player1)).addView(
                        defeatView,
                        findViewById(R.id.main_layout).getLayoutParams());
            }

            // Finishes the activity 4 seconds after the result is shown, posting finish to the UI
            // thread because the task runs on the timer thread.
            timer.schedule(new TimerTask() {

                @Override
                public void run() {
                    MultiActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    });
                }
            }, 4000);

        } else {
            // Reopens answering for the new question.
            fin = false;
            currentQuestion = questions.getNewQuestion();

            // Empties both panels before the new question's two copies are added.
            removeContent();

            // player 1 sits across the device, so gets the reversed layout
            ((LinearLayout) findViewById(R.id.player1)).addView(
                    iniQuestionLayout(R.layout.reverse_question),
                    findViewById(R.id.main_layout).getLayoutParams());

            ((LinearLayout) findViewById(R.id.player2)).addView(
                    iniQuestionLayout(R.layout.question),
                    findViewById(R.id.main_layout).getLayoutParams());

        }
    }

    /**
     * Returns 1 or 2 for the first player whose score exceeds NB_QUESTIONS, checking player 1
     * first, or -1 if neither does; scores 6 and 4 give 1, scores 5 and 5 give -1. It parses the
     * text shown in the score views, so those must hold plain integers.
     */
    private int getWinner() {
        if (Integer.parseInt((String) score_p1.getText()) > NB_QUESTIONS) {
            return 1;
        } else if (Integer.parseInt((String) score_p2.getText()) > NB_QUESTIONS) {
            return 2;
        }
        return -1;
    }

    /**
     * Builds one player's copy of currentQuestion, filling the three buttons with answers 0 to 2
     * and the title with the question text. Each text size is scaled to 70% of its current pixel
     * size, so a 40 px font becomes 28 px, and margins are zeroed. All three buttons report to
     * onClick, which tells the two copies apart by the panel they sit in.
     */
    private View iniQuestionLayout(int layoutID) {

        View layout = initContent(layoutID);

        Button bt1 = (Button) layout.findViewById(R.id.reponse1);
        bt1.setText(currentQuestion.getReponse(0).getTexte());
        bt1.setTextSize(TypedValue.COMPLEX_UNIT_PX, bt1.getTextSize() * 0.7f);
        ((LinearLayout.LayoutParams) bt1.getLayoutParams()).setMargins(0, 0, 0, 0);

        bt1.setOnClickListener(this);
        Button bt2 = (Button) layout.findViewById(R.id.reponse2);
        bt2.setText(currentQuestion.getReponse(1).getTexte());
        bt2.setTextSize(TypedValue.COMPLEX_UNIT_PX, bt2.getTextSize() * 0.7f);
        ((LinearLayout.LayoutParams) bt2.getLayoutParams()).setMargins(0, 0, 0, 0);

        bt2.setOnClickListener(this);
        Button bt3 = (Button) layout.findViewById(R.id.reponse3);
        bt3.setText(currentQuestion.getReponse(2).getTexte());
        ((LinearLayout.LayoutParams) bt3.getLayoutParams()).setMargins(0, 0,
                0, 0);
        bt3.setTextSize(TypedValue.COMPLEX_UNIT_PX, bt3.getTextSize() * 0.7f);

        bt3.setOnClickListener(this);
        TextView tv = (TextView) layout.findViewById(R.id.titreQuestion);
        tv.setText(currentQuestion.getTexte());
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv.getTextSize() * 0.7f);
        ((LinearLayout.LayoutParams) tv.getLayoutParams()).setMargins(0, 0, 0,
                0);
        return layout;
    }

    /**
     * Inflates a layout with no parent and tags its root with the question_container id; the
     * caller adds it to a panel.
     */
    private View initContent(int layoutId) {

        View layout = getLayoutInflater().inflate(layoutId,
                null);
        layout.setId(R.id.question_container);
        return layout;
    }

    private void removeContent() {
        ((LinearLayout) findViewById(R.id.player1)).removeAllViews();
        ((LinearLayout) findViewById(R.id.player2)).removeAllViews();
        // The blue background undoes the green one that gagnant gives the scoring player's panel.
        findViewById(R.id.player2).setBackgroundColor(
                getResources().getColor(R.color.bleuFonce));
        findViewById(R.id.player1).setBackgroundColor(
                getResources().getColor(R.color.bleuFonce));

    }

    @Override
    public void onClick(View view) {
        // Taps after the question is closed are ignored, so a second tap during the 2-second
        // reveal scores nothing.
        if (!fin) {
            switch (view.getId()) {
                case R.id.reponse1:
                    // The button's id gives the answer index; comparing the view with the same-id
                    // button found inside player1 tells which player tapped, since both panels
                    // hold buttons with the same ids.
                    if (currentQuestion.getReponse(0).isTrue()) {
                        if (view.equals(findViewById(R.id.player1)
                                .findViewById(R.id.reponse1))) {
                            // gagner is set only for a correct answer, so the reveal then marks
                            // just the right button.
                            gagner = true;
                            gagnant(1);
                        } else {
                            gagner = true;
                            gagnant(2);
                        }
                    } else {
                        // a wrong answer gives the point to the other player
                        if (view.equals(findViewById(R.id.player1)
                                .findViewById(R.id.reponse1))) {
                            gagnant(2);
                        } else {
                            gagnant(1);
                        }
                    }
                    break;
                case R.id.reponse2:
                    if (currentQuestion.getReponse(1).isTrue()) {
                        if (view.equals(findViewById(R.id.player1)
                                .findViewById(R.id.reponse2))) {
                            gagner = true;
                            gagnant(1);
                        } else {
                            gagner = true;
                            gagnant(2);
                        }
                    } else {
                        if (view.equals(findViewById(R.id.player1)
                                .findViewById(R.id.reponse2))) {
                            gagnant(2);
                        } else {
                            gagnant(1);
                        }
                    }
                    break;
                case R.id.reponse3:
                    if (currentQuestion.getReponse(2).isTrue()) {
                        if (view.equals(findViewById(R.id.player1)
                                .findViewById(R.id.reponse3))) {
                            gagner = true;
                            gagnant(1);
                        } else {
                            gagner = true;
                            gagnant(2);
                        }
                    } else {
                        if (view.equals(findViewById(R.id.player1)
                                .findViewById(R.id.reponse3))) {
                            gagnant(2);
                        } else {
                            gagnant(1);
                        }
                    }
                    break;
                default:
                    break;
            }
            // Closes the question whatever the outcome, before the reveal and the delayed
            // nextQuestion are set up.
            fin = true;

            affichageReponse(findViewById(R.id.player1));
            affichageReponse(findViewById(R.id.player2));

            // After AFFICHAGE_REPONSE the next question or the result screen is shown, posted from
            // the timer thread to the UI thread.
            timer.schedule(new TimerTask() {

                @Override
                public void run() {
                    MultiActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            nextQuestion();
                        }
                    });
                }
            }, AFFICHAGE_REPONSE);
        }
    }

    /**
     * Reveals the answers inside one panel: all three buttons stop responding, the correct one
     * gets bt_good, and the others get bt_bad only when the tap was wrong. If reponse2 is correct
     * and was tapped, only reponse2 changes; if reponse1 was tapped instead, reponse1 and reponse3
     * turn bad and reponse2 good.
     */
    private void affichageReponse(View view) {

        view.findViewById(R.id.reponse1).setClickable(false);
        view.findViewById(R.id.reponse2).setClickable(false);
        view.findViewById(R.id.reponse3).setClickable(false);

        if (currentQuestion.getReponse(0).isTrue()) {
            view.findViewById(R.id.reponse1).setBackgroundResource(
                    R.drawable.bt_good);
        } else {
            if (!gagner)
                view.findViewById(R.id.reponse1).setBackgroundResource(
                        R.drawable.bt_bad);
        }

        if (currentQuestion.getReponse(1).isTrue()) {
            view.findViewById(R.id.reponse2).setBackgroundResource(
                    R.drawable.bt_good);
        } else {
            if (!gagner)
                view.findViewById(R.id.reponse2).setBackgroundResource(
                        R.drawable.bt_bad);
        }
        if (currentQuestion.getReponse(2).isTrue()) {
            view.findViewById(R.id.reponse3).setBackgroundResource(
                    R.drawable.bt_good);
        } else {
            if (!gagner)
                view.findViewById(R.id.reponse3).setBackgroundResource(
                        R.drawable.bt_bad);
        }
    }

    /**
     * Gives one point to player 1, or to player 2 for any other id, by parsing, incrementing and
     * rewriting that score text, and turns that player's panel green until removeContent resets
     * it. A score of 5 becomes 6, which getWinner reports at the next nextQuestion.
     */
    private void gagnant(int id) {
        if (id == 1) {
            int score = Integer.parseInt((String) score_p1.getText()) + 1;
            score_p1.setText("" + score);
            findViewById(R.id.player1).setBackgroundColor(
                    this.getResources().getColor(R.color.green));
        } else {
            int score = Integer.parseInt((String) score_p2.getText()) + 1;
            score_p2.setText("" + score);
            findViewById(R.id.player2).setBackgroundColor(
                    this.getResources().getColor(R.color.green));
        }



    }

}
