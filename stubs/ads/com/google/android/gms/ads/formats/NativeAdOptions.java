// Stand-in for the SDK class of this name (ad services can't be had here).
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.VideoOptions;

public final class NativeAdOptions {
    public static final int ADCHOICES_TOP_RIGHT = 1;

    private NativeAdOptions() {}

    public static final class Builder {
        /**
         * Both settings are ignored; the built options carry nothing.
         */
        public Builder setVideoOptions(VideoOptions options) { return this; }
        public Builder setAdChoicesPlacement(int placement) { return this; }
        public NativeAdOptions build() { return new NativeAdOptions(); }
    }
}
