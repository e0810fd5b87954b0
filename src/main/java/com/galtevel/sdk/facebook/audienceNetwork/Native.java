/*
 * Loads one Audience Network native ad at a time and, when asked, builds a view tree over the
 * activity content and binds the ad's text, icon, media and clickable views to it. load replaces
 * any previous NativeAd and starts a request. show renders only after the SDK reports the ad
 * loaded, and starts a fresh load instead when the ad is invalidated. Each show rebuilds the views
 * through destroyAdView, addAdView and inflateAd in that order, because inflateAd reads the fields
 * addAdView fills. Load failures become JSON events sent through AudienceNetworkLuaBridge; other
 * callbacks only log.
 */
package com.galtevel.sdk.facebook.audienceNetwork;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crazy.balls.oceans.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.MediaViewListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Native implements NativeAdListener {

    private static final String TAG = Native.class.getSimpleName();

    private Activity mActivity;

    /**
     * Unit id of the latest load, reused by show to reload an invalidated ad and reported in
     * failure events.
     */
    private String mCurAdUnitId;
    private NativeAd mNativeAd;

    private NativeAdLayout mNativeAdLayout;
    private LinearLayout mAdView;
    /**
     * Root of the inflated main layout, added over the activity content; non-null from addAdView
     * until destroyAdView clears it.
     */
    private View mMainView;

    public Native(Activity activity) {
        mActivity = activity;

        mCurAdUnitId = null;

        mNativeAdLayout = null;
        mMainView = null;
        mAdView = null;
        mNativeAd = null;
    }

    /**
     * Inflates the main layout with no parent and finds the ad container in it. It then inflates
     * the ad unit against that container without attaching, so the unit gets the container's
     * layout params, adds it explicitly, and attaches the whole tree to the activity at full width
     * and height.
     */
    private void addAdView() {
        LayoutInflater inflater = mActivity.getLayoutInflater();
        mMainView = inflater.inflate(R.layout.main, null);

        // Find the native ad layout
        mNativeAdLayout = mMainView.findViewById(R.id.native_ad_container);

        // Add the ad view to the native ad layout
        mAdView = (LinearLayout) inflater.inflate(R.layout.native_ad_unit, mNativeAdLayout, false);
        mNativeAdLayout.addView(mAdView);

        // Add the root view
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mActivity.addContentView(mMainView, lp);
    }

    /**
     * Detaches the main view from the parent that addContentView gave it and clears all three view
     * fields; with nothing shown it does nothing, so repeated calls are harmless.
     */
    private void destroyAdView() {
        if (mMainView != null) {
            ViewGroup viewGroup = (ViewGroup) mMainView.getParent();
            viewGroup.removeView(mMainView);
            mMainView = null;
            mNativeAdLayout = null;
            mAdView = null;
        }
    }


    /**
     * The old ad is unregistered from its views and destroyed before it is replaced, so one
     * NativeAd is live at a time; views already on screen stay until remove or the next show.
     */
    public void load(String adUnitId) {
        // Destroy any previous ad...
        if (mNativeAd != null) {
            mNativeAd.unregisterView();
            mNativeAd.destroy();
            mNativeAd = null;
        }

        // ...then request a new one
        mCurAdUnitId = adUnitId;
        mNativeAd = new NativeAd(mActivity, mCurAdUnitId);
        // The listener is set before loadAd so onAdLoaded and onError for this request reach this
        // instance.
        mNativeAd.setAdListener(this);
        mNativeAd.loadAd();

        Log.d(TAG, "Ad load start");
    }

    //调用 nativeAd.loadAd() 时，如果可取用有效广告，便会调用此方法。 在 onAdLoaded() 后可以渲染广告。
    @Override
    public void onAdLoaded(Ad ad) {
        // Only logs; rendering waits for an explicit show call, which checks isAdLoaded itself.
        Log.d(TAG, "ad loaded");
    }

    @Override
    public void onError(Ad ad, AdError error) {
        // Ad error callback
        Log.d(TAG, "Ad failed to load: " + error.getErrorMessage());
        // Sends {"adType":"native","name":"adFailedToLoad","data":{"errorCode":…,"adUnitId":…}} to
        // Lua; if building the JSON throws, no event is sent.
        try {
            JSONObject event = new JSONObject();
            event.put("adType", "native");
            event.put("name", "adFailedToLoad");

            JSONObject data = new JSONObject();
            data.put("errorCode", error.getErrorCode());
            data.put("adUnitId", mCurAdUnitId);

            event.put("data", data);

            AudienceNetworkLuaBridge.onEvent(event.toString());

        } catch (JSONException e) {
        }
    }


    @Override
    public void onAdClicked(Ad ad) {
        Log.d(TAG, "Ad Clicked");
    }

    @Override
    public void onLoggingImpression(Ad ad) {
        Log.d(TAG, "onLoggingImpression");
    }


    @Override
    public void onMediaDownloaded(Ad ad) {
        // Native ad finished downloading all assets
        if (mNativeAd == ad) {
            // Reached only when the callback is for the current ad, so a replaced ad's late
            // callback is not logged.
            Log.d(TAG, "onMediaDownloaded");
        }
    }

    /**
     * Does nothing when no ad exists or the SDK has not finished loading it.
     */
    public void show() {
        if (mNativeAd != null) {
            if (mNativeAd.isAdLoaded()) {
                // An invalidated ad is discarded and a new load starts with the same unit id; the
                // caller has to call show again once that load finishes.
                if (mNativeAd.isAdInvalidated()) {
                    mNativeAd.unregisterView();
                    mNativeAd.destroy();
                    mNativeAd = null;

                    //try load ad
                    this.load(mCurAdUnitId);
                } else {

                    // Old views are removed first so repeated show calls replace the overlay
                    // instead of stacking a new one on top each time.
                    destroyAdView();
                    addAdView();
                    inflateAd();

                }
            }
        }
    }

    /**
     * Requires a loaded mNativeAd and a preceding addAdView, since it reads mNativeAdLayout and
     * mAdView without null checks.
     */
    private void inflateAd() {
        NativeAdLayout nativeAdLayout = mNativeAdLayout;
        LinearLayout adView = mAdView;

        LinearLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
        // The container is cleared before the options view goes in at index 0, so it holds a
        // single AdOptionsView.
        AdOptionsView adOptionsView = new AdOptionsView(mActivity, mNativeAd, nativeAdLayout);
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);

        // Create native UI using the ad metadata.
        AdIconView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);

        TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
        MediaView nativeAdMedia = adView.findViewById(R.id.native_ad_media);

        TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
        TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);


        Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

        // Log MediaView events.
        nativeAdMedia.setListener(new MediaViewListener() {
            @Override
            public void onVolumeChange(MediaView mediaView, float volume) {
                Log.i(TAG, "MediaViewEvent: Volume " + volume);
            }

            @Override
            public void onPause(MediaView mediaView) {
                Log.i(TAG, "MediaViewEvent: Paused");
            }

            @Override
            public void onPlay(MediaView mediaView) {
                Log.i(TAG, "MediaViewEvent: Play");
            }

            @Override
            public void onFullscreenBackground(MediaView mediaView) {
                Log.i(TAG, "MediaViewEvent: FullscreenBackground");
            }

            @Override
            public void onFullscreenForeground(MediaView mediaView) {
                Log.i(TAG, "MediaViewEvent: FullscreenForeground");
            }

            @Override
            public void onExitFullscreen(MediaView mediaView) {
                Log.i(TAG, "MediaViewEvent: ExitFullscreen");
            }

            @Override
            public void onEnterFullscreen(MediaView mediaView) {
                Log.i(TAG, "MediaViewEvent: EnterFullscreen");
            }

            @Override
            public void onComplete(MediaView mediaView) {
                Log.i(TAG, "MediaViewEvent: Completed");
            }

        });

        // Set the Text.
        nativeAdSocialContext.setText(mNativeAd.getAdSocialContext());
        nativeAdCallToAction.setText(mNativeAd.getAdCallToAction());
        // INVISIBLE rather than GONE keeps the button's space in the layout when the ad has no
        // call to action.
        nativeAdCallToAction.setVisibility(
                mNativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdTitle.setText(mNativeAd.getAdvertiserName());
        nativeAdBody.setText(mNativeAd.getAdBodyText());
        sponsoredLabel.setText(mNativeAd.getSponsoredTranslation());

        // Create a list of clickable views
        List<View> clickableViews = new ArrayList<>();
        // All seven views are passed to registerViewForInteraction together with adView, the media
        // view and the icon; the unregisterView calls in load, show and onDestroy undo this
        // binding.
        clickableViews.add(nativeAdIcon);
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdBody);
        clickableViews.add(nativeAdMedia);
        clickableViews.add(sponsoredLabel);
        clickableViews.add(nativeAdSocialContext);
        clickableViews.add(nativeAdCallToAction);

        // Register the clickable views to listen for clicks.
        mNativeAd.registerViewForInteraction(
                adView, nativeAdMedia, nativeAdIcon, clickableViews);

        // Set tag NativeComponentTag for components in the ad.
        NativeAdBase.NativeComponentTag.tagView(nativeAdIcon, NativeAdBase.NativeComponentTag.AD_ICON);
        // Together with the icon line above, tags five ad components with their role for the SDK;
        // the media view and sponsored label are not tagged.
        NativeAdBase.NativeComponentTag.tagView(nativeAdTitle, NativeAdBase.NativeComponentTag.AD_TITLE);
        NativeAdBase.NativeComponentTag.tagView(nativeAdBody, NativeAdBase.NativeComponentTag.AD_BODY);
        NativeAdBase.NativeComponentTag.tagView(nativeAdSocialContext, NativeAdBase.NativeComponentTag.AD_SOCIAL_CONTEXT);
        NativeAdBase.NativeComponentTag.tagView(nativeAdCallToAction, NativeAdBase.NativeComponentTag.AD_CALL_TO_ACTION);

        // On ACTION_DOWN, logs whether the touched view is the call-to-action button, the media
        // view or another part.
        mNativeAd.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    int viewId = view.getId();

                    if (viewId == R.id.native_ad_call_to_action) {
                        Log.d(TAG, "Call to action button clicked");
                    } else if (viewId == R.id.native_ad_media) {
                        Log.d(TAG, "Main image clicked");
                    } else {
                        Log.d(TAG, "Other ad component clicked");
                    }
                }
                // Returning false leaves the touch unconsumed, so it continues to normal view
                // handling.
                return false;
            }
        });

    }

    /**
     * Removes only the views; the loaded ad stays, so a later show can render it again.
     */
    public void remove() {
        destroyAdView();
    }

    /**
     * Releases the ad but not its views; remove is the call that detaches them.
     */
    public void onDestroy() {
        if (mNativeAd != null) {
            mNativeAd.unregisterView();
            mNativeAd.destroy();
            mNativeAd = null;
        }
    }

}
