// Stand-in for the SDK class of this name (ad services can't be had here).
package com.facebook.ads;

import android.content.Context;

public final class AudienceNetworkAds {
    private AudienceNetworkAds() {}

    /**
     * Always false here, and initialize does nothing; the SDK checks the running process and sets
     * itself up.
     */
    public static boolean isInAdsProcess(Context context) { return false; }

    public static void initialize(Context context) {}
}
