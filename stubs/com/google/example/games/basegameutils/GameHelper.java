package com.google.example.games.basegameutils;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

/**
 * Stand-in for Google Play game services sign-in, which can't be had here. The sign-in screen is an
 * activity started for a result: RESULT_OK signs in, any other result fails.
 */
public class GameHelper {
    public interface GameHelperListener {
        void onSignInSucceeded();
        void onSignInFailed();
    }

    static final int RC_SIGN_IN = 9001;

    GameHelperListener listener;
    boolean debugLog, signedIn, signInScreenOpen;

    /** The stand-in signs in to every game service alike, so clientsToUse changes nothing. */
    public GameHelper(Activity activity, int clientsToUse) {
    }

    public void enableDebugLog(boolean enabled) {
        debugLog = enabled;
    }

    public void setup(GameHelperListener listener) {
        this.listener = listener;
    }

    public void onStart(Activity activity) {
        if (signedIn) {
            log("Already signed in");
            listener.onSignInSucceeded();
        } else if (!signInScreenOpen) {
            log("Opening the sign-in screen");
            signInScreenOpen = true;
            activity.startActivityForResult(new Intent("com.google.android.gms.games.SIGN_IN"), RC_SIGN_IN);
        }
    }

    public void onStop() {
        log("onStop: no connection to close");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != RC_SIGN_IN) {
            return;
        }
        signInScreenOpen = false;
        signedIn = resultCode == Activity.RESULT_OK;
        if (signedIn) {
            listener.onSignInSucceeded();
        } else {
            listener.onSignInFailed();
        }
    }

    void log(String message) {
        if (debugLog) {
            Log.d("GameHelper", message);
        }
    }
}
