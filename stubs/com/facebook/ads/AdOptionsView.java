/*
 * Stand-in for the Audience Network SDK's AdChoices view (an ad service, not rebuilt): a plain
 * solid placeholder.
 */
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class AdOptionsView extends View {

    public AdOptionsView(Context context, NativeAdBase nativeAd, NativeAdLayout nativeAdLayout) {
        super(context);
        setBackgroundColor(Color.rgb(97, 97, 97));
        setMinimumWidth((int) (16 * context.getResources().getDisplayMetrics().density));
        setMinimumHeight((int) (16 * context.getResources().getDisplayMetrics().density));
    }
}
