/*
 * Stand-in for the Audience Network SDK's native ad (an ad service, not rebuilt): a load reports
 * on the main looper with plain placeholder texts, and a loaded ad is invalidated after an hour.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class NativeAd extends NativeAdBase {

    private static final long VALID_FOR_MILLIS = 60 * 60 * 1000;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String placementId;
    private NativeAdListener listener;
    private View.OnTouchListener touchListener;
    private List<View> registeredViews = new ArrayList<>();
    private long loadedAt = -1;
    private boolean destroyed;

    /**
     * The context argument is dropped in this stub; the SDK's NativeAd takes it to load the ad.
     */
    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) return;
                // Only an empty placement id fails in this stub, while the SDK's load goes over
                // the network and can fail for other reasons.
                if (TextUtils.isEmpty(placementId)) {
                    listener.onError(NativeAd.this, new AdError(AdError.INTERNAL_ERROR_CODE, "Invalid placement id"));
                    return;
                }
                loadedAt = SystemClock.elapsedRealtime();
                listener.onAdLoaded(NativeAd.this);
                listener.onMediaDownloaded(NativeAd.this);
            }
        });
    }

    public boolean isAdLoaded() {
        return loadedAt >= 0;
    }

    public boolean isAdInvalidated() {
        return isAdLoaded() && SystemClock.elapsedRealtime() - loadedAt >= VALID_FOR_MILLIS;
    }

    /**
     * This stub returns fixed text, while the SDK returns the loaded ad's own advertiser name.
     */
    public String getAdvertiserName() {
        return "Sample Advertiser";
    }

    public String getAdBodyText() {
        return "Placeholder ad for " + placementId;
    }

    public String getAdSocialContext() {
        return "Placeholder social context";
    }

    public String getSponsoredTranslation() {
        return "Sponsored";
    }

    public String getAdCallToAction() {
        return "Learn More";
    }

    public boolean hasCallToAction() {
        return true;
    }

    public void registerViewForInteraction(View adView, MediaView mediaView, AdIconView adIconView, List<View> clickableViews) {
        unregisterView();
        registeredViews = new ArrayList<>(clickableViews);
        for (View view : registeredViews) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onAdClicked(NativeAd.this);
                }
            });
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return touchListener != null && touchListener.onTouch(view, motionEvent);
                }
            });
        }
    }

    public void setOnTouchListener(View.OnTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    public void unregisterView() {
        for (View view : registeredViews) {
            view.setOnClickListener(null);
            view.setOnTouchListener(null);
            view.setClickable(false);
        }
        registeredViews.clear();
    }

    @Override
    public void destroy() {
        destroyed = true;
    }
}
