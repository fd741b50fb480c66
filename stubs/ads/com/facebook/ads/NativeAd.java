// Stand-in for the SDK class of this name (ad services can't be had here).
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import com.google.android.gms.ads.MobileAds;
import java.util.List;

/** Loads obey the test switches in MobileAds; texts are fixed labels from the placement id. */
public class NativeAd extends NativeAdBase {
    private final String placementId;
    private NativeAdListener listener;
    private boolean destroyed;

    public NativeAd(Context context, String placementId) { this.placementId = placementId; }

    public void setAdListener(NativeAdListener listener) { this.listener = listener; }

    /**
     * Posts the outcome to the main looper per MobileAds.failNextLoads instead of requesting an
     * ad.
     */
    public void loadAd() {
        boolean fail = MobileAds.standInLoad(placementId);
        int code = MobileAds.failErrorCode;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed || listener == null) return;
            if (fail) listener.onError(this, new AdError(code, "stand-in failure"));
            else listener.onAdLoaded(this);
        });
    }

    public void unregisterView() {}

    public String getAdvertiserName() { return "Advertiser " + placementId; }

    public String getAdBodyText() { return "Body " + placementId; }

    public String getAdSocialContext() { return "Social " + placementId; }

    public String getAdCallToAction() { return "Action " + placementId; }

    public boolean hasCallToAction() { return true; }

    /**
     * Ignored here; the SDK registers these views for clicks and impressions.
     */
    public void registerViewForInteraction(View adView, MediaView mediaView, MediaView iconView, List<View> clickableViews) {}

    @Override
    public void destroy() { destroyed = true; }
}
