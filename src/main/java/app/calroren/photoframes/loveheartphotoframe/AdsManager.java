/*
 * Picks one ad network for each ad format (banner, interstitial, rewarded, native) from an
 * AdConfig and starts the AdMob and Audience Network SDKs when their settings enable them. The
 * AdMob checks run before the Audience Network checks, and a format is assigned only while its
 * state is still 0. So AdMob wins when both networks enable a format, and a choice made by one
 * applySettings call survives later calls. SDK start-up is guarded by static flags in Global,
 * which every AdsManager instance shares.
 */
package app.calroren.photoframes.loveheartphotoframe;

import android.content.Context;

import app.ads.AdConfig;

import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class AdsManager {
    public AdConfig adSettings;
    Context context;
    /**
     * 0 means no network is chosen yet for that format. Nothing in this class sets a state back to
     * 0.
     */
    int bannerState = 0, interstitialState = 0, rewardedState = 0;
    int nativeState = 0;
    public AdsManager(Context context){
        this.context = context;
    }

    private void initMobileAds() {
        MobileAds.initialize(context, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });
    }
    /**
     * The config is stored before the null check, so a null argument clears adSettings but leaves
     * the chosen states unchanged.
     */
    public void applySettings(AdConfig adSettings) {
        this.adSettings = adSettings;

        if(adSettings == null) return;
        // 1 = AdMob, 2 = Audience Network
        if(bannerState == 0 && adSettings.isAdmobBannerEnabled() && adSettings.isAdmobEnabled()) bannerState = 1;
        if(rewardedState == 0 && adSettings.getAdMobRewarded() && adSettings.isAdmobEnabled()) rewardedState = 1;
        if(interstitialState == 0 && adSettings.getAdMobInterstitial() && adSettings.isAdmobEnabled()) interstitialState = 1;
        if(nativeState == 0 && adSettings.admobNativeEnabled() && adSettings.isAdmobEnabled()) nativeState = 1;
        // Reached for a format only when AdMob did not claim it. For example, if banners are
        // enabled on both networks, bannerState is already 1 here and stays 1.
        if(bannerState == 0 && adSettings.isFacebookBannerEnabled() && adSettings.isFacebookEnabled()) bannerState = 2;
        if(rewardedState == 0 && adSettings.getFacebookRewarded() && adSettings.isFacebookEnabled()) rewardedState = 2;
        if(interstitialState == 0 && adSettings.getFacebookInterstitial() && adSettings.isFacebookEnabled()) interstitialState = 2;
        if(nativeState == 0 && adSettings.facebookNativeEnabled() && adSettings.isFacebookEnabled()) nativeState = 2;

        // Because the flags live in Global, AdMob is initialized at most once per process, however
        // many AdsManager instances call this.
        if(!Global.adMobInitialized && adSettings.isAdmobEnabled()){
            initMobileAds();
            Global.adMobInitialized = true;
        }
        if(!Global.audienceNetworkInitialized && adSettings.isFacebookEnabled()){

            // Returns early without initializing or setting the flag when running inside Audience
            // Network's own ads process, so a later call in the main process still initializes it.
            if(AudienceNetworkAds.isInAdsProcess(context)) return;

            AudienceNetworkAds.initialize(context);

            Global.audienceNetworkInitialized = true;
        }
    }
}
