package com.crazy.balls.oceans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.galtevel.sdk.facebook.audienceNetwork.AudienceNetworkLuaBridge;
import com.galtevel.sdk.google.admob.AdmobLuaBridge;
import com.galtevel.sdk.google.gameServices.GameServicesLuaBridge;
import com.galtevel.sdk.google.iab.IabLuaBridge;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    @Test
    public void startsTheFourBridgesAndHandsThemTheLifecycle() {
        ActivityController<AppActivity> controller = Host.start();
        AppActivity activity = controller.get();
        ShadowActivity shadow = shadowOf(activity);
        assertTrue(Host.await("Iab", "Query inventory finished.", 1));

        AdmobLuaBridge.setListener(1);
        AdmobLuaBridge.loadInterstitialAd("interstitial");
        Host.idle();
        assertTrue(AdmobLuaBridge.isInterstitialAdLoaded("interstitial"));
        assertTrue(Cocos2dxLuaJavaBridge.received(1).get(0).contains("\"adLoaded\""));

        AudienceNetworkLuaBridge.loadNativeAd("placement");
        Host.idle();
        AudienceNetworkLuaBridge.showNativeAd();
        assertNotNull(activity.findViewById(R.id.native_ad_container));

        GameServicesLuaBridge.signOut();
        GameServicesLuaBridge.signIn();
        ShadowActivity.IntentForResult signIn = shadow.getNextStartedActivityForResult();
        shadow.receiveResult(signIn.intent, Activity.RESULT_OK,
                new Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT_EMAIL, "player@example.com"));
        assertTrue(GameServicesLuaBridge.isSignedIn());

        IabLuaBridge.purchase("gems");
        ShadowActivity.IntentForResult purchase = shadow.getNextStartedActivityForResult();
        assertEquals(10001, purchase.requestCode);
        shadow.receiveResult(purchase.intent, Activity.RESULT_CANCELED, null);
        assertEquals(1, Host.count("Iab", "Error purchasing: IabResult: User canceled."));

        AdmobLuaBridge.showBannerAd("banner", "BANNER", "LAYOUT_BOTTOM");
        controller.pause();
        assertEquals(1, Host.count("Ads", "banner banner paused"));
        controller.resume();
        assertEquals(1, Host.count("Ads", "banner banner resumed"));
        assertEquals(1, Host.count("Sign", "Silent sign-in succeeded."));

        controller.pause().stop().destroy();
        assertEquals(1, Host.count("Ads", "banner banner destroyed"));
        assertTrue(Cocos2dxLuaJavaBridge.received(1).isEmpty());
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().isEmpty());
    }
}
