/*
 * Robolectric tests for AudienceNetworkLuaBridge's native ad: loading, showing over the game,
 * removing, failed and invalidated loads, and release on destroy. Each test starts a fresh
 * activity with handler 2 as listener. The stub NativeAd posts its load result to the main looper,
 * so tests call Host.idle after a load before showing.
 */
package com.crazy.balls.oceans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galtevel.sdk.facebook.audienceNetwork.AudienceNetworkLuaBridge;

import java.time.Duration;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AudienceNetworkTest {

    private ActivityController<AppActivity> controller;
    private AppActivity activity;

    @Before
    public void start() {
        controller = Host.start();
        activity = controller.get();
        AudienceNetworkLuaBridge.setListener(2);
    }

    @After
    public void stop() {
        controller.pause().stop().destroy();
    }

    @Test
    public void nativeAdShowsOnceOverTheGameAndIsRemoved() {
        AudienceNetworkLuaBridge.showNativeAd();
        // Showing before any load puts up nothing.
        assertNull(activity.findViewById(R.id.native_ad_container));

        AudienceNetworkLuaBridge.loadNativeAd("placement");
        Host.idle();
        AudienceNetworkLuaBridge.showNativeAd();
        AudienceNetworkLuaBridge.showNativeAd();
        // The content view still has one child after two shows, so the second show adds nothing.
        assertEquals(1, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
        // The title and call to action come from the stub's fixed texts.
        assertEquals("Sample Advertiser", ((TextView) activity.findViewById(R.id.native_ad_title)).getText().toString());
        assertEquals("Learn More", ((TextView) activity.findViewById(R.id.native_ad_call_to_action)).getText().toString());
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.ad_choices_container)).getChildCount());
        // performClick returns true only when a click listener is set, so the media view was
        // registered for clicks.
        assertTrue(activity.findViewById(R.id.native_ad_media).performClick());

        AudienceNetworkLuaBridge.removeNativeAd();
        assertNull(activity.findViewById(R.id.native_ad_container));
    }

    @Test
    public void failedLoadIsSentInvalidatedAdLoadsAgainAndDestroyReleases() {
        AudienceNetworkLuaBridge.loadNativeAd("");
        Host.idle();
        // An empty placement fails with 2001, the stub's internal error code.
        assertEquals("[{\"adType\":\"native\",\"name\":\"adFailedToLoad\",\"data\":{\"errorCode\":2001,\"adUnitId\":\"\"}}]",
                Cocos2dxLuaJavaBridge.received(2).toString());

        AudienceNetworkLuaBridge.loadNativeAd("placement");
        Host.idle();
        // This advances the main looper clock by an hour, which is the stub's VALID_FOR_MILLIS, so
        // the loaded ad now counts as invalidated.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
        AudienceNetworkLuaBridge.showNativeAd();
        // Showing an invalidated ad puts up nothing. After Host.idle the next show succeeds
        // without another loadNativeAd call, so the bridge loaded the ad again by itself.
        assertNull(activity.findViewById(R.id.native_ad_container));
        Host.idle();
        AudienceNetworkLuaBridge.showNativeAd();
        assertNotNull(activity.findViewById(R.id.native_ad_container));

        AudienceNetworkLuaBridge.onDestroy();
        // After onDestroy, handler 2 shows nothing received. A show after removing the ad puts up
        // no ad, because the loaded ad was released.
        assertTrue(Cocos2dxLuaJavaBridge.received(2).isEmpty());
        AudienceNetworkLuaBridge.removeNativeAd();
        AudienceNetworkLuaBridge.showNativeAd();
        assertNull(activity.findViewById(R.id.native_ad_container));
    }
}
