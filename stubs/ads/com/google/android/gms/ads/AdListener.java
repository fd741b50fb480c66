// Stand-in for the SDK class of this name (ad services can't be had here).
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(int errorCode) {}
    public void onAdClosed() {}
    public void onAdLeftApplication() {}
    public void onAdLoaded() {}
    public void onAdOpened() {}
    public void onAdClicked() {}
}
