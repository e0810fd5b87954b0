/*
 * Wraps one rewarded-video ad object from the Google Mobile Ads library for one activity. It loads
 * an ad for a chosen ad unit and shows it once ready. Each library callback is forwarded to
 * AdmobLuaBridge.onEvent as a JSON string with adType "rewardedVideo" and an event name, plus a
 * data object for load failures and rewards. The constructor registers this instance as the ad's
 * listener, so every callback below reads and writes this object's fields. Closing an ad clears
 * the loaded flag and loads again for the last ad unit, so the host only needs to call load once
 * per unit.
 */
package com.galtevel.sdk.google.admob;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RewardedVideo implements RewardedVideoAdListener {

    private static final String TAG = RewardedVideo.class.getSimpleName();

    private RewardedVideoAd rewardedVideoAd;
    /**
     * Every id collected here is added to each request that createAdRequest builds, so ids must be
     * added before load for that load to use them.
     */
    private List<String> mTestDeviceIds;
    /**
     * Set only by the loaded callback and cleared only by the closed callback; a failed load
     * leaves it unchanged, and load and show consult the library's own isLoaded rather than this
     * flag.
     */
    private boolean mIsLoaded;
    private Activity mActivity;
    /**
     * Last ad unit passed to load; it is null until the first load, and the closed callback reuses
     * it to reload.
     */
    private String mCurAdUnitId;

    public RewardedVideo(Activity activity) {
        mActivity = activity;
        mIsLoaded = false;
        mTestDeviceIds = new ArrayList<String>();

        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(mActivity);
        rewardedVideoAd.setRewardedVideoAdListener(this);
    }

    public void addTestDevice(String deviceId) {
        mTestDeviceIds.add(deviceId);
    }

    /**
     * Requests an ad only when needed: a different unit id always starts a request, while the same
     * id starts one only if the library reports no ad loaded. For example, load("a") twice while
     * the first ad is ready sends one request, and a following load("b") sends a second at once.
     * TextUtils.equals treats two nulls as equal.
     */
    public void load(String adUnitId) {
        if(!TextUtils.equals(mCurAdUnitId, adUnitId)) {
            mCurAdUnitId = adUnitId;
            rewardedVideoAd.loadAd(mCurAdUnitId, createAdRequest());
        } else if(!rewardedVideoAd.isLoaded()){
            rewardedVideoAd.loadAd(mCurAdUnitId, createAdRequest());
        }
    }

    private AdRequest createAdRequest() {
        AdRequest.Builder builder = new AdRequest.Builder();
        for(String testDeviceId : mTestDeviceIds) {
            builder.addTestDevice(testDeviceId);
        }
        return builder.build();
    }

    /**
     * Returns the callback-driven flag, not the library's current state.
     */
    public boolean isLoaded() {
        return mIsLoaded;
    }

    /**
     * Does nothing when no ad is ready; the call is not queued for later.
     */
    public void show() {
        if(rewardedVideoAd.isLoaded()) {
            rewardedVideoAd.show();
        }
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        Log.d(TAG, "onRewardedVideoAdLeftApplication()");
        try {
            JSONObject result = new JSONObject();
            result.put("adType", "rewardedVideo");
            result.put("name", "adLeftApplication");
            AdmobLuaBridge.onEvent(result.toString());
        } catch(JSONException e) {
        }
    }

    @Override
    public void onRewardedVideoAdClosed() {
        Log.d(TAG, "onRewardedVideoAdClosed()");
        try {
            JSONObject result = new JSONObject();
            result.put("adType", "rewardedVideo");
            result.put("name", "adClosed");
            AdmobLuaBridge.onEvent(result.toString());
        } catch(JSONException e) {
        }
        // The flag is cleared before reloading so the host does not treat the shown ad as still
        // available; load with the unchanged unit id then requests a new ad only if the library
        // reports none loaded.
        mIsLoaded = false;
        load(mCurAdUnitId);
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        Log.d(TAG, "onRewardedVideoAdFailedToLoad()");
        try {
            JSONObject result = new JSONObject();
            result.put("adType", "rewardedVideo");
            result.put("name", "adFailedToLoad");
            JSONObject data = new JSONObject();
            data.put("errorCode", errorCode);
            // The unit id is included so the script side can tell which unit failed.
            data.put("adUnitId", mCurAdUnitId);
            result.put("data", data);
            AdmobLuaBridge.onEvent(result.toString());
        } catch(JSONException e) {
        }
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        Log.d(TAG, "onRewardedVideoAdLoaded()");
        try {
            JSONObject result = new JSONObject();
            result.put("adType", "rewardedVideo");
            result.put("name", "adLoaded");
            AdmobLuaBridge.onEvent(result.toString());
        } catch(JSONException e) {
        }
        mIsLoaded = true;
    }

    @Override
    public void onRewardedVideoAdOpened() {
        Log.d(TAG, "onRewardedVideoAdOpened()");
        try {
            JSONObject result = new JSONObject();
            result.put("adType", "rewardedVideo");
            result.put("name", "adOpened");
            AdmobLuaBridge.onEvent(result.toString());
        } catch(JSONException e) {
        }
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        Log.d(TAG, "onRewarded()");
        try {
            JSONObject result = new JSONObject();
            result.put("adType", "rewardedVideo");
            result.put("name", "rewarded");
            JSONObject data = new JSONObject();
            // Type and amount are passed through as the library reports them in the reward item.
            data.put("rewardItemType", rewardItem.getType());
            data.put("rewardItemAmount", rewardItem.getAmount());
            result.put("data", data);
            AdmobLuaBridge.onEvent(result.toString());
        } catch(JSONException e) {
        }
    }

    @Override
    public void onRewardedVideoStarted() {
        Log.d(TAG, "onRewardedVideoStarted()");
        try {
            JSONObject result = new JSONObject();
            result.put("adType", "rewardedVideo");
            result.put("name", "started");
            AdmobLuaBridge.onEvent(result.toString());
        } catch(JSONException e) {
        }
    }

    @Override
    public void onRewardedVideoCompleted() {
        Log.d(TAG, "onRewardedVideoCompleted()");
        try {
            JSONObject result = new JSONObject();
            result.put("adType", "rewardedVideo");
            result.put("name", "completed");
            AdmobLuaBridge.onEvent(result.toString());
        } catch(JSONException e) {
        }
    }

    /**
     * The host activity must call these three from its own matching lifecycle callbacks, since
     * nothing here observes the activity lifecycle.
     */
    public void onResume() {
        rewardedVideoAd.resume(mActivity);
    }

    public void onPause() {
        rewardedVideoAd.pause(mActivity);
    }

    public void onDestroy() {
        rewardedVideoAd.destroy(mActivity);
    }

}
