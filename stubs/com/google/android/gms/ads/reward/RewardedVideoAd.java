/*
 * Stand-in for the AdMob SDK's rewarded video (an ad service, not rebuilt): a load reports on the
 * main looper, and a show plays the video through at once and rewards a plain item.
 */
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;

/**
 * Each show grants the same fixed reward, type coins and amount 10, with all callbacks fired in
 * the one call and none for leaving the app; the SDK takes the reward from the ad unit's settings.
 */
public class RewardedVideoAd {

    private static final String TAG = "Ads";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private RewardedVideoAdListener listener;
    private boolean loaded;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(final String adUnitId, AdRequest request) {
        Log.d(TAG, "rewarded video " + adUnitId + " loading, " + request);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(adUnitId)) {
                    listener.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                } else {
                    loaded = true;
                    listener.onRewardedVideoAdLoaded();
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        listener.onRewardedVideoAdOpened();
        listener.onRewardedVideoStarted();
        listener.onRewardedVideoCompleted();
        listener.onRewarded(new RewardItem() {
            @Override
            public String getType() {
                return "coins";
            }

            @Override
            public int getAmount() {
                return 10;
            }
        });
        listener.onRewardedVideoAdClosed();
    }

    public void resume(Context context) {
        Log.d(TAG, "rewarded video resumed");
    }

    public void pause(Context context) {
        Log.d(TAG, "rewarded video paused");
    }

    public void destroy(Context context) {
        Log.d(TAG, "rewarded video destroyed");
    }
}
