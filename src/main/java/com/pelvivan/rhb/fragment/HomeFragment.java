/*
 * Main menu screen whose buttons open the review slider, the quiz and picture activities,
 * multiplayer, and the two score screens; a finished quiz or picture game returns through
 * onActivityResult to open a score screen. Each onResume resets the title banner. Depending on
 * AdsSwitch, it then either loads a network interstitial or, two seconds later, flips the banner
 * to a local promotion picked by BDD.getADS. The host activity must implement ContentInterface,
 * which onAttach keeps for opening fragments. The timer created in onResume is cancelled in
 * onPause.
 */
package com.pelvivan.rhb.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.pelvivan.rhb.R;
import com.pelvivan.rhb.RHBApplication;
import com.pelvivan.rhb.activity.ImagierActivity;
import com.pelvivan.rhb.activity.MultiActivity;
import com.pelvivan.rhb.activity.QuestionActivity;
import com.pelvivan.rhb.data.BDD;
import com.pelvivan.rhb.exception.ExternalStorageReaderException;
import com.pelvivan.rhb.util.AdsSwitch;
import com.pelvivan.rhb.util.Constants;
import com.pelvivan.rhb.util.ContentInterface;
import com.pelvivan.rhb.util.GestionnaireFichier;
import com.pelvivan.rhb.util.RHBLevel;
import com.pelvivan.rhb.util.Rotate3dAnimation;
import com.pelvivan.rhb.util.SettingsManager;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Composant de menu principale.
 * Permet à l'utilisateur de choisir le type de jeu voulu
 */
public class HomeFragment extends Fragment implements View.OnClickListener {
    // Constance
    public static final int QCM_REQUEST = 100;
    public static final int MULTIPLAYER_REQUEST = 101;
    public static final int QUIZZ_REQUEST = 102;

    private Button bt_qcm;
    private Button bt_multiplayer;
    private Button bt_imagier;
    private Button bt_score;

    private Button bt_entrainer;
    private Button bt_score_imagier;

    // Interface du Content
    private ContentInterface mInterface;
    // Annonces admob
    private PublisherInterstitialAd interstitial;

    private ImageView titleImage;
    private View view;
    private Timer timer;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new interstitial is built with each view; its listener is attached only in onResume,
        // when AdsSwitch asks for it.
        interstitial = new PublisherInterstitialAd(this.getActivity());
        interstitial.setAdUnitId(getString(R.string.admob_interstitiel));

        view = inflater.inflate(R.layout.home_fragment, container, false);

        titleImage = (ImageView) view.findViewById(R.id.title_banner);
        bt_entrainer = (Button) view.findViewById(R.id.bt_entrainer);
        bt_entrainer.setOnClickListener(this);

        bt_qcm = (Button) view.findViewById(R.id.bt_qcm);
        bt_qcm.setOnClickListener(this);

        bt_score = (Button) view.findViewById(R.id.bt_score);
        bt_score.setOnClickListener(this);

        bt_score_imagier = (Button) view.findViewById(R.id.bt_score_imagier);
        bt_score_imagier.setOnClickListener(this);

        bt_multiplayer = (Button) view.findViewById(R.id.bt_multiplayer);
        bt_multiplayer.setOnClickListener(this);

        bt_imagier = (Button) view.findViewById(R.id.bt_imagier);
        bt_imagier.setOnClickListener(this);


