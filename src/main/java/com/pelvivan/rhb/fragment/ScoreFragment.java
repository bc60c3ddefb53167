/*
 * Shows the score screen for one level. It reads the level and score from the fragment arguments
 * and maps the level to a local score key, a leaderboard id and a display title. It then fills in
 * the best-score badge, the player's score and the local top-ten list from BDD. Sign-in state
 * switches between the login and logout layouts, and a signed-in result also submits a
 * non-negative score to the level's leaderboard. onAttach must run before onCreateView, and
 * onCreateView before onSignInResult, because those rely on context and view.
 */
package com.pelvivan.rhb.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.games.Games;
import com.pelvivan.rhb.R;
import com.pelvivan.rhb.activity.MainActivity;
import com.pelvivan.rhb.data.BDD;
import com.pelvivan.rhb.data.Score;
import com.pelvivan.rhb.util.RHBLevel;
import com.pelvivan.rhb.util.SettingsManager;

import java.util.ArrayList;

public class ScoreFragment extends Fragment implements View.OnClickListener {
    /**
     * Set in onAttach and cleared in onDetach; the getHelper calls in onSignInResult and onClick
     * need it to be non-null.
     */
    private MainActivity context;
    private View view;
    private int score;
    /**
     * Leaderboard id for the current level, chosen in onCreateView and reused both for score
     * submission and for opening the leaderboard screen.
     */
    private String classement_id;


    /**
     * A negative score means no game was just played. Only the local list and the sign-in controls
     * are shown, and nothing is submitted.
     */
    public static ScoreFragment newInstance(int score,boolean signIn,RHBLevel selectedLevel,Context context) {
        ScoreFragment fragment = new ScoreFragment();
        Bundle args = new Bundle();
        // The level and score keys come from string resources, so onCreateView must read them with
        // the same resources; the level travels as its enum name.
        args.putString(context.getString(R.string.NIVEAU_JEU), selectedLevel.name());
        args.putBoolean("signIn", signIn);
        args.putInt(context.getString(R.string.score),score);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        view = inflater.inflate(R.layout.score, container,false);
        String niveau = getArguments().getString(getString(R.string.NIVEAU_JEU));
        score = getArguments().getInt(getString(R.string.score));

        view.findViewById(R.id.sign_in_button).setOnClickListener(this);
        view.findViewById(R.id.sign_out_button).setOnClickListener(this);
        view.findViewById(R.id.classement_en_ligne).setOnClickListener(this);

        // niveauStr is the key BDD uses for this level's scores; if the level name matches no
        // branch, niveauStr, niveauName and classement_id all stay null.
        String niveauStr=null;
        String niveauName = null;

        if (RHBLevel.sixieme.name().equals(niveau)) {
            niveauStr = "rep_sixieme";
            classement_id = getString(R.string.classement_sixieme);
            niveauName = getString(R.string.rep_sixieme);
        }else if (RHBLevel.cinquieme.name().equals(niveau)) {
            niveauStr ="rep_cinquieme";
            classement_id = getString(R.string.classement_cinquieme);
            niveauName = getString(R.string.rep_cinquieme);
        }else if (RHBLevel.quatrieme.name().equals(niveau)) {
            niveauStr =  "rep_quatrieme";
            classement_id = getString(R.string.classement_quatrieme);
            niveauName = getString(R.string.rep_quatrieme);
        }else if (RHBLevel.troisieme.name().equals(niveau)) {
            niveauStr = "rep_troisieme";
            classement_id = getString(R.string.classement_troisieme);
            niveauName = getString(R.string.rep_troisieme);
        }else if (RHBLevel.tous.name().equals(niveau)) {
            niveauStr = "rep_tous";
            classement_id = getString(R.string.classement_tous);
            niveauName = getString(R.string.rep_tous);
        }else if (RHBLevel.imagier.name().equals(niveau)) {
            niveauStr = "imagier";
            classement_id = getString(R.string.classement_imagier);
            niveauName = getString(R.string.imagier);
        }

        ((TextView)view.findViewById(R.id.titre_score)).setText("Scores "+niveauName);

        // The signIn argument applies the signed-in layout at once, which also submits the score
        // when it is not negative; otherwise the layout visibility from the XML stays.
        if(getArguments().getBoolean("signIn"))
        onSignInResult(true);

        BDD bdd = new BDD(context);
        if(score>=0) {
            if (bdd.isBestScore(score, niveauStr))
                view.findViewById(R.id.meilleur_score).setVisibility(View.VISIBLE);

            TextView scoreView = ((TextView) view.findViewById(R.id.votre_score));
            scoreView.setVisibility(View.VISIBLE);
            // The score is appended to the label's existing text, separated by one space.
            scoreView.setText(scoreView.getText() + " " + score);
        }
        // Each entry becomes one numbered line, e.g. scores 120 and 95 give "1 - 120\n2 - 95\n";
        // an empty list leaves the view blank.
        ArrayList<Score> scores = bdd.getTop10(niveauStr);
        String txt="";
        TextView scoresView = ((TextView) view.findViewById(R.id.listScore));
        for (int i=0;i<scores.size();i++) {
            txt = txt + (i+1) + " - "+ scores.get(i).getScore()+"\n";
        }
        scoresView.setText(txt);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires the host to be a MainActivity; any other activity throws
        // ClassCastException here.
        context = (MainActivity) activity;
    }

    @Override
    public void onDetach() {
        context = null;
        super.onDetach();
    }

    public void onSignInResult(boolean signedIn){
        if(signedIn) {
            view.findViewById(R.id.login_layout).setVisibility(View.GONE);
            view.findViewById(R.id.logout_layout).setVisibility(View.VISIBLE);
            // Only a real score reaches the leaderboard; the negative marker passed to newInstance
            // is never submitted.
            if(score>=0)
                Games.Leaderboards.submitScore(context.getHelper().getClient(), classement_id, score);
        } else {
            view.findViewById(R.id.login_layout).setVisibility(View.VISIBLE);
            view.findViewById(R.id.logout_layout).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.sign_in_button) {
            // The preference is stored before sign-in starts; unlike sign-out, this branch leaves
            // the layouts unchanged.
            SettingsManager.getInstance(getActivity()).setAutoSignIn(true);
            context.getHelper().beginUserInitiatedSignIn();
        } else if (view.getId() == R.id.sign_out_button) {
            SettingsManager.getInstance(getActivity()).setAutoSignIn(false);
            // Sign-out updates the layouts immediately through onSignInResult(false).
            context.getHelper().signOut();
            onSignInResult(false);
        } else if (view.getId() == R.id.classement_en_ligne) {
            // Opens the leaderboard of the level chosen in onCreateView, with request code 0.
            startActivityForResult(Games.Leaderboards.getLeaderboardIntent(context.getHelper().getClient(), classement_id), 0);
        }
    }
}
