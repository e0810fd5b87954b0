/*
 * A single Robolectric test that starts AppActivity and checks that the Admob, Audience Network,
 * game services and in-app billing bridges all work once it is up. It then checks that pause,
 * resume and destroy reach them.
 */
package com.crazy.balls.oceans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.galtevel.sdk.facebook.audienceNetwork.AudienceNetworkLuaBridge;
import com.galtevel.sdk.google.admob.AdmobLuaBridge;
import com.galtevel.sdk.google.gameServices.GameServicesLuaBridge;
import com.galtevel.sdk.google.iab.IabLuaBridge;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    @Test
    public void startsTheFourBridgesAndHandsThemTheLifecycle() {
        ActivityController<AppActivity> controller = Host.start();
        AppActivity activity = controller.get();
        // The test waits until billing setup has queried inventory before it uses any bridge.
        assertTrue(Host.await("Iab", "Query inventory was successful.", 1));
        AdmobLuaBridge.setListener(1);
        AdmobLuaBridge.showBannerAd("banner", "", "");
        AudienceNetworkLuaBridge.loadNativeAd("placement");
        Host.idle();
        AudienceNetworkLuaBridge.showNativeAd();
        assertNotNull(activity.findViewById(R.id.native_ad_container));
        GameServicesLuaBridge.signIn();
        // 9001 is the request code the sign-in screen starts with, and 10001 is the code for the
        // purchase flow; GameServicesTest and IabTest expect the same codes.
        assertEquals(9001, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        IabLuaBridge.purchase("gems");
        assertEquals(10001, shadowOf(activity).getNextStartedActivityForResult().requestCode);

        // The count is read before pause and resume, so the assertion checks that resume adds
        // exactly one silent sign-in.
        int silentSignIns = Host.count("Sign", "Silent sign-in");
        controller.pause().resume();
        assertEquals(1, Host.count("Ads", "banner banner paused"));
        assertEquals(1, Host.count("Ads", "banner banner resumed"));
        assertEquals(silentSignIns + 1, Host.count("Sign", "Silent sign-in"));

        // An event is delivered while the activity lives, but after destroy handler 1 shows none,
        // so destroy reached the Admob bridge.
        AdmobLuaBridge.onEvent("{}");
        assertFalse(Cocos2dxLuaJavaBridge.received(1).isEmpty());
        controller.pause().stop().destroy();
        assertEquals(1, Host.count("Ads", "banner banner destroyed"));
        assertTrue(Cocos2dxLuaJavaBridge.received(1).isEmpty());
        // A single onDestroy entry under Iab shows that the billing bridge was released as well.
        assertEquals(1, Host.count("Iab", "onDestroy()"));
    }
}
