/*
 * Runs a single-player timed quiz of NB_QUESTIONS questions at the level chosen in settings. Each
 * question has three steps: nextQuestion shows a 3.5-second countdown with the question text, the
 * countdown's onFinish shows the answer buttons and starts a GameTimerTask, and that task, ticking
 * every 50 ms, drives the progress bar until time runs out or onClick closes the question. The
 * task then posts affichageReponse, which reveals the answers and schedules the next nextQuestion
 * 2 seconds later. Paused time is left out through getCurrentTime, and at the end the score is
 * saved and returned to the caller with setResult.
 */
package com.pelvivan.rhb.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.pelvivan.rhb.R;
import com.pelvivan.rhb.data.BDD;
import com.pelvivan.rhb.data.Question;
import com.pelvivan.rhb.data.QuestionList;
import com.pelvivan.rhb.data.Score;
import com.pelvivan.rhb.util.QuestionUtils;
import com.pelvivan.rhb.util.RHBLevel;
import com.pelvivan.rhb.util.SettingsManager;

import java.util.Timer;
import java.util.TimerTask;

public class QuestionActivity extends Activity implements View.OnClickListener {
    /**
     * Delay in milliseconds between revealing the answers and the next question.
     */
    private static final long AFFICHAGE_REPONSE = 2000;
    /**
     * Questions per game; nextQuestion ends the game once nbPartie reaches it.
     */
    private static final long NB_QUESTIONS = 10;
    private QuestionList questions;
    private Question currentQuestion;
    private Score score;
    private Timer timer;
    private CountDownTimer countDown;
    private ProgressBar progressBar;
    /**
     * Read by both the UI thread and the timer thread, hence volatile; false while a question can
     * be answered. GameTimerTask's constructor clears it and onClick sets it, which makes the
     * running task stop and reveal the answers on its next tick.
     */
    private volatile boolean fin = true;
    /**
     * Milliseconds left on the current question, written by GameTimerTask on each tick and read by
     * gagnant to compute points.
     */
    private volatile long tempsRestant;
    /**
     * Questions shown so far, incremented before each question is displayed.
     */
    private int nbPartie = 0;
    /**
     * Time allowed per question in milliseconds; being a float, tempsRestant / TEMPS_MAX gives a
     * fraction rather than 0.
     */
    private static final float TEMPS_MAX = 15 * 1000;
    /**
     * Set in onPause and cleared in onResume; while true, GameTimerTask skips its ticks and
     * getCurrentTime stays frozen.
     */
    private volatile boolean pause;
    /**
     * Whether the current question was answered correctly; it only changes which buttons
     * affichageReponse marks bad.
     */
    private boolean gagner = false;

