/*
 * Stand-in for the Audience Network SDK's icon view (an ad service, not rebuilt): a plain solid
 * placeholder.
 */
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class AdIconView extends View {

    public AdIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(255, 160, 0));
    }
}
