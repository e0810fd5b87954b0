/*
 * Submits scores to Google Play Games leaderboards and opens the leaderboard screen. Each call
 * builds a fresh leaderboards client from the last signed-in Google account instead of caching
 * one.
 */
package com.galtevel.sdk.google.gameServices;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.Games;
import com.google.android.gms.tasks.OnSuccessListener;

public class Leaderboards {

    private static final String TAG = Leaderboards.class.getSimpleName();

    /**
     * Request code used when launching the leaderboard screen; this class does not handle the
     * matching result.
     */
    private static final int RC_LEADERBOARD_UI = 9002;

    private Activity mActivity;

    public Leaderboards(Activity activity) {
        mActivity = activity;
    }

    public void submitScore(String id,int score) {

        Log.d(TAG, "submitScore()");
        // The returned task gets no listener, so the caller receives no completion or error
        // signal.
        Games.getLeaderboardsClient(mActivity, GoogleSignIn.getLastSignedInAccount(mActivity))
                .submitScore(id, score);

    }

    public void showLeaderboard(String id) {

        Log.d(TAG, "showLeaderboard()");
        // The screen opens only when fetching the intent succeeds; no failure listener is
        // attached, so on failure nothing visible happens.
        Games.getLeaderboardsClient(mActivity, GoogleSignIn.getLastSignedInAccount(mActivity))
                .getLeaderboardIntent(id)
                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        mActivity.startActivityForResult(intent, RC_LEADERBOARD_UI);
                    }
                });

    }

}
