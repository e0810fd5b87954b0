/*
 * Stand-in for the AdMob SDK's banner view (an ad service, not rebuilt): it fetches nothing and
 * draws a plain solid placeholder at its ad size.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.view.View;

/**
 * Unlike the SDK's AdView, a ViewGroup that loads its ad into a child view, this is a plain View
 * whose loadAd, pause, resume and destroy only log; it needs an ad size before it is measured.
 */
public class AdView extends View {

    private static final String TAG = "Ads";

    private final Paint paint = new Paint();
    private String adUnitId;
    private AdSize adSize;

    public AdView(Context context) {
        super(context);
        paint.setColor(Color.rgb(46, 125, 50));
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void loadAd(AdRequest request) {
        Log.d(TAG, "banner " + adUnitId + " " + adSize + " loading, " + request);
    }

    public void pause() {
        Log.d(TAG, "banner " + adUnitId + " paused");
    }

    public void resume() {
        Log.d(TAG, "banner " + adUnitId + " resumed");
    }

    public void destroy() {
        Log.d(TAG, "banner " + adUnitId + " destroyed");
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(adSize.getWidthInPixels(getContext()), widthMeasureSpec),
                resolveSize(adSize.getHeightInPixels(getContext()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = Math.min(adSize.getWidthInPixels(getContext()), getWidth());
        int left = (getWidth() - width) / 2;
        canvas.drawRect(left, 0, left + width, adSize.getHeightInPixels(getContext()), paint);
    }
}
