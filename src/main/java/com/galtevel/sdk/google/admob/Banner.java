/*
 * Shows at most one AdMob banner, placed in a RelativeLayout added to the window's decor view so
 * it sits over the activity content. show destroys any previous banner and its layout, creates a
 * new AdView, picks its size from a named constant or from screen fractions, starts loading, and
 * then attaches it at the top or bottom. Test device ids collected by addTestDevice go into every
 * request. Pause, resume and destroy are passed on to the current AdView.
 */
package com.galtevel.sdk.google.admob;

import android.app.Activity;
import android.graphics.Point;
import android.util.Log;
import android.view.Display;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

public class Banner {

    private static final String TAG = Banner.class.getSimpleName();

    private Activity mActivity;
    private List<String> mTestDeviceIds;

    /**
     * Current banner; null before the first show and after remove or onDestroy.
     */
    private AdView mAdView;
    /**
     * Wrapper attached to the decor view that positions mAdView; show and remove detach it through
     * removeAdViewLayout.
     */
    private RelativeLayout mAdviewLayout;

    public Banner(Activity activity) {
        mActivity = activity;
        mTestDeviceIds = new ArrayList<>();

        mAdView = null;
        mAdviewLayout = null;
    }

    public void addTestDevice(String hashedDeviceId) {
        mTestDeviceIds.add(hashedDeviceId);
    }

    /**
     * Each call builds a fresh AdView, so calling show again with a different size or place
     * replaces the banner instead of changing it in place.
     */
    public void show(String adUnitId, String size, String place) {
        if (mAdView != null) {
            mAdView.destroy();
            mAdView = null;
        }
        removeAdViewLayout();

        mAdView = new AdView(mActivity);
        mAdView.setAdUnitId(adUnitId);

        //Set the ad size and ad unit ID for the ad view.
        if (size.trim().equals("") || size.equals("BANNER")) {
            // Chosen for a blank or whitespace-only size or "BANNER"; the other names must match
            // exactly, case included.
            mAdView.setAdSize(AdSize.BANNER);
        } else if (size.equals("LARGE_BANNER")) {
            mAdView.setAdSize(AdSize.LARGE_BANNER);
        } else if (size.equals("MEDIUM_RECTANGLE")) {
            mAdView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        } else if (size.equals("FULL_BANNER")) {
            mAdView.setAdSize(AdSize.FULL_BANNER);
        } else if (size.equals("LEADERBOARD")) {
            mAdView.setAdSize(AdSize.LEADERBOARD);
        } else if (size.equals("SMART_BANNER")) {
            mAdView.setAdSize(AdSize.SMART_BANNER);
        } else if (size.equals("FULL_WIDTH")) {
            // Spans the full width at a fixed height of 50.
            mAdView.setAdSize(new AdSize(AdSize.FULL_WIDTH, 50));
        } else {
            // "widthFraction,heightFraction" of the screen size in dp
            Display display = mActivity.getWindowManager().getDefaultDisplay();
            Point pt = new Point();
            display.getSize(pt);
            Log.d(TAG, "w:" + pt.x + ",h:" + pt.y);

            // Size is "widthFraction,heightFraction" of the screen in dp: on a 1080x1920 px screen
            // with density 3 the screen is 360x640 dp, so "1,0.1" gives a 360x64 banner. A size
            // without a comma or with a part that is not a number throws.
            String[] fractions = size.split(",");
            float density = mActivity.getResources().getDisplayMetrics().density;
            // Adding 0.5 before the int cast rounds px/density to the nearest dp instead of
            // truncating it.
            int w = (int) (pt.x / density + 0.5f);
            int h = (int) (pt.y / density + 0.5f);
            Log.d(TAG, "w:" + w + ",h:" + h);
            w = (int) (w * Double.valueOf(fractions[0]));
            h = (int) (h * Double.valueOf(fractions[1]));
            Log.d(TAG, "w:" + w + ",h:" + h);

            AdSize adSize = new AdSize(w, h);
            mAdView.setAdSize(adSize);
        }

        //Create an ad request.
        AdRequest adRequest = createAdRequest();

        //Start loading the ad in the background.
        mAdView.loadAd(adRequest);

        // Loading starts before the view is attached; the layout is added right after in the same
        // call.
        addAdViewLayout(place);
    }

    private void addAdViewLayout(String place) {
        mAdviewLayout = new RelativeLayout(mActivity);

        // The decor view is cast to FrameLayout so the banner layout sits on top of all window
        // content.
        FrameLayout layout = (FrameLayout) mActivity.getWindow().getDecorView();
        layout.addView(mAdviewLayout);

        Display display = mActivity.getWindowManager().getDefaultDisplay();
        Point pt = new Point();
        display.getSize(pt);

        // The width is the full screen width in pixels, and the height wraps the banner.
        RelativeLayout.LayoutParams adViewParams = new RelativeLayout.LayoutParams(pt.x, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Any place other than "LAYOUT_BOTTOM", including an empty string, puts the banner at the
        // top.
        if (place.equals("LAYOUT_BOTTOM")) adViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        else adViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        mAdviewLayout.addView(mAdView, adViewParams);
    }

    private void removeAdViewLayout() {
        if (mAdviewLayout != null) {
            FrameLayout layout = (FrameLayout) mActivity.getWindow().getDecorView();
            layout.removeView(mAdviewLayout);
            mAdviewLayout = null;
        }
    }

    /**
     * Destroys the AdView before detaching its layout, in the same order show uses to clear the
     * old banner.
     */
    public void remove() {
        if (mAdView != null) {
            mAdView.destroy();
            mAdView = null;
        }
        removeAdViewLayout();
    }

    /**
     * Rebuilt on every show, so it always carries every test id added so far.
     */
    private AdRequest createAdRequest() {
        AdRequest.Builder builder = new AdRequest.Builder();

        for (String deviceId : mTestDeviceIds) {
            builder.addTestDevice(deviceId);
        }

        return builder.build();
    }

    public void onPause() {
        if (mAdView != null) mAdView.pause();
    }

    public void onResume() {
        if (mAdView != null) mAdView.resume();
    }

    /**
     * Unlike remove, this leaves mAdviewLayout attached to the decor view.
     */
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
            mAdView = null;
        }
    }
}
