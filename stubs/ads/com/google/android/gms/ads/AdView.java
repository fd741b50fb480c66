// Stand-in for the SDK class of this name (ad services can't be had here).
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/** A plain labelled box. */
public class AdView extends FrameLayout {
    private String adUnitId;
    private AdListener listener;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
        TextView label = new TextView(context);
        label.setText("Ad (AdMob banner)");
        label.setGravity(Gravity.CENTER);
        label.setBackgroundColor(Color.rgb(255, 224, 130));
        label.setTextColor(Color.BLACK);
        label.setMinHeight((int) (50 * context.getResources().getDisplayMetrics().density));
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Ignored: the label keeps a 50 dp minimum height whatever size is set, unlike the SDK.
     */
    public void setAdSize(AdSize size) {}

    public void setAdUnitId(String adUnitId) { this.adUnitId = adUnitId; }

    public void setAdListener(AdListener listener) { this.listener = listener; }

    /**
     * Posts the outcome per MobileAds.failNextLoads instead of requesting an ad.
     */
    public void loadAd(AdRequest request) {
        boolean fail = MobileAds.standInLoad(adUnitId);
        int code = MobileAds.failErrorCode;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed || listener == null) return;
            if (fail) listener.onAdFailedToLoad(code);
            else listener.onAdLoaded();
        });
    }

    public void destroy() { destroyed = true; }

    public void pause() {}

    public void resume() {}
}
