/*
 * Stand-in for the Audience Network SDK's media view (an ad service, not rebuilt): a plain solid
 * placeholder; no media plays, so its listener is only kept.
 */
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class MediaView extends View {

    private MediaViewListener listener;

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(144, 164, 174));
    }

    public void setListener(MediaViewListener listener) {
        this.listener = listener;
    }
}
