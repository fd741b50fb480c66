// Stand-in for the SDK class of this name (ad services can't be had here).
package com.facebook.ads;

public interface NativeAdListener extends AdListener {
    void onMediaDownloaded(Ad ad);
}
