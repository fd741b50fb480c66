// Stand-in for the SDK class of this name (ad services can't be had here).
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
