// Stand-in for the SDK class of this name (ad services can't be had here).
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.google.android.gms.ads.MobileAds;

/** A plain labelled box; loads obey the test switches in MobileAds. */
public class AdView extends FrameLayout implements Ad {
    private final String placementId;
    private AdListener listener;
    private boolean destroyed;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        TextView label = new TextView(context);
        label.setText("Ad (Audience Network banner)");
        label.setGravity(Gravity.CENTER);
        label.setBackgroundColor(Color.rgb(144, 202, 249));
        label.setTextColor(Color.BLACK);
        label.setMinHeight((int) (adSize.heightDp * context.getResources().getDisplayMetrics().density));
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setAdListener(AdListener listener) { this.listener = listener; }

    public void loadAd() {
        boolean fail = MobileAds.standInLoad(placementId);
        int code = MobileAds.failErrorCode;
        // No request goes out, unlike the SDK: the result is posted to the main looper and fails
        // only when MobileAds.failNextLoads says so.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed || listener == null) return;
            if (fail) listener.onError(this, new AdError(code, "stand-in failure"));
            else listener.onAdLoaded(this);
        });
    }

    @Override
    public void destroy() { destroyed = true; }
}
