// Stand-in for the games sign-in base activity, which no registry here serves: it owns the
// GameHelper and signs in at start when autoSignIn() says so.
package com.google.example.games;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public abstract class BaseGameActivity extends FragmentActivity implements GameHelper.GameHelperListener {
    protected GameHelper mHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHelper = new GameHelper(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (autoSignIn() && !isSignedIn()) {
            mHelper.beginUserInitiatedSignIn();
        }
    }

    public boolean autoSignIn() {
        return true;
    }

    protected boolean isSignedIn() {
        return mHelper.isSignedIn();
    }
}
