// Stand-in for the SDK class of this name (ad services can't be had here).
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MobileAds {
    /** Test switch shared by both ad stand-ins: this many next loads fail. */
    public static int failNextLoads;
    /** Error code reported by a failed load. */
    public static int failErrorCode = 0;
    /** Ad unit / placement id of every load, in order (both networks). */
    public static final List<String> loadedIds = Collections.synchronizedList(new ArrayList<>());

    /**
     * Reports completion on the main looper with an empty status, without the SDK's setup.
     */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(new InitializationStatus() {}));
        }
    }

    /** Records a load of the given id; returns true when this load is to fail. */
    public static synchronized boolean standInLoad(String id) {
        loadedIds.add(id);
        if (failNextLoads > 0) {
            failNextLoads--;
            return true;
        }
        return false;
    }
}
