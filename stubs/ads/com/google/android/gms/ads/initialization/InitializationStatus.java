// Stand-in for the SDK class of this name (ad services can't be had here).
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
