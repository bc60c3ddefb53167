package com.pelvivan.rhb.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.pelvivan.rhb.R;
import com.pelvivan.rhb.data.BDD;
import com.pelvivan.rhb.data.ImageList;
import com.pelvivan.rhb.data.ImageQCM;
import com.pelvivan.rhb.data.Score;
import com.pelvivan.rhb.exception.ExternalStorageReaderException;
import com.pelvivan.rhb.util.GestionnaireFichier;
import com.pelvivan.rhb.util.QuestionUtils;
import com.pelvivan.rhb.util.RHBLevel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Word-building picture game: it plays NB_QUESTIONS rounds, and each round has TEMPS_MAX ms to tap
 * letter buttons in the order that spells the answer.
 */
public class ImagierActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "ImagierActivity";

    /**
     * Temps total maxi pour répondre à une question.
     */
    private final static float TEMPS_MAX = 15000;
    /**
     * Temps total d'attente entre deux questions.
     */
    private final static long AFFICHAGE_REPONSE = 2000;
    /**
     * Nombre de question(s) a jouer.
     */
    private final static long NB_QUESTIONS = 10;

    private LinearLayout containerView;

    private Timer timer;
    private ProgressBar progressBar;
    private TextView resultView;
    private Score score = new Score("imagier");
    /**
     * Temps restant en millisecondes.
     */
    private volatile long tempsRestant;

    /**
     * La partie est finie si true, false sinon.
     */
    private volatile boolean fin = true;

    /**
     * Le jeu est en pause si true. Le temps ne s'écoule pas mais les boutons sont toujours actifs.
     */
    private volatile boolean pause;

    /**
     * Instant du début de la dernière pause.
     */
    private long startPauseTime = System.currentTimeMillis();

    /**
     * Instant de la fin de la dernière pause.
     */
    private long endPauseTime = System.currentTimeMillis();

    /**
     * Durée cumulée de toutes les pauses terminées.
     */
    private long pauseTotal = 0;

    /**
     * Position de la série de question.
     */
    private int nbPartie = 0;

    /**
     * Question actuelle.
     */
    private ImageQCM currentQuestion;
    private ImageList questions;
    private CountDownTimer countDown;
    private ArrayList<Button> bts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.question_layout);

        containerView = (LinearLayout) findViewById(R.id.main_layout);

        final AdView adView = (AdView) findViewById(R.id.adView);
        adView.setVisibility(View.GONE);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }
        });

        this.timer = new Timer();
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar runs on a 0..1000 scale, so the remaining-time fraction maps to tenths of a
        // percent. For example, 7500 ms left out of 15000 gives 500.
        progressBar.setMax(1000);

        questions = QuestionUtils.iniImagier(this.getApplicationContext());

        nextQuestion();
    }

    @Override
    protected void onDestroy() {
        if (countDown != null) {
            countDown.cancel();
        }
        timer.cancel();
        // A null timer tells an answer step posted just before destruction not to schedule.
        timer = null;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.startPauseTime = System.currentTimeMillis();
        this.pause = true;
        overridePendingTransition(R.anim.sub_in_left, R.anim.sub_out_right);
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.endPauseTime = System.currentTimeMillis();
        this.pauseTotal += this.endPauseTime - this.startPauseTime;
        this.pause = false;
    }

    /**
     * Donne l'instant courant corrigé de la durée de toutes les pauses.
     *
     * @return l'instant courant moins la durée des pauses ; en pause, le début de la pause.
     */
    private long getCurrentTime() {
        long now = this.pause ? this.startPauseTime : System.currentTimeMillis();
        // Every pause is subtracted. For example, pauses from 10000 to 13000 and from 20000 to
        // 21000 move every later reading back by 4000 ms.
        return now - this.pauseTotal;
    }

    /**
     * Affiche la prochaine question ou le résultat s'il n'y a plus de question(s).
     */
    private void nextQuestion() {
        // nbPartie is incremented before each question is shown, so it reads 1..10 while playing
        // and equals NB_QUESTIONS only after the last answer. At that point the score is saved and
        // returned to the caller.
        if (nbPartie == NB_QUESTIONS) {
            BDD bdd = new BDD(this.getApplicationContext());
            bdd.saveScore(score);

            Intent returnIntent = new Intent();
            returnIntent.putExtra(getString(R.string.score), score.getScore());
            returnIntent.putExtra("level", RHBLevel.imagier);
            setResult(RESULT_OK, returnIntent);
            finish();
        } else {
            nbPartie++;
            //On affiche le score en haut et la question.
            TextView titre = (TextView) findViewById(R.id.titre);
            titre.setText("Score : " + score.getScore());
            TextView label_avancement = (TextView) findViewById(R.id.titre_avancement);
            label_avancement.setText("Question " + nbPartie + "/" + NB_QUESTIONS);

            currentQuestion = questions.getNextQuestion();

            // The previous round's views must go before the new layout is inflated, so the
            // container holds only one round.
            removeContent();
            LinearLayout layout = initContent(R.layout.imagier, containerView);
            // The task's constructor resets the bar and sets fin to false, which re-enables
            // clicks. It then ticks every 50 ms on the Timer thread, not the UI thread.
            timer.scheduleAtFixedRate(new GameTimerTask(), 0, 50);

            ImageView view = (ImageView) layout.findViewById(R.id.imagier_image);
            try {
                Bitmap image = GestionnaireFichier.readBitmapFileFromAssets(this, currentQuestion.getImgPath());
                view.setImageBitmap(image);
            } catch (ExternalStorageReaderException e) {
                e.printStackTrace();
            }

            // The letters are copied so shuffling leaves the question's own letter order
            // untouched.
            List<String> letters = new ArrayList<>();
            for (String e : currentQuestion.getLetters()) {
                letters.add(e);
            }

            Collections.shuffle(letters);

            bts = new ArrayList<>();
            bts.add((Button) layout.findViewById(R.id.imagier_1));
            bts.add((Button) layout.findViewById(R.id.imagier_2));
            bts.add((Button) layout.findViewById(R.id.imagier_3));
            bts.add((Button) layout.findViewById(R.id.imagier_4));
            bts.add((Button) layout.findViewById(R.id.imagier_5));
            bts.add((Button) layout.findViewById(R.id.imagier_6));
            bts.add((Button) layout.findViewById(R.id.imagier_7));
            bts.add((Button) layout.findViewById(R.id.imagier_8));
            bts.add((Button) layout.findViewById(R.id.imagier_9));
            bts.add((Button) layout.findViewById(R.id.imagier_10));

            // This needs at least ten letters, one per button. A shorter list throws
            // IndexOutOfBoundsException.
            for (int i = 0; i < bts.size(); i++) {
                bts.get(i).setText(letters.get(i));
                bts.get(i).setEnabled(true);
                bts.get(i).setOnClickListener(this);
            }

            resultView = (TextView) layout.findViewById(R.id.imagier_result);
            resultView.setText("");

            layout.findViewById(R.id.imagier_back).setOnClickListener(this);


        }
    }

    private LinearLayout initContent(int layoutId, LinearLayout container) {
        LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(layoutId, container, false);
        layout.setId(R.id.question_container);
        container.addView(layout);
        return layout;
    }

    private void removeContent() {
        View v = findViewById(R.id.question_container);
        if (v != null) {
            containerView.removeView(v);
        }
    }

    public void removeLetters() {
        // Undoes the last typed letter and re-enables a disabled button with that text. If letters
        // repeat, any matching disabled button can be re-enabled, because the buttons are
        // interchangeable. An empty result does nothing.
        CharSequence text = resultView.getText();
        if (text != null && text.length() > 0) {
            String letter = String.valueOf(text.charAt(text.length() - 1));
            for (int i = 0; i < bts.size(); i++) {
                if (!bts.get(i).isEnabled() && bts.get(i).getText().equals(letter)) {
                    resultView.setText(text.subSequence(0, text.length() - 1));
                    bts.get(i).setEnabled(true);
                    return;
                }
            }
        }
    }

    public void addLetters(Button button) {
        // Each typed letter disables its button, so one tile cannot be used twice in an answer.
        resultView.setText(resultView.getText() + "" + button.getText());
        button.setEnabled(false);

        // The round is won only when the typed text matches the answer exactly.
        if (resultView.getText().equals(currentQuestion.getReponse())) {
            gagnant();
        }
    }

    @Override
    public void onClick(View v) {
        // Taps are ignored once the round has ended, whether it was won or timed out, until the
        // next GameTimerTask starts.
        if (!fin) {
            for (int i = 0; i < bts.size(); i++) {
                if (v.getId() == bts.get(i).getId()) {
                    addLetters(bts.get(i));
                    return;
                }
            }
            switch (v.getId()) {
                case R.id.imagier_back:
                    removeLetters();
                    break;
            }
        }
    }

    /**
     * Affiche la réponse puis passe à la question suivante.
     */
    private void affichageReponse() {
        // The answer stays on screen. The listeners are removed so the buttons are inert during
        // the AFFICHAGE_REPONSE delay.
        resultView.setText(currentQuestion.getReponse());
        for (Button b : bts) {
            b.setEnabled(true);
            b.setOnClickListener(null);
        }
        //On lance la nouvelle question au bout de deux secondes.
        if (timer != null) timer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        nextQuestion();
                    }
                });
            }
        }, AFFICHAGE_REPONSE);
    }

    /**
     * Termine la question et ajoute au score un bonus selon le temps restant.
     */
    private void gagnant() {
        this.fin = true;

        // The bonus is the remaining milliseconds divided by 100. For example, winning with 7500
        // ms left adds 75 points.
        this.score.add((int) tempsRestant / 100);
        TextView titre = (TextView) findViewById(R.id.titre);
        titre.setText("Score : " + score.getScore());
    }

    /**
     * Gére le temps qui passe en temps réel
     */
    private class GameTimerTask extends TimerTask {

        /**
         * Instant initial (lors de la création de la tache).
         */
        private long tempsIni = getCurrentTime();

        /**
         * Constructeur.
         */
        public GameTimerTask() {
            progressBar.setProgress(0);
            fin = false;
        }

        @Override
        public void run() {
            // While paused, the remaining time and the bar are frozen, but the task keeps ticking.
            if (!pause) {
                tempsRestant = (long) (TEMPS_MAX - (getCurrentTime() - tempsIni));
                // rap is the remaining fraction, 1 at the start and 0 or below at the deadline.
                float rap = tempsRestant / TEMPS_MAX;
                progressBar.setProgress((int) (1000 * rap));
                // A timeout and a win both end the round through affichageReponse. cancel() makes
                // sure this happens only once per task.
                if (tempsRestant <= 0 || fin) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            affichageReponse();
                        }
                    });
                    cancel();
                }
            }
        }
    }

}
