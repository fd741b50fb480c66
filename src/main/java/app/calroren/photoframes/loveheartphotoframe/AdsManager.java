package app.calroren.photoframes.loveheartphotoframe;

import android.content.Context;

import app.ads.AdConfig;
import app.ads.NetworkChecker;

import com.facebook.ads.AudienceNetworkAds;

public class AdsManager {
    public AdConfig adSettings;
    Context context;
    int bannerState = 0, interstitialState = 0, rewardedState = 0;
    public AdsManager(Context context){
        this.context = context;
        new NetworkChecker(context);
    }

    private void initMobileAds() {
        com.google.android.gms.ads.j.a(context, new com.google.android.gms.ads.s.c_2() {
            @Override
            public void a(com.google.android.gms.ads.s.b_2 initializationStatus) {

            }
        });
    }
    /**
     * A state is set only while it is still 0, and AdMob is checked first. So AdMob wins when both
     * are enabled, and later calls never switch a network already chosen. A null config is stored
     * and leaves all states unchanged.
     */
    public void applySettings(AdConfig adSettings) {
        this.adSettings = adSettings;

        if(adSettings == null) return;
        // 1 = AdMob, 2 = Audience Network
        if(bannerState == 0 && adSettings.getAdMobBanner() && adSettings.getAdMobEnabled()) bannerState = 1;
        if(rewardedState == 0 && adSettings.getAdMobRewarded() && adSettings.getAdMobEnabled()) rewardedState = 1;
        if(interstitialState == 0 && adSettings.getAdMobInterstitial() && adSettings.getAdMobEnabled()) interstitialState = 1;
        if(bannerState == 0 && adSettings.getFacebookBanner() && adSettings.getFacebookEnabled()) bannerState = 2;
        if(rewardedState == 0 && adSettings.getFacebookRewarded() && adSettings.getFacebookEnabled()) rewardedState = 2;
        if(interstitialState == 0 && adSettings.getFacebookInterstitial() && adSettings.getFacebookEnabled()) interstitialState = 2;

        // The Global flags make each SDK initialise once per process, no matter how many
        // AdsManager instances exist.
        if(!Global.adMobInitialized && adSettings.getAdMobEnabled()){
            initMobileAds();
            Global.adMobInitialized = true;
        }
        if(!Global.audienceNetworkInitialized && adSettings.getFacebookEnabled()){

            // In the ads process this returns without setting the flag, so a later call checks
            // again.
            if(AudienceNetworkAds.isInAdsProcess(context)) return;

            AudienceNetworkAds.initialize(context);

            Global.audienceNetworkInitialized = true;
        }
    }
}
