/*
 * Stand-in for the AdMob SDK's banner sizes (an ad service, not rebuilt), in dp.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * An automatic height resolves to a fixed 50 dp on any screen here, whereas the SDK picks a smart
 * banner's height from the screen's height.
 */
public final class AdSize {

    public static final int FULL_WIDTH = -1;
    public static final int AUTO_HEIGHT = -2;

    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize LARGE_BANNER = new AdSize(320, 100);
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);
    public static final AdSize FULL_BANNER = new AdSize(468, 60);
    public static final AdSize LEADERBOARD = new AdSize(728, 90);
    public static final AdSize SMART_BANNER = new AdSize(FULL_WIDTH, AUTO_HEIGHT);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getWidthInPixels(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return width == FULL_WIDTH ? metrics.widthPixels : (int) (width * metrics.density + 0.5f);
    }

    public int getHeightInPixels(Context context) {
        // An automatic height is a standard banner's height.
        return (int) ((height == AUTO_HEIGHT ? 50 : height) * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
