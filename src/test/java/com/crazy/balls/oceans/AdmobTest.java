/*
 * Robolectric tests that drive AdmobLuaBridge through its static calls against a started
 * AppActivity, covering banners, interstitials, rewarded videos, test devices and event delivery.
 * Each test gets a fresh activity from Host.start and handler 1 as listener, and the activity is
 * torn down afterwards, so a test sees only what its own calls and Host.idle bring about. Results
 * are read from the window's views, from entries counted by Host.count and from what
 * Cocos2dxLuaJavaBridge.received reports for a handler.
 */
package com.crazy.balls.oceans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.galtevel.sdk.google.admob.AdmobLuaBridge;
import com.google.android.gms.ads.AdView;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AdmobTest {

    private ActivityController<AppActivity> controller;

    @Before
    public void start() {
        controller = Host.start();
        // Every test starts with handler 1 as listener; eventsReachTheHandlerOnlyWhileOneIsSet
        // switches it to 0 and back.
        AdmobLuaBridge.setListener(1);
    }

    @After
    public void stop() {
        controller.pause().stop().destroy();
    }

    @Test
    public void bannerTakesEachSizeFormAndPlaceAndReplacesTheOldOne() {
        ViewGroup decor = (ViewGroup) controller.get().getWindow().getDecorView();
        // The sizes and adSizes arrays pair by index. The empty name expects the same 320x50 as
        // BANNER, SMART_BANNER expects -1x-2, FULL_WIDTH expects -1x50, and the pair 0.5,0.1
        // expects 160x47.
        String[] sizes = {"", "BANNER", "LARGE_BANNER", "MEDIUM_RECTANGLE", "FULL_BANNER", "LEADERBOARD", "SMART_BANNER", "FULL_WIDTH", "0.5,0.1"};
        String[] adSizes = {"320x50", "320x50", "320x100", "300x250", "468x60", "728x90", "-1x-2", "-1x50", "160x47"};
        for (int i = 0; i < sizes.length; i++) {
            // Even indexes ask for the bottom and odd indexes for the top, so both places are
            // tried across the sizes.
            AdmobLuaBridge.showBannerAd("banner", sizes[i], i % 2 == 0 ? "LAYOUT_BOTTOM" : "LAYOUT_TOP");
            // The decor view holds two children after every call, so each new banner replaces the
            // previous container rather than adding another.
            assertEquals(2, decor.getChildCount());
            AdView banner = (AdView) ((ViewGroup) decor.getChildAt(1)).getChildAt(0);
            assertEquals(adSizes[i], banner.getAdSize().toString());
            int[] rules = ((RelativeLayout.LayoutParams) banner.getLayoutParams()).getRules();
            // Exactly one of the two parent-align rules is set, and it matches the place passed
            // for this index.
            assertEquals(i % 2 == 0, rules[RelativeLayout.ALIGN_PARENT_BOTTOM] != 0);
            assertEquals(i % 2 != 0, rules[RelativeLayout.ALIGN_PARENT_TOP] != 0);
        }
        AdmobLuaBridge.removeBannerAd();
        // Removing the banner takes its container out, leaving the decor view with one child.
        assertEquals(1, decor.getChildCount());
    }

    @Test
    public void interstitialLoadsOncePerUnitShowsAndLoadsTheNext() throws Exception {
        // Neither the second call, made before Host.idle, nor the third, made once the load has
        // finished, adds a loading entry. The count stays at 1, so a unit that is already loading
        // or loaded is not requested again.
        AdmobLuaBridge.loadInterstitialAd("unit");
        AdmobLuaBridge.loadInterstitialAd("unit");
        Host.idle();
        AdmobLuaBridge.loadInterstitialAd("unit");
        assertEquals(1, Host.count("Ads", "interstitial unit loading"));
        assertTrue(AdmobLuaBridge.isInterstitialAdLoaded("unit"));
        // Loaded state is kept per unit, and "other" was never loaded.
        assertFalse(AdmobLuaBridge.isInterstitialAdLoaded("other"));

        AdmobLuaBridge.showInterstitialAd("unit");
        // Showing consumes the loaded ad at once, before the main looper runs.
        assertFalse(AdmobLuaBridge.isInterstitialAdLoaded("unit"));
        Host.idle();
        // Events for handler 1 arrive in order: the first load, then the show's open and close,
        // then a reload of the same unit after the close.
        assertEquals("adLoaded adOpened adClosed adLoaded", Host.names(1));
        assertTrue(AdmobLuaBridge.isInterstitialAdLoaded("unit"));
    }

    @Test
    public void rewardedVideoRewardsAndLoadsAgainAfterClose() throws Exception {
        AdmobLuaBridge.loadRewardedVideoAd("video");
        Host.idle();
        assertTrue(AdmobLuaBridge.isRewardedVideoAdLoaded());
        AdmobLuaBridge.showRewardedVideoAd();
        assertFalse(AdmobLuaBridge.isRewardedVideoAdLoaded());
        Host.idle();
        // This is the same show-consumes-then-reloads cycle, with started, completed and rewarded
        // arriving between open and close.
        assertEquals("adLoaded adOpened started completed rewarded adClosed adLoaded", Host.names(1));
        // Index 4 is the rewarded event in that sequence, counting adLoaded as 0, and its data
        // carries the reward type and amount.
        assertTrue(Cocos2dxLuaJavaBridge.received(1).get(4).contains("\"data\":{\"rewardItemType\":\"coins\",\"rewardItemAmount\":10}"));
        assertTrue(AdmobLuaBridge.isRewardedVideoAdLoaded());
    }

    @Test
    public void testDevicesReachEveryLaterRequest() {
        AdmobLuaBridge.loadInterstitialAd("before");
        AdmobLuaBridge.addTestDevice("HASH");
        AdmobLuaBridge.showBannerAd("banner", "", "");
        AdmobLuaBridge.loadInterstitialAd("after");
        AdmobLuaBridge.loadRewardedVideoAd("video");
        // The "before" request is built before the device is added, so it has no test devices. The
        // banner, "after" and video requests all carry HASH, which gives the count of 3.
        assertEquals(1, Host.count("Ads", "before loading, AdRequest{testDevices=[]}"));
        assertEquals(3, Host.count("Ads", "AdRequest{testDevices=[HASH]}"));
    }

    @Test
    public void eventsReachTheHandlerOnlyWhileOneIsSet() {
        // With listener 0 the failed load goes to no handler, and handler 0 receives nothing.
        AdmobLuaBridge.setListener(0);
        AdmobLuaBridge.loadInterstitialAd("");
        Host.idle();
        assertTrue(Cocos2dxLuaJavaBridge.received(0).isEmpty());

        AdmobLuaBridge.setListener(1);
        AdmobLuaBridge.loadRewardedVideoAd("");
        Host.idle();
        // An empty unit fails with error code 1, and the event carries the ad type, the event name
        // and the unit id.
        assertEquals("[{\"adType\":\"rewardedVideo\",\"name\":\"adFailedToLoad\",\"data\":{\"errorCode\":1,\"adUnitId\":\"\"}}]",
                Cocos2dxLuaJavaBridge.received(1).toString());

        // After onDestroy, handler 1 shows nothing received. An event passed to onEvent afterwards
        // is not delivered either.
        AdmobLuaBridge.onDestroy();
        assertTrue(Cocos2dxLuaJavaBridge.received(1).isEmpty());
        AdmobLuaBridge.onEvent("{}");
        assertTrue(Cocos2dxLuaJavaBridge.received(1).isEmpty());
    }
}