    /**
     * pauseTotal adds up the length of every pause that has ended, and getCurrentTime subtracts it;
     * while paused, the clock stays at startPauseTime.
     */
    private long startPauseTime = System.currentTimeMillis();
    private long endPauseTime = System.currentTimeMillis();
    private long pauseTotal = 0;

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
        setContentView(R.layout.question_layout);
        // The ad stays GONE until it has loaded, so one that never loads takes no space.
        final AdView adView = (AdView) this.findViewById(R.id.adView);
        adView.setVisibility(View.GONE);
        final AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }
        });
        timer = new Timer();
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // A 0 to 1000 scale lets the bar show the remaining time in tenths of a percent.
        progressBar.setMax(1000);

        RHBLevel level = SettingsManager.getInstance(getApplicationContext())
                .getSelectedLevel();

        // Each level creates the Score with its own string.
        switch (level) {
            case sixieme:
                score = new Score("rep_sixieme");
                break;
            case cinquieme:
                score = new Score("rep_cinquieme");
                break;
            case quatrieme:
                score = new Score("rep_quatrieme");
                break;
            case troisieme:
                score = new Score("rep_troisieme");
                break;
            case tous:
                score = new Score("rep_tous");
                break;
            default:
                break;
        }


        questions = QuestionUtils.iniQuestionList(getApplicationContext(),
                level);

        nextQuestion();
    }

    @Override
    protected void onDestroy() {
        if (countDown != null)
            countDown.cancel();
        // Cancelling and nulling timer stops the answer and reveal tasks; onFinish and
        // affichageReponse check for null, so a countdown or reveal that ends afterwards schedules
        // nothing.
        timer.cancel();
        timer = null;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The pause start is recorded here, and its length is added to pauseTotal in onResume.
        startPauseTime = System.currentTimeMillis();
        pause = true;

        overridePendingTransition(R.anim.sub_in_left, R.anim.sub_out_right);
    }

    @Override
    protected void onResume() {
        super.onResume();
        endPauseTime = System.currentTimeMillis();
        // The first onResume also adds the time since the fields were initialized; that fixed
        // shift cancels out, since only differences of getCurrentTime are used.
        pauseTotal += endPauseTime - startPauseTime;
        pause = false;
    }

    // Current time minus the duration of all the pauses; while paused, the clock stays at the
    // pause start
    private long getCurrentTime() {
        long currentTime = pause ? startPauseTime : System.currentTimeMillis();
        return currentTime - pauseTotal;
    }

    /**
     * Ends the game after NB_QUESTIONS questions or shows the next one; it runs from onCreate and
     * then 2 seconds after each reveal.
     */
    private void nextQuestion() {
        gagner = false;
        // With 10 questions the eleventh call lands here: the score is saved and returned, with
        // the level, in the result intent before the activity finishes.
        if (nbPartie == NB_QUESTIONS) {

            BDD bdd = new BDD(getApplicationContext());
            bdd.saveScore(score);

            Intent returnIntent = new Intent();
            returnIntent.putExtra(getString(R.string.score), score.getScore());
            returnIntent.putExtra("level", SettingsManager
                    .getInstance(getApplicationContext()).getSelectedLevel());
            setResult(RESULT_OK, returnIntent);
            finish();
        } else {
            nbPartie++;


            ((TextView) findViewById(R.id.titre)).setText("Score : "
                    + score.getScore());
            ((TextView) findViewById(R.id.titre_avancement))
                    .setText("Question " + nbPartie + "/" + NB_QUESTIONS);
            currentQuestion = questions.getNewQuestion();

            removeContent();
            // The countdown view also shows the question text before the answers appear.
            final LinearLayout layout = initContent(R.layout.countdown);

            // tapping the countdown skips it
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    countDown.cancel();
                    countDown.onFinish();
                }
            });

            ((TextView) layout.findViewById(R.id.titreQuestion))
                    .setText(currentQuestion.getTexte());
            ((LinearLayout) findViewById(R.id.main_layout)).addView(layout,
                    findViewById(R.id.main_layout).getLayoutParams());
            // Ticks every second for 3.5 seconds; integer division shows 3, 2 and 1 as
            // millisUntilFinished passes about 3500, 2500 and 1500.
            countDown = new CountDownTimer(3500, 1000) {

                public void onTick(long millisUntilFinished) {
                    ((TextView) layout.findViewById(R.id.countdown))
                            .setText("" + millisUntilFinished / 1000);
                }

                public void onFinish() {
                    // timer is null after onDestroy, so a countdown that ends late builds nothing.
                    if (timer != null) {
                        removeContent();
                        final LinearLayout layout = initContent(R.layout.question);

                        // Starts the answer clock at once, ticking every 50 ms; the task's
                        // constructor resets the bar and opens answering.
                        timer.scheduleAtFixedRate(new GameTimerTask(), 0, 50);


                        Button bt1 = (Button) layout.findViewById(R.id.reponse1);
                        bt1.setText(currentQuestion.getReponse(0).getTexte());
                        bt1.setOnClickListener(QuestionActivity.this);
                        Button bt2 = (Button) layout.findViewById(R.id.reponse2);
                        bt2.setText(currentQuestion.getReponse(1).getTexte());
                        bt2.setOnClickListener(QuestionActivity.this);
                        Button bt3 = (Button) layout.findViewById(R.id.reponse3);
                        bt3.setText(currentQuestion.getReponse(2).getTexte());
                        bt3.setOnClickListener(QuestionActivity.this);

                        TextView tv = (TextView) layout
                                .findViewById(R.id.titreQuestion);
                        tv.setText(currentQuestion.getTexte());
                        ((LinearLayout) findViewById(R.id.main_layout))
                                .addView(layout, findViewById(R.id.main_layout)
                                        .getLayoutParams());
                    }

                }
            }.start();
        }
    }

    /**
     * Inflates a layout with no parent and gives its root the question_container id, which
     * removeContent uses to find and remove it.
     */
    private LinearLayout initContent(int layoutId) {

        LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(
                layoutId, null);
        layout.setId(R.id.question_container);
        return layout;
    }

    /**
     * Removes whichever countdown or question view is shown, and does nothing when none is, as
     * before the first question.
     */
    private void removeContent() {
        View v = findViewById(R.id.question_container);
        if (v != null) {
            ((LinearLayout) findViewById(R.id.main_layout)).removeView(v);
        }

    }

    @Override
    public void onClick(View view) {
        // Answers count only while fin is false; a wrong answer just closes the question with no
        // points.
        if (!fin) {
            switch (view.getId()) {
                case R.id.reponse1:
                    if (currentQuestion.getReponse(0).isTrue()) {
                        gagnant();
                    }

                    break;
                case R.id.reponse2:
                    if (currentQuestion.getReponse(1).isTrue()) {
                        gagnant();

                    }

                    break;
                case R.id.reponse3:
                    if (currentQuestion.getReponse(2).isTrue())

                    {
                        gagnant();
                    }

                    break;
                default:
                    break;
            }
            // Closing the question lets GameTimerTask stop on its next tick and post the reveal,
            // about 50 ms later at most.
            fin = true;

        }
    }

    /**
     * Reveals the answers: disables the three buttons, gives the correct one bt_good and, unless
     * the player answered correctly, gives the others bt_bad, which covers both a wrong tap and a
     * timeout.
     */
    private void affichageReponse() {
        findViewById(R.id.reponse1).setClickable(false);
        findViewById(R.id.reponse2).setClickable(false);
        findViewById(R.id.reponse3).setClickable(false);

        if (currentQuestion.getReponse(0).isTrue()) {
            findViewById(R.id.reponse1).setBackgroundResource(
                    R.drawable.bt_good);
        } else {
            if (!gagner)
                findViewById(R.id.reponse1).setBackgroundResource(
                        R.drawable.bt_bad);
        }

        if (currentQuestion.getReponse(1).isTrue()) {
            findViewById(R.id.reponse2).setBackgroundResource(
                    R.drawable.bt_good);
        } else {
            if (!gagner)
                findViewById(R.id.reponse2).setBackgroundResource(
                        R.drawable.bt_bad);
        }
        if (currentQuestion.getReponse(2).isTrue()) {
            findViewById(R.id.reponse3).setBackgroundResource(
                    R.drawable.bt_good);
        } else {
            if (!gagner)
                findViewById(R.id.reponse3).setBackgroundResource(
                        R.drawable.bt_bad);
        }
        // timer is null once onDestroy has run, so an answer step posted just before
        // destruction schedules nothing.
        if (timer != null) timer.schedule(new TimerTask() {

            @Override
            public void run() {
                QuestionActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        nextQuestion();
                    }
                });
            }
        }, AFFICHAGE_REPONSE);


    }

    /**
     * Adds points from the time left: the cast applies to tempsRestant before dividing, so 9000 ms
     * left gives 90 points and a tap right after the buttons appear gives close to 150.
     */
    private void gagnant() {
        gagner = true;
        score.add((int) tempsRestant / 100);
        ((TextView) findViewById(R.id.titre)).setText("Score : "
                + score.getScore());
    }

    /**
     * Times one question's answer phase: tempsIni is read from the pause-adjusted clock when the
     * task is created, and each run recomputes the time left from it.
     */
    private class GameTimerTask extends TimerTask {
        private long tempsIni = getCurrentTime();

        public GameTimerTask() {
            progressBar.setProgress(0);
            fin = false;
        }

        @Override
        public void run() {
            if (!pause) {

                // For example, 6000 ms elapsed gives tempsRestant 9000, rap 0.6 and a progress of
                // 600 out of 1000.
                tempsRestant = (long) (TEMPS_MAX - (getCurrentTime() - tempsIni));
                float rap = tempsRestant / TEMPS_MAX;

                progressBar.setProgress((int) (1000 * rap));

                // Stops once time runs out or an answer closed the question; the reveal touches
                // views, so it is posted to the UI thread, and cancelling keeps it from being
                // posted again.
                if (tempsRestant <= 0 || fin) {
                    QuestionActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            affichageReponse();

                        }
                    });

                    this.cancel();
                }
            }
        }
    }
}
