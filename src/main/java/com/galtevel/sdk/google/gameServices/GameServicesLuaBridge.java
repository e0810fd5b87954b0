/*
 * Gives script code static entry points for Google Play Games sign-in and leaderboards, delegating
 * to one Sign and one Leaderboards instance that init builds. init must run before any other
 * method, because each of them dereferences a field that init sets.
 */
package com.galtevel.sdk.google.gameServices;

import android.app.Activity;
import android.content.Intent;

public class GameServicesLuaBridge {

    private static Sign gmsSign = null;
    private static Leaderboards leaderboards = null;
    private static Activity activity = null;

    public static void init(Activity activity) {
        GameServicesLuaBridge.activity  = activity;

        gmsSign = new Sign(activity);
        leaderboards = new Leaderboards(activity);
    }

    public static boolean isSignedIn() {
        return gmsSign.isSignedIn();
    }

    public static void signIn() {
        gmsSign.signIn();
    }

    public static void signOut() {
        gmsSign.signOut();
    }

    /**
     * Parameters are final so the anonymous Runnable can capture them; submission is posted to the
     * UI thread, whereas showLeaderboard runs on the calling thread.
     */
    public static void submitScore(final String id,final int score) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                leaderboards.submitScore(id,score);
            }
        });
    }

    public static void showLeaderboard(String id) {
        leaderboards.showLeaderboard(id);
    }

    public static void onResume() {
        gmsSign.onResume();
    }

    /**
     * Activity results go only to the sign-in object; leaderboard results are not forwarded.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        gmsSign.onActivityResult(requestCode, resultCode, data);
    }

}
