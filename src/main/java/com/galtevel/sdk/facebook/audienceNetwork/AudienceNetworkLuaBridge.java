/*
 * Static bridge that lets Lua script code drive one Facebook Audience Network native ad and
 * receive its events. init must run first, because it stores the activity and creates the single
 * Native instance that the load, show and remove calls post to the UI thread. Native reports back
 * through onEvent, which hands the JSON string to the registered Lua function on the Cocos2d-x GL
 * thread.
 */
package com.galtevel.sdk.facebook.audienceNetwork;

import android.app.Activity;
import android.util.Log;

import com.facebook.ads.AdSettings;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class AudienceNetworkLuaBridge {

    private static final String TAG = AudienceNetworkLuaBridge.class.getSimpleName();

    /**
     * Lua function reference set by setListener; zero means none is registered, so onEvent drops
     * events.
     */
    private static int handler = 0;

    private static Activity activity;
    private static Native nativeAd;

    public static void init(Activity activity) {
        AudienceNetworkLuaBridge.activity = activity;
        nativeAd = new Native(activity);
    }

    public static void setListener(int handler) {
        AudienceNetworkLuaBridge.handler = handler;
    }

    public static void onEvent(final String event) {
        Log.d(TAG, "onEvent()");
        // The cast assumes init received a Cocos2dxActivity, and the Lua call is posted so it runs
        // on the GL thread rather than the caller's thread.
        if (handler != 0) {
            ((Cocos2dxActivity) activity).runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(handler, event);
                }
            });
        }
    }

    public static void loadNativeAd(final String adUnitId) {
        // Native creates and changes views, so each call is posted to the UI thread; activity and
        // nativeAd are set only in init.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                nativeAd.load(adUnitId);
            }
        });
    }

    public static void showNativeAd() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                nativeAd.show();
            }
        });
    }

    public static void removeNativeAd() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                nativeAd.remove();
            }
        });
    }

    public static void addTestDevice(String hashedDeviceId) {
        AdSettings.addTestDevice(hashedDeviceId);
    }

    public static void onDestroy() {
        nativeAd.onDestroy();

        // Clearing the handler after release makes later onEvent calls skip the Lua call.
        Cocos2dxLuaJavaBridge.releaseLuaFunction(handler);
        handler = 0;
    }

}
