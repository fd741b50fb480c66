// Stand-in for the SDK class of this name (ad services can't be had here).
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdOptionsView extends FrameLayout {
    /**
     * Ignores the ad and layout and stays an empty frame, unlike the SDK view, which shows the
     * AdChoices icon.
     */
    public AdOptionsView(Context context, NativeAdBase ad, NativeAdLayout layout) { super(context); }
}
