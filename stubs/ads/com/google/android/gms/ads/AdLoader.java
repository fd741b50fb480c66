// Stand-in for the SDK class of this name (ad services can't be had here).
package com.google.android.gms.ads;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class AdLoader {
    private final String adUnitId;
    private final UnifiedNativeAd.OnUnifiedNativeAdLoadedListener loadedListener;
    private final AdListener adListener;

    private AdLoader(Builder b) {
        adUnitId = b.adUnitId;
        loadedListener = b.loadedListener;
        adListener = b.adListener;
    }

    public void loadAd(AdRequest request) {
        boolean fail = MobileAds.standInLoad(adUnitId);
        int code = MobileAds.failErrorCode;
        // No request is made, unlike the SDK's network load. After MobileAds.standInLoad, the
        // result is posted to the main looper.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (fail) {
                if (adListener != null) adListener.onAdFailedToLoad(code);
            } else {
                if (loadedListener != null) loadedListener.onUnifiedNativeAdLoaded(new StandInAd(adUnitId));
            }
        });
    }

    private static final class StandInAd extends UnifiedNativeAd {
        private final String id;
        private final VideoController videoController = new VideoController();
        private final NativeAd.Image icon = new NativeAd.Image() {
            @Override
            public Drawable getDrawable() { return new ColorDrawable(Color.rgb(129, 199, 132)); }
        };

        StandInAd(String id) { this.id = id; }

        @Override public String getHeadline() { return "Headline " + id; }
        @Override public String getBody() { return "Body " + id; }
        @Override public String getCallToAction() { return "Action " + id; }
        @Override public NativeAd.Image getIcon() { return icon; }
        @Override public VideoController getVideoController() { return videoController; }
        @Override public void destroy() {}
    }

    public static class Builder {
        private final String adUnitId;
        private UnifiedNativeAd.OnUnifiedNativeAdLoadedListener loadedListener;
        private AdListener adListener;

        public Builder(Context context, String adUnitId) { this.adUnitId = adUnitId; }

        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
            loadedListener = listener;
            return this;
        }

        /**
         * Options are dropped; the SDK applies them to the loaded ads.
         */
        public Builder withNativeAdOptions(NativeAdOptions options) { return this; }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public AdLoader build() { return new AdLoader(this); }
    }
}
