/*
 * Static bridge between Lua script code and AdMob. init initializes the Mobile Ads SDK with the
 * app id from the string resource google_admob_app_id and creates one Banner, one Interstitial and
 * one rewardedVideo helper that share the activity. Lua's load, show and remove calls are posted
 * to the UI thread, while isInterstitialAdLoaded and isRewardedVideoAdLoaded run on the calling
 * thread. Helpers report through onEvent, which forwards JSON strings to the registered Lua
 * function on the GL thread. The activity's lifecycle must be forwarded to onResume, onPause and
 * onDestroy.
 */
package com.galtevel.sdk.google.admob;

import android.app.Activity;
import android.util.Log;

import com.crazy.balls.oceans.R;
import com.google.android.gms.ads.MobileAds;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class AdmobLuaBridge {

    private static final String TAG = AdmobLuaBridge.class.getSimpleName();

    private static Activity activity = null;
    /**
     * Lua function reference; zero means no listener, and onEvent then drops events.
     */
    private static int handler = 0;

    private static Banner banner = null;
    private static RewardedVideo rewardedVideo = null;
    private static Interstitial interstitial = null;


    public static void init(final Activity activity) {
        AdmobLuaBridge.activity = activity;

        MobileAds.initialize(activity, activity.getString(R.string.google_admob_app_id));

        banner = new Banner(activity);
        interstitial = new Interstitial(activity);
        rewardedVideo = new RewardedVideo(activity);
    }

    public static void setListener(int handler) {
        AdmobLuaBridge.handler = handler;
    }

    public static void onEvent(final String event) {
        Log.d(TAG, "onEvent()");
        // The cast assumes init received a Cocos2dxActivity; the Lua call is posted so it runs on
        // the GL thread.
        if (handler != 0) {
            ((Cocos2dxActivity) activity).runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(handler, event);
                }
            });
        }
    }

    /**
     * Banner and Interstitial keep these ids in lists and read them each time they build a
     * request, so an id added later applies to later requests only.
     */
    public static void addTestDevice(String hashedDeviceId) {
        banner.addTestDevice(hashedDeviceId);
        interstitial.addTestDevice(hashedDeviceId);
        rewardedVideo.addTestDevice(hashedDeviceId);
    }

    public static void showBannerAd(final String adUnitId, final String size, final String place) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                banner.show(adUnitId, size, place);
            }
        });
    }

    public static void removeBannerAd() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                banner.remove();
            }
        });
    }

    public static void loadInterstitialAd(final String adUnitId) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                interstitial.load(adUnitId);
            }
        });
    }

    /**
     * Answers from the flag that Interstitial's listener sets in onAdLoaded, read on the calling
     * thread; a unit never loaded gives false.
     */
    public static boolean isInterstitialAdLoaded(String adUnitId) {
        return interstitial.isLoaded(adUnitId);
    }

    public static void showInterstitialAd(final String adUnitId) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                interstitial.show(adUnitId);
            }
        });
    }

    public static void loadRewardedVideoAd(final String adUnitId) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                rewardedVideo.load(adUnitId);
            }
        });
    }

    public static boolean isRewardedVideoAdLoaded() {
        return rewardedVideo.isLoaded();
    }

    public static void showRewardedVideoAd() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                rewardedVideo.show();
            }
        });
    }

    /**
     * Only banner and rewardedVideo get pause and resume; interstitial has no such methods here.
     */
    public static void onResume() {
        banner.onResume();
        rewardedVideo.onResume();
    }

    public static void onPause() {
        banner.onPause();
        rewardedVideo.onPause();
    }

    public static void onDestroy() {
        banner.onDestroy();
        rewardedVideo.onDestroy();

        // Clearing the handler after release makes later onEvent calls skip the Lua call.
        Cocos2dxLuaJavaBridge.releaseLuaFunction(handler);
        handler = 0;
    }

}