        return view;
    }

    /**
     * Reads the chosen promotion's id, action and package, closes the cursor and records the
     * display time. It then loads the PNG named after the id from the external ads folder. On
     * click it sends an analytics event labelled with the package and opens the action as a URI.
     * It does nothing when getADS returns null.
     */
    public void setAdsImage() {
        BDD bdd = new BDD(getActivity());
        final Cursor c = bdd.getADS();
        if (c != null) {
            final String adid = c.getString(BDD.COL_ID);
            final String adaction = c.getString(BDD.COL_ACTION);
            final String pack = c.getString(BDD.COL_PACKAGE);
            c.close();
            // The display time is updated before the image is read, so an entry whose file is
            // missing still moves back in the rotation.
            bdd.updateTime(adid);
            Bitmap bmp = null;
            try {
                bmp = GestionnaireFichier.readBitmapFile(Constants.EXT_PATH_ADS + adid + ".png");
                titleImage.setImageBitmap(bmp);
            } catch (ExternalStorageReaderException e) {
                e.printStackTrace();
                // Without its image the banner stays the default one and opens no ad.
                return;
            }
            titleImage.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Tracker t = ((RHBApplication) getActivity().getApplication()).getTracker();
                    t.send(new HitBuilders.EventBuilder().setCategory("ads").setAction("banner_click").setLabel(pack).build());
                    final Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(adaction));
                    HomeFragment.this.startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.sub_in_right, R.anim.sub_out_left);
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Counts a launch through SettingsManager on every resume, including returns from the game
        // screens.
        SettingsManager.getInstance(getActivity()).addLaunch();

        // Clears the previous visit's promotion, so the banner neither shows a stale image nor
        // opens a stale link until a new one is chosen.
        titleImage.setOnClickListener(null);
        titleImage.setImageResource(R.drawable.baniere);

        // A fresh Timer is needed on each resume because onPause cancels the previous one, and a
        // cancelled Timer rejects new tasks.
        timer = new Timer();

        switch (AdsSwitch.isAdToShow(getActivity())) {
            case ADMOB_INTERSITIAL: {
                BDD bdd = new BDD(getActivity());
                // The interstitial is requested only when getADS finds an eligible local
                // promotion, and that entry's time is refreshed so the rotation advances.
                final Cursor c = bdd.getADS();
                if (c != null) {
                    final String adid = c.getString(BDD.COL_ID);
                    c.close();
                    bdd.updateTime(adid);
                    PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
                    interstitial.loadAd(adRequest);
                    // Shows the interstitial as soon as loading completes; a failed load shows
                    // nothing.
                    interstitial.setAdListener(new AdListener() {
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            if (interstitial.isLoaded()) {
                                interstitial.show();
                            }
                        }
                    });
                }
            } break;
            case CUSTOM:
                // Runs two seconds after resume on the timer thread; the animation is built there
                // but started through runOnUiThread, because views may only be animated on the UI
                // thread.
                timer.schedule(new TimerTask() {
                    public void run() {
                        // First part of a turn from 0 to 90 degrees around the banner's centre;
                        // the image is swapped at its end, and a second animation from 270 to 360
                        // completes the turn.
                        final Rotate3dAnimation r = new Rotate3dAnimation(0, 90, titleImage.getWidth() / 2, titleImage.getHeight() / 2, 100, true);
                        r.setDuration(200);
                        r.setAnimationListener(new Animation.AnimationListener() {
                            public void onAnimationStart(Animation animation) {}
                            public void onAnimationRepeat(Animation animation) {}
                            public void onAnimationEnd(Animation animation) {
                                // May leave the default image when no promotion qualifies.
                                setAdsImage();
                                final Rotate3dAnimation r2 = new Rotate3dAnimation(270, 360, titleImage.getWidth() / 2, titleImage.getHeight() / 2, 0, true);
                                r2.setDuration(200);
                                titleImage.startAnimation(r2);
                            }
                        });
                        HomeFragment.this.getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                titleImage.startAnimation(r);
                            }
                        });
                    }
                }, 2000);
            break;
        }

    }

    public void onPause() {
        super.onPause();
        // Stops a flip that is still pending when the screen is left.
        timer.cancel();
    }

    public void onDetach() {
        super.onDetach();
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement ContentInterface.
        mInterface = (ContentInterface) activity;
    }

    /**
     * Handles QCM_REQUEST, which both the quiz and the picture activity use. On RESULT_OK, the
     * score extra (keyed by the score string resource) and the level extra open a ScoreFragment;
     * cancelled games are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == QCM_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                int score = data.getExtras().getInt(getString(R.string.score));
                mInterface.openFragment(ScoreFragment.newInstance(score,
                        mInterface.isSignIn(),
                        (RHBLevel) data.getExtras().getSerializable("level"),
                        getActivity()), true, false);
            }
        }
    }

    /**
     * Utilisée pour réagir au évenement sur les boutons
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_entrainer:
                mInterface.openFragment(ReviserFragment.newInstance(getActivity()), true, true);
                break;

            case R.id.bt_qcm: {
                Intent intent = new Intent(getActivity(), QuestionActivity.class);
                startActivityForResult(intent, QCM_REQUEST);
                getActivity().overridePendingTransition(R.anim.sub_in_right, R.anim.sub_out_left);
                break;
            }

            case R.id.bt_imagier: {
                Intent intentImagier = new Intent(getActivity(), ImagierActivity.class);
                // The picture activity reuses QCM_REQUEST, so its result follows the same score
                // path as the quiz.
                startActivityForResult(intentImagier, QCM_REQUEST);
                getActivity().overridePendingTransition(R.anim.sub_in_right, R.anim.sub_out_left);
                break;
            }

            case R.id.bt_multiplayer: {
                Intent intentMulti = new Intent(getActivity(), MultiActivity.class);
                // Started without a request code, so ending a multiplayer game opens no score
                // screen here.
                startActivity(intentMulti);
                getActivity().overridePendingTransition(R.anim.sub_in_right, R.anim.sub_out_left);
                break;
            }

            // Both score buttons pass -1 where onActivityResult passes a game's real score; this
            // one uses the level selected in settings, and the picture one always uses
            // RHBLevel.imagier.
            case R.id.bt_score:
                mInterface.openFragment(ScoreFragment.newInstance(-1, mInterface.isSignIn(),
                        SettingsManager.getInstance(getActivity()).getSelectedLevel(),
                        getActivity()), true, true);
                break;

            case R.id.bt_score_imagier:
                mInterface.openFragment(ScoreFragment.newInstance(-1, mInterface.isSignIn(),
                        RHBLevel.imagier, getActivity()), true, true);
                break;
        }
    }

}
