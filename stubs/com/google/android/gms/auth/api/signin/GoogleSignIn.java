/*
 * Stand-in for Google Sign-In (a sign-in service, not rebuilt): it keeps the signed-in account.
 * The sign-in screen's result carries the chosen account's email under EXTRA_ACCOUNT_EMAIL; with no
 * screen here, the host gives that result.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {

    public static final String EXTRA_ACCOUNT_EMAIL = "com.google.android.gms.auth.ACCOUNT_EMAIL";

    static GoogleSignInAccount signedInAccount;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return signedInAccount;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra(EXTRA_ACCOUNT_EMAIL);
        if (email == null || email.isEmpty()) {
            // The SDK fails with an ApiException here, not IllegalStateException.
            return new Task<>(null, new IllegalStateException("Sign-in cancelled"));
        }
        signedInAccount = new GoogleSignInAccount(email);
        return new Task<>(signedInAccount, null);
    }
}
