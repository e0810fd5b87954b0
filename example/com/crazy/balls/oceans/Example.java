package com.crazy.balls.oceans;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtevel.sdk.facebook.audienceNetwork.AudienceNetworkLuaBridge;
import com.galtevel.sdk.google.admob.AdmobLuaBridge;
import com.galtevel.sdk.google.gameServices.GameServicesLuaBridge;
import com.galtevel.sdk.google.iab.IabLuaBridge;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.LeaderboardsClient;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/**
 * The README's example: Robolectric starts the game's activity, and this does what the game's Lua
 * scripts do, printing what each Lua handler receives, what the bridges answer and what they log.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    private static final int ADMOB = 1;
    private static final int AUDIENCE_NETWORK = 2;
    private static final int IAB = 3;
    private static final List<String> TAGS = Arrays.asList("Ads", "AudienceNetwork", "Sign", "Leaderboards", "Iab", "IabHelper");

    private final Map<Integer, Integer> eventsPrinted = new HashMap<>();
    private int logsPrinted = 0;
    private AppActivity activity;

    @Test
    public void run() {
        ActivityController<AppActivity> controller = Host.start();
        activity = controller.get();
        ShadowActivity screens = shadowOf(activity);
        AdmobLuaBridge.setListener(ADMOB);
        AudienceNetworkLuaBridge.setListener(AUDIENCE_NETWORK);
        IabLuaBridge.setListener(IAB);
        print("== started " + activity.getClass().getSimpleName());

        print("== AdMob banner");
        AdmobLuaBridge.addTestDevice("TEST-DEVICE-HASH");
        String[][] banners = {{"BANNER", "LAYOUT_TOP"}, {"", "LAYOUT_BOTTOM"}, {"MEDIUM_RECTANGLE", "LAYOUT_TOP"},
                {"SMART_BANNER", "LAYOUT_BOTTOM"}, {"FULL_WIDTH", "LAYOUT_TOP"}, {"0.5,0.1", "LAYOUT_BOTTOM"}};
        for (String[] banner : banners) {
            AdmobLuaBridge.showBannerAd("banner-unit", banner[0], banner[1]);
            List<View> views = find(AdView.class);
            AdView view = (AdView) views.get(0);
            boolean bottom = ((RelativeLayout.LayoutParams) view.getLayoutParams()).getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM] != 0;
            print("showBannerAd(\"" + banner[0] + "\", " + banner[1] + ") -> banners on screen: " + views.size()
                    + ", ad size " + view.getAdSize() + " dp, at the " + (bottom ? "bottom" : "top"));
        }
        AdmobLuaBridge.removeBannerAd();
        print("removeBannerAd() -> banners on screen: " + find(AdView.class).size());

        print("== AdMob interstitial");
        AdmobLuaBridge.loadInterstitialAd("interstitial-unit");
        Host.idle();
        print("isInterstitialAdLoaded -> " + AdmobLuaBridge.isInterstitialAdLoaded("interstitial-unit"));
        AdmobLuaBridge.showInterstitialAd("interstitial-unit");
        print("isInterstitialAdLoaded after the show -> " + AdmobLuaBridge.isInterstitialAdLoaded("interstitial-unit"));
        Host.idle();
        print("isInterstitialAdLoaded once the next ad loaded -> " + AdmobLuaBridge.isInterstitialAdLoaded("interstitial-unit"));
        AdmobLuaBridge.loadInterstitialAd("");
        Host.idle();

        print("== AdMob rewarded video");
        AdmobLuaBridge.loadRewardedVideoAd("rewarded-unit");
        Host.idle();
        print("isRewardedVideoAdLoaded -> " + AdmobLuaBridge.isRewardedVideoAdLoaded());
        AdmobLuaBridge.showRewardedVideoAd();
        Host.idle();
        print("isRewardedVideoAdLoaded once it loaded again -> " + AdmobLuaBridge.isRewardedVideoAdLoaded());

        print("== Audience Network native ad");
        AudienceNetworkLuaBridge.showNativeAd();
        print("showNativeAd() before a load -> ad views: " + find(com.facebook.ads.NativeAdLayout.class).size());
        AudienceNetworkLuaBridge.addTestDevice("TEST-DEVICE-HASH");
        AudienceNetworkLuaBridge.loadNativeAd("native-placement");
        Host.idle();
        AudienceNetworkLuaBridge.showNativeAd();
        AudienceNetworkLuaBridge.showNativeAd();
        print("showNativeAd() twice -> ad views: " + find(com.facebook.ads.NativeAdLayout.class).size());
        for (int id : new int[] {R.id.native_ad_title, R.id.native_ad_body, R.id.native_ad_social_context,
                R.id.native_ad_sponsored_label, R.id.native_ad_call_to_action}) {
            print("  " + activity.getResources().getResourceEntryName(id) + ": "
                    + ((TextView) activity.findViewById(id)).getText());
        }
        AudienceNetworkLuaBridge.removeNativeAd();
        print("removeNativeAd() -> ad views: " + find(com.facebook.ads.NativeAdLayout.class).size());
        AudienceNetworkLuaBridge.loadNativeAd("");
        Host.idle();

        print("== Play Games");
        print("isSignedIn -> " + GameServicesLuaBridge.isSignedIn());
        GameServicesLuaBridge.signIn();
        ShadowActivity.IntentForResult signIn = screens.getNextStartedActivityForResult();
        print("signIn() -> started " + signIn.intent.getAction() + " for result " + signIn.requestCode);
        screens.receiveResult(signIn.intent, Activity.RESULT_OK,
                new Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT_EMAIL, "player@example.com"));
        print("the screen's result chose player@example.com -> isSignedIn: " + GameServicesLuaBridge.isSignedIn());
        GameServicesLuaBridge.submitScore("board-1", 1200);
        GameServicesLuaBridge.submitScore("board-1", 3400);
        GameServicesLuaBridge.showLeaderboard("board-1");
        ShadowActivity.IntentForResult board = screens.getNextStartedActivityForResult();
        print("showLeaderboard(\"board-1\") -> started " + board.intent.getAction() + " for result " + board.requestCode
                + " with scores " + Arrays.toString(board.intent.getLongArrayExtra(LeaderboardsClient.EXTRA_SCORES)));
        GameServicesLuaBridge.signOut();
        print("signOut() -> isSignedIn: " + GameServicesLuaBridge.isSignedIn());

        print("== In-app billing");
        Host.await("Iab", "Query inventory finished.", 1);
        IabLuaBridge.purchase("gems");
        ShadowActivity.IntentForResult purchase = screens.getNextStartedActivityForResult();
        print("purchase(\"gems\") -> started " + purchase.intent.getAction() + " for result " + purchase.requestCode);
        screens.receiveResult(purchase.intent, Activity.RESULT_CANCELED, null);
        print("the store's screen came back cancelled");
        activity.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
        Host.await("Iab", "Query inventory finished.", 2);
        print("a PURCHASES_UPDATED broadcast -> queried again");

        print("== the activity's lifecycle");
        controller.pause().resume();
        controller.pause().stop().destroy();
        print("destroyed -> billing service unbound: "
                + !shadowOf(activity.getApplication()).getUnboundServiceConnections().isEmpty());

        print("== In-app billing without the store's service");
        activity = Host.start(null).get();
        print("started again with no billing service; nothing crashed");
    }

    private List<View> find(Class<? extends View> type) {
        List<View> found = new java.util.ArrayList<>();
        find((ViewGroup) activity.getWindow().getDecorView(), type, found);
        return found;
    }

    private static void find(ViewGroup group, Class<? extends View> type, List<View> found) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (type.isInstance(child)) found.add(child);
            else if (child instanceof ViewGroup) find((ViewGroup) child, type, found);
        }
    }

    /** Prints the line after what the bridges logged and the Lua handlers received since the last. */
    private void print(String line) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (ShadowLog.LogItem item : logs.subList(logsPrinted, logs.size())) {
            if (TAGS.contains(item.tag)) System.out.println("  log " + item.tag + ": " + item.msg);
        }
        logsPrinted = logs.size();
        for (int handler : new int[] {ADMOB, AUDIENCE_NETWORK, IAB}) {
            List<String> events = Cocos2dxLuaJavaBridge.received(handler);
            int from = eventsPrinted.containsKey(handler) ? eventsPrinted.get(handler) : 0;
            for (String event : events.subList(Math.min(from, events.size()), events.size())) {
                System.out.println("  Lua handler " + handler + " <- " + event);
            }
            eventsPrinted.put(handler, events.size());
        }
        System.out.println(line);
    }
}
