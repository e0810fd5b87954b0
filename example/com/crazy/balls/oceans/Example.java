/*
 * Drives the game's activity under Robolectric through the same calls the Lua scripts make to the
 * ad, sign-in, leaderboard and billing bridges, printing after each step what changed. Host.start
 * builds and starts the activity and idles the main looper, and each asynchronous bridge call is
 * followed by Host.idle so posted work has run before the result is read. print is the shared
 * reporter: it keeps one cursor into ShadowLog and one per Lua handler, so each printed line is
 * preceded only by the logs and events that arrived since the previous call. The run ends by
 * walking the lifecycle to destroy and then starting once more with a null billing binder.
 */
package com.crazy.balls.oceans;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galtevel.sdk.facebook.audienceNetwork.AudienceNetworkLuaBridge;
import com.galtevel.sdk.google.admob.AdmobLuaBridge;
import com.galtevel.sdk.google.gameServices.GameServicesLuaBridge;
import com.galtevel.sdk.google.iab.IabLuaBridge;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.LeaderboardsClient;

import java.util.Arrays;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/**
 * The README's example: Robolectric starts the game's activity, and this does what the game's Lua
 * scripts do, printing what the bridges log and answer, and what each Lua handler receives.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    /**
     * print echoes only log entries with these tags; entries under any other tag are skipped but
     * still move the cursor past them.
     */
    private static final List<String> TAGS = Arrays.asList("Ads", "AudienceNetwork", "Sign", "Leaderboards", "Iab");

    /**
     * Per-handler cursors into the received-event lists, indexed by Lua handler id 1 to 3; slot 0
     * is never used, which is why the array has four entries.
     */
    private final int[] eventsPrinted = new int[4];
    /**
     * Cursor into ShadowLog.getLogs(): how many entries print has already looked at.
     */
    private int logsPrinted = 0;

    @Test
    public void run() {
        // setup() creates, starts and resumes the activity, and Host.start then idles the main
        // looper, so work posted during startup has run by the next line.
        ActivityController<AppActivity> controller = Host.start();
        AppActivity activity = controller.get();
        // The shadow records activities started for a result, which is how the sign-in,
        // leaderboard and purchase screens are inspected below and how their results are fed back.
        ShadowActivity screens = shadowOf(activity);
        // Registers the Lua function ids that each bridge reports events to; print reads back the
        // events for ids 1 to 3.
        AdmobLuaBridge.setListener(1);
        AudienceNetworkLuaBridge.setListener(2);
        IabLuaBridge.setListener(3);
        print("== started; Lua handlers: 1 AdMob, 2 Audience Network, 3 billing");

        AdmobLuaBridge.addTestDevice("TEST-DEVICE-HASH");
        // The empty size gets LAYOUT_TOP and the other two LAYOUT_BOTTOM; each call's effect is
        // measured as the decor view's child count minus one, the one being the game's own
        // content.
        for (String size : new String[] {"", "LEADERBOARD", "0.5,0.1"}) {
            AdmobLuaBridge.showBannerAd("banner-unit", size, size.isEmpty() ? "LAYOUT_TOP" : "LAYOUT_BOTTOM");
            print("showBannerAd(\"" + size + "\") -> views over the game: " + (((ViewGroup) activity.getWindow().getDecorView()).getChildCount() - 1));
        }
        AdmobLuaBridge.removeBannerAd();
        print("removeBannerAd() -> views over the game: " + (((ViewGroup) activity.getWindow().getDecorView()).getChildCount() - 1));

        AdmobLuaBridge.loadInterstitialAd("interstitial-unit");
        // Loading answers asynchronously, so the looper is idled before asking whether the ad is
        // loaded.
        Host.idle();
        print("isInterstitialAdLoaded -> " + AdmobLuaBridge.isInterstitialAdLoaded("interstitial-unit"));
        AdmobLuaBridge.showInterstitialAd("interstitial-unit");
        Host.idle();
        print("shown; isInterstitialAdLoaded -> " + AdmobLuaBridge.isInterstitialAdLoaded("interstitial-unit"));
        AdmobLuaBridge.loadRewardedVideoAd("rewarded-unit");
        Host.idle();
        print("isRewardedVideoAdLoaded -> " + AdmobLuaBridge.isRewardedVideoAdLoaded());
        AdmobLuaBridge.showRewardedVideoAd();
        Host.idle();
        print("shown; isRewardedVideoAdLoaded -> " + AdmobLuaBridge.isRewardedVideoAdLoaded());
        // An empty unit id: whatever the bridge logs or reports for it is printed just before the
        // next line.
        AdmobLuaBridge.loadInterstitialAd("");
        Host.idle();
        print("loadInterstitialAd(\"\")");

        // Called before any load, so the printed check shows whether a native ad view appears
        // without one.
        AudienceNetworkLuaBridge.showNativeAd();
        print("showNativeAd() before a load -> ad shown: " + (activity.findViewById(R.id.native_ad_container) != null));
        AudienceNetworkLuaBridge.addTestDevice("TEST-DEVICE-HASH");
        AudienceNetworkLuaBridge.loadNativeAd("native-placement");
        Host.idle();
        AudienceNetworkLuaBridge.showNativeAd();
        // The second call shows whether repeated shows stack views: the content view's child count
        // is printed right after.
        AudienceNetworkLuaBridge.showNativeAd();
        print("showNativeAd() twice -> ad views: " + ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount()
                + ", title \"" + ((TextView) activity.findViewById(R.id.native_ad_title)).getText() + "\"");
        AudienceNetworkLuaBridge.removeNativeAd();
        print("removeNativeAd() -> ad views: " + ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
        AudienceNetworkLuaBridge.loadNativeAd("");
        Host.idle();
        print("loadNativeAd(\"\")");

        print("isSignedIn -> " + GameServicesLuaBridge.isSignedIn());
        GameServicesLuaBridge.signIn();
        // Takes the screen the bridge started for a result; its request code is what
        // AppActivity.onActivityResult later hands to the bridges.
        ShadowActivity.IntentForResult signIn = screens.getNextStartedActivityForResult();
        print("signIn() -> started " + signIn.intent.getAction() + " for result " + signIn.requestCode);
        // receiveResult makes Robolectric call AppActivity.onActivityResult, which passes the
        // result to the game-services bridge and then the billing bridge.
        screens.receiveResult(signIn.intent, Activity.RESULT_OK,
                new Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT_EMAIL, "player@example.com"));
        print("the screen chose player@example.com -> isSignedIn: " + GameServicesLuaBridge.isSignedIn());
        // Two scores for the same board; the leaderboard intent's score extra printed below shows
        // what was kept.
        GameServicesLuaBridge.submitScore("board-1", 1200);
        GameServicesLuaBridge.submitScore("board-1", 3400);
        GameServicesLuaBridge.showLeaderboard("board-1");
        ShadowActivity.IntentForResult board = screens.getNextStartedActivityForResult();
        print("showLeaderboard(\"board-1\") -> started " + board.intent.getAction() + " for result " + board.requestCode
                + " with scores " + Arrays.toString(board.intent.getLongArrayExtra(LeaderboardsClient.EXTRA_SCORES)));
        GameServicesLuaBridge.signOut();
        print("signOut() -> isSignedIn: " + GameServicesLuaBridge.isSignedIn());

        // Idles the looper for up to five seconds until the Iab tag has logged one finished
        // inventory query, so the purchase starts only after it.
        Host.await("Iab", "Query inventory finished.", 1);
        IabLuaBridge.purchase("gems");
        ShadowActivity.IntentForResult purchase = screens.getNextStartedActivityForResult();
        print("purchase(\"gems\") -> started " + purchase.intent.getAction() + " for result " + purchase.requestCode);
        // The cancelled result with no data travels through AppActivity.onActivityResult to the
        // billing bridge.
        screens.receiveResult(purchase.intent, Activity.RESULT_CANCELED, null);
        print("the store's screen came back cancelled");
        // The purchases-updated broadcast is sent by the activity itself; the wait below needs a
        // second finished-query log, counting the first one from before.
        activity.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
        Host.await("Iab", "Query inventory finished.", 2);
        print("a PURCHASES_UPDATED broadcast");

        // Walks the lifecycle to destroy, which runs the bridges' onDestroy hooks; the printed
        // check is true when any service connection was unbound.
        controller.pause().resume().pause().stop().destroy();
        print("paused, resumed and destroyed -> billing service unbound: "
                + !shadowOf(activity.getApplication()).getUnboundServiceConnections().isEmpty());
        // A second activity whose billing bind gets a null binder, to show startup copes with a
        // service that gives no interface.
        Host.start(null);
        print("started again with no billing service; nothing crashed");
    }

    /** Prints the line after what the bridges logged and the Lua handlers received since the last. */
    private void print(String line) {
        // Scans only entries added since logsPrinted; the cursor then jumps to the end so no entry
        // is echoed twice.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (ShadowLog.LogItem item : logs.subList(logsPrinted, logs.size())) {
            if (TAGS.contains(item.tag)) System.out.println("  log " + item.tag + ": " + item.msg);
        }
        logsPrinted = logs.size();
        for (int handler = 1; handler <= 3; handler++) {
            List<String> events = Cocos2dxLuaJavaBridge.received(handler);
            // Math.min keeps the start index in range if a list got shorter than the cursor, e.g.
            // cursor 5 with 3 events gives subList(3, 3), empty, instead of an exception.
            for (String event : events.subList(Math.min(eventsPrinted[handler], events.size()), events.size())) {
                System.out.println("  Lua handler " + handler + " <- " + event);
            }
            eventsPrinted[handler] = events.size();
        }
        System.out.println(line);
    }
}
