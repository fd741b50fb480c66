// Stand-in for the SDK class of this name (ad services can't be had here).
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/** Only holds the views and ad it is given. */
public class UnifiedNativeAdView extends FrameLayout {
    private View headlineView;
    private View bodyView;
    private View callToActionView;
    private View iconView;

    public UnifiedNativeAdView(Context context) { super(context); }

    public UnifiedNativeAdView(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setMediaView(MediaView mediaView) {}

    public void setHeadlineView(View view) { headlineView = view; }
    public View getHeadlineView() { return headlineView; }

    public void setBodyView(View view) { bodyView = view; }
    public View getBodyView() { return bodyView; }

    public void setCallToActionView(View view) { callToActionView = view; }
    public View getCallToActionView() { return callToActionView; }

    public void setIconView(View view) { iconView = view; }
    public View getIconView() { return iconView; }

    public void setNativeAd(UnifiedNativeAd ad) {}
}
