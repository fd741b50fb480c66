// Stand-in for the SDK class of this name (ad services can't be had here).
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError error);
    void onAdLoaded(Ad ad);
    void onAdClicked(Ad ad);
    void onLoggingImpression(Ad ad);
}
