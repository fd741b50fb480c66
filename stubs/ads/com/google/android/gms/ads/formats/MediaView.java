// Stand-in for the SDK class of this name (ad services can't be had here).
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** Shows nothing (stand-in ads carry no media). */
public class MediaView extends FrameLayout {
    public MediaView(Context context) { super(context); }

    public MediaView(Context context, AttributeSet attrs) { super(context, attrs); }
}
