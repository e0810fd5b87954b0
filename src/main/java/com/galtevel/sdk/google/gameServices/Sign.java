/*
 * Wraps Google Sign-In for Play Games around one activity: signIn starts the sign-in screen for
 * result RC_SIGN_IN, onActivityResult reads that result and logs the account, onResume tries a
 * silent sign-in, and isSignedIn checks for a last signed-in account. Outcomes are only logged,
 * never returned to callers.
 */
package com.galtevel.sdk.google.gameServices;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Play Games sign-in: the sign-in screen for a result, a silent sign-in on resume, and sign-out.
 */
public class Sign {

    private static final String TAG = Sign.class.getSimpleName();

    /**
     * Request code that marks the sign-in screen's result; onActivityResult ignores every other
     * code.
     */
    private static final int RC_SIGN_IN = 9001;

    private Activity mActivity;
    private GoogleSignInClient mSignInClient;

    public Sign(Activity activity) {
        mActivity = activity;
        // One client, built with the Games sign-in options, serves the sign-in screen, silent
        // sign-in and sign-out.
        mSignInClient = GoogleSignIn.getClient(activity, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
    }

    public boolean isSignedIn() {
        // Only checks for a locally remembered account, so it can be true before the silent
        // sign-in on resume has finished.
        return GoogleSignIn.getLastSignedInAccount(mActivity) != null;
    }

    public void signIn() {
        Log.d(TAG, "signIn()");
        mActivity.startActivityForResult(mSignInClient.getSignInIntent(), RC_SIGN_IN);
    }

    public void signOut() {
        Log.d(TAG, "signOut()");
        // The returned task is dropped, so no log marks when sign-out completes.
        mSignInClient.signOut();
    }

    public void onResume() {
        // Silent sign-in needs no screen; success or failure is only logged.
        mSignInClient.silentSignIn().addOnCompleteListener(new OnCompleteListener<GoogleSignInAccount>() {
            @Override
            public void onComplete(Task<GoogleSignInAccount> task) {
                if (task.isSuccessful()) Log.d(TAG, "Silent sign-in succeeded.");
                else Log.d(TAG, "Silent sign-in failed: " + task.getException());
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != RC_SIGN_IN) return;

        // The account is read from the result data, so the failure branch covers a cancelled or
        // empty result.
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        if (task.isSuccessful()) Log.d(TAG, "Signed in as " + task.getResult().getEmail());
        else Log.d(TAG, "Sign-in failed: " + task.getException());
    }
}
