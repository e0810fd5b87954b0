/*
 * Stand-in for the Audience Network SDK's settings (an ad service, not rebuilt): test devices are
 * only logged.
 */
package com.facebook.ads;

import android.util.Log;

public class AdSettings {

    public static void addTestDevice(String deviceIdHash) {
        Log.d("AudienceNetwork", "test device " + deviceIdHash);
    }
}
