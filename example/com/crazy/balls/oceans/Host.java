package com.crazy.balls.oceans;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.android.vending.billing.InAppBillingService;

import java.util.concurrent.locks.LockSupport;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The Android host's part under Robolectric, for the example and the tests: it binds the stand-in
 * store as the billing service, starts the game's activity, and runs the main looper.
 */
public final class Host {

    /**
     * Set by start(); start(null) leaves it as it was.
     */
    public static InAppBillingService store;

    /** Binds a new stand-in store, then starts the game's activity. */
    public static ActivityController<AppActivity> start() {
        store = new InAppBillingService(RuntimeEnvironment.getApplication());
        return start(store);
    }

    /** Starts the game's activity with this binder as the store's billing service; null for none. */
    public static ActivityController<AppActivity> start(IBinder billingService) {
        // The same action and package that IabHelper binds, so its bindService resolves to the
        // given binder.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", InAppBillingService.class.getName()), billingService);
        // setup() takes the activity through create, start and resume.
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        idle();
        return controller;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until that many logs of this tag hold the text, for at most five seconds. */
    public static boolean await(String tag, String text, int times) {
        // Wall-clock deadline: 5000 ms from now.
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (count(tag, text) >= times) return true;
            // Pauses 10 ms between polls, so background threads such as the billing query can post
            // their results.
            LockSupport.parkNanos(10_000_000);
        }
        return false;
    }

    /** How many logs of this tag hold the text. */
    public static int count(String tag, String text) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) n++;
        }
        return n;
    }

    /** The event names that the Lua function with this id has received, space-separated. */
    public static String names(int handler) throws JSONException {
        StringBuilder names = new StringBuilder();
        for (String event : Cocos2dxLuaJavaBridge.received(handler)) {
            // Each event is JSON with a name field; a missing name throws JSONException.
            names.append(names.length() == 0 ? "" : " ").append(new JSONObject(event).getString("name"));
        }
        return names.toString();
    }
}
