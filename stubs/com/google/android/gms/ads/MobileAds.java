/*
 * Stand-in for the AdMob SDK (an ad service, not rebuilt): initialization is only logged, and each
 * rewarded video instance is a local stand-in.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {

    public static void initialize(Context context, String applicationCode) {
        Log.d("Ads", "initialized for app " + applicationCode);
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        // Unlike the SDK's singleton, new each call.
        return new RewardedVideoAd();
    }
}
