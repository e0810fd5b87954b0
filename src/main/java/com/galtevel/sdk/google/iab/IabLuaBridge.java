/*
 * Static bridge between Lua scripts in a Cocos2d-x game and Iab: scripts start purchases, and Iab
 * events come back as JSON strings to one registered Lua function. init must run first with a
 * Cocos2dxActivity, because onEvent casts the stored activity to that type and purchase uses the
 * Iab it creates.
 */
package com.galtevel.sdk.google.iab;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class IabLuaBridge {

    private static final String TAG = IabLuaBridge.class.getSimpleName();

    private static Activity activity = null;
    private static Iab iab = null;

    /**
     * Lua function handle set by setListener; 0 means no listener, and events are dropped while it
     * is 0.
     */
    private static int handler = 0;

    public static void init(Activity activity) {
        IabLuaBridge.activity  = activity;

        iab = new Iab(activity);
    }

    public static void setListener(int handler) {
        IabLuaBridge.handler = handler;
    }

    public static void onEvent(final String event) {

        Log.d(TAG, "onEvent()");

        // Delivery is posted to the GL thread; the Runnable reads handler when it runs, not when
        // posted, so it sees any change made in between.
        if(handler != 0) {

            ((Cocos2dxActivity) activity).runOnGLThread(new Runnable() {
               @Override
               public void run() {
                   Cocos2dxLuaJavaBridge.callLuaFunctionWithString(handler, event);
               }
            });

        }

    }

    public static void purchase(final String productName) {

        // The purchase flow is posted to the UI thread instead of running on the calling thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                iab.purchase(productName);
            }
        });

    }

    public static void onDestroy() {

        iab.onDestroy();

        // Releases the Lua handle and resets it to 0 so later events are dropped; the release call
        // runs even when no listener was ever set.
        Cocos2dxLuaJavaBridge.releaseLuaFunction(handler);
        handler = 0;

    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        iab.onActivityResult(requestCode, resultCode, data);
    }

}
