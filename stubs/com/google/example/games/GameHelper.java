// Stand-in for the games sign-in helper, which no registry here serves. There is no account
// service: a sign-in asked for succeeds at once, and a sign-out signs out.
package com.google.example.games;

import com.google.android.gms.common.api.GoogleApiClient;

public class GameHelper {
    public interface GameHelperListener {
        void onSignInFailed();

        void onSignInSucceeded();
    }

    private final GoogleApiClient client = new GoogleApiClient();
    private final GameHelperListener listener;
    private boolean signedIn;

    public GameHelper(GameHelperListener listener) {
        this.listener = listener;
    }

    public GoogleApiClient getClient() {
        return client;
    }

    public boolean isSignedIn() {
        return signedIn;
    }

    public void beginUserInitiatedSignIn() {
        signedIn = true;
        listener.onSignInSucceeded();
    }

    public void signOut() {
        signedIn = false;
    }
}
