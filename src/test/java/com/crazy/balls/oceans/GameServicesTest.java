/*
 * Robolectric tests for GameServicesLuaBridge sign-in, sign-out and leaderboards, driven through
 * the screens the activity starts for a result. Each test begins signed out. The signIn helper
 * starts the sign-in screen and feeds a result code and intent back to it, so the bridge's
 * handling of that result decides the signed-in state.
 */
package com.crazy.balls.oceans;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.galtevel.sdk.google.gameServices.GameServicesLuaBridge;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.LeaderboardsClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class GameServicesTest {

    /**
     * This is the result intent of a sign-in screen on which an account was chosen.
     */
    private static final Intent CHOSEN_ACCOUNT = new Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT_EMAIL, "player@example.com");

    private ActivityController<AppActivity> controller;
    private ShadowActivity screens;

    @Before
    public void start() {
        controller = Host.start();
        screens = shadowOf(controller.get());
        // The bridge is static, so signing out here makes each test start signed out.
        GameServicesLuaBridge.signOut();
    }

    @After
    public void stop() {
        controller.pause().stop().destroy();
    }

    /**
     * The helper returns the started screen so callers can check its request code. It needs signIn
     * to have started a screen; if none was started, screen is null and reading its intent throws.
     */
    private ShadowActivity.IntentForResult signIn(int resultCode, Intent result) {
        GameServicesLuaBridge.signIn();
        ShadowActivity.IntentForResult screen = screens.getNextStartedActivityForResult();
        screens.receiveResult(screen.intent, resultCode, result);
        return screen;
    }

    @Test
    public void signInScreenSignsInSilentSignInKeepsItAndSignOutForgets() {
        assertFalse(GameServicesLuaBridge.isSignedIn());
        assertEquals(9001, signIn(Activity.RESULT_OK, CHOSEN_ACCOUNT).requestCode);
        assertTrue(GameServicesLuaBridge.isSignedIn());
        int silentSignIns = Host.count("Sign", "Silent sign-in succeeded.");
        controller.pause().resume();
        // Resume runs one more silent sign-in, and it succeeds while the account is kept.
        assertEquals(silentSignIns + 1, Host.count("Sign", "Silent sign-in succeeded."));
        GameServicesLuaBridge.signOut();
        assertFalse(GameServicesLuaBridge.isSignedIn());
    }

    @Test
    public void leaderboardKeepsTheScoresAndShowsItsBoard() {
        signIn(Activity.RESULT_OK, CHOSEN_ACCOUNT);
        GameServicesLuaBridge.submitScore("board", 10);
        GameServicesLuaBridge.submitScore("board", 20);
        GameServicesLuaBridge.showLeaderboard("board");
        ShadowActivity.IntentForResult board = screens.getNextStartedActivityForResult();
        assertEquals(9002, board.requestCode);
        // Both scores are kept in order, and the board screen, started with code 9002, carries
        // them in the scores extra.
        assertArrayEquals(new long[] {10, 20}, board.intent.getLongArrayExtra(LeaderboardsClient.EXTRA_SCORES));
    }

    @Test
    public void cancelledOrForeignResultsLeaveTheUserSignedOutWithNoBoard() {
        // A cancelled result leaves the user signed out. So does an OK result under a request code
        // other than sign-in's (1234 here).
        signIn(Activity.RESULT_CANCELED, null);
        assertFalse(GameServicesLuaBridge.isSignedIn());
        controller.get().onActivityResult(1234, Activity.RESULT_OK, CHOSEN_ACCOUNT);
        assertFalse(GameServicesLuaBridge.isSignedIn());

        GameServicesLuaBridge.submitScore("signed-out", 5);
        GameServicesLuaBridge.showLeaderboard("signed-out");
        // While signed out, submitting a score and showing the board do nothing, and no screen is
        // started.
        assertNull(screens.getNextStartedActivityForResult());
        signIn(Activity.RESULT_OK, CHOSEN_ACCOUNT);
        GameServicesLuaBridge.showLeaderboard("signed-out");
        // The score submitted while signed out was not kept: after sign-in the board opens with an
        // empty scores array.
        assertEquals(0, screens.getNextStartedActivityForResult().intent.getLongArrayExtra(LeaderboardsClient.EXTRA_SCORES).length);
    }
}
