/*
 * Keeps one InterstitialAd per ad unit id, created on the first load with a listener that turns
 * each ad event into a JSON message for AdmobLuaBridge.onEvent. A second map records, for each
 * unit, whether the listener last saw a load succeed, and isLoaded reads that map. When an ad is
 * closed, the listener clears the flag and at once requests the next ad for the same unit, so a
 * single load call keeps the unit filled. show does nothing unless the SDK reports the ad loaded.
 */
package com.galtevel.sdk.google.admob;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Interstitial {

    private static final String TAG = Interstitial.class.getSimpleName();

    private Activity mActivity;

    private List<String> mTestDeviceIds;
    /**
     * Ads keyed by unit id; load adds a unit here and to mAdsIsLoaded together, so both maps share
     * the same keys.
     */
    private Map<String, InterstitialAd> mAds = new HashMap<>();
    /**
     * Per-unit loaded flag, set true in onAdLoaded and false on creation and after a close.
     */
    private Map<String, Boolean> mAdsIsLoaded = new HashMap<>();

    public Interstitial(Activity activity) {
        mActivity = activity;
        mTestDeviceIds = new ArrayList<>();
    }

    public void addTestDevice(String hashedDeviceId) {
        mTestDeviceIds.add(hashedDeviceId);
    }

    public void load(final String adUnitId) {
        InterstitialAd ad;
        if (mAds.containsKey(adUnitId)) ad = mAds.get(adUnitId);
        else {
            // First load for this unit: the ad and its listener are created once, and later loads
            // reuse them.
            ad = new InterstitialAd(mActivity);
            ad.setAdUnitId(adUnitId);

            ad.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    Log.d(TAG, "onAdLoaded()");
                    try {
                        JSONObject event = new JSONObject();
                        // Events have the shape
                        // {"adType":"interstitial","name":…,"data":{"adUnitId":…}}, and failures
                        // also carry errorCode; if building the JSON throws, that event is
                        // skipped.
                        event.put("adType", "interstitial");
                        event.put("name", "adLoaded");

                        JSONObject data = new JSONObject();
                        data.put("adUnitId", adUnitId);

                        event.put("data", data);

                        AdmobLuaBridge.onEvent(event.toString());

                    } catch (JSONException e) {
                    }
                    mAdsIsLoaded.put(adUnitId, true);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // The flag stays false, and no retry is made here; another load call is needed
                    // to request again.
                    Log.d(TAG, "onAdFailedToLoad()");
                    try {
                        JSONObject event = new JSONObject();
                        event.put("adType", "interstitial");
                        event.put("name", "adFailedToLoad");

                        JSONObject data = new JSONObject();
                        data.put("errorCode", errorCode);
                        data.put("adUnitId", adUnitId);

                        event.put("data", data);

                        AdmobLuaBridge.onEvent(event.toString());

                    } catch (JSONException e) {
                    }
                }

                @Override
                public void onAdOpened() {
                    Log.d(TAG, "onAdOpened()");

                    try {
                        JSONObject event = new JSONObject();
                        event.put("adType", "interstitial");
                        event.put("name", "adOpened");

                        JSONObject data = new JSONObject();
                        data.put("adUnitId", adUnitId);

                        event.put("data", data);

                        AdmobLuaBridge.onEvent(event.toString());

                    } catch (JSONException e) {
                    }
                }

                @Override
                public void onAdClosed() {
                    Log.d(TAG, "onAdClosed()");

                    try {
                        JSONObject event = new JSONObject();
                        event.put("adType", "interstitial");
                        event.put("name", "adClosed");

                        JSONObject data = new JSONObject();
                        data.put("adUnitId", adUnitId);

                        event.put("data", data);

                        AdmobLuaBridge.onEvent(event.toString());

                    } catch (JSONException e) {
                    }

                    // Preload the next ad for this unit
                    mAdsIsLoaded.put(adUnitId, false);
                    // Preloads the next ad as soon as one closes, so the unit is usually ready for
                    // the next show without Lua calling load.
                    ad.loadAd(createAdRequest());
                }

                @Override
                public void onAdLeftApplication() {
                    Log.d(TAG, "onAdLeftApplication()");

                    try {
                        JSONObject event = new JSONObject();
                        event.put("adType", "interstitial");
                        event.put("name", "adLeftApplication");

                        JSONObject data = new JSONObject();
                        data.put("adUnitId", adUnitId);

                        event.put("data", data);

                        AdmobLuaBridge.onEvent(event.toString());

                    } catch (JSONException e) {
                    }
                }
            });
            mAds.put(adUnitId, ad);
            mAdsIsLoaded.put(adUnitId, false);
        }

        // Skips the request while one is in flight or an ad is already loaded, so repeated load
        // calls do not start duplicate requests.
        if (!ad.isLoading() && !ad.isLoaded()) {
            ad.loadAd(createAdRequest());
        }
    }

    /**
     * Test ids are read at each request, so ids added later apply to later requests.
     */
    private AdRequest createAdRequest() {
        AdRequest.Builder builder = new AdRequest.Builder();

        for (String deviceId : mTestDeviceIds) {
            builder.addTestDevice(deviceId);
        }

        return builder.build();
    }

    public boolean isLoaded(String adUnitId) {
        Boolean loaded = mAdsIsLoaded.get(adUnitId);
        // An unknown unit gives a null entry, and the null check turns that into false.
        return loaded != null && loaded;
    }

    public void show(String adUnitId) {
        if (mAds.containsKey(adUnitId)) {
            InterstitialAd ad = mAds.get(adUnitId);
            // For an unknown unit or an ad that is not loaded, nothing happens and no event is
            // sent.
            if (ad.isLoaded()) ad.show();
        }
    }

}
