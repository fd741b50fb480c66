/*
 * Shows a screen with up to two tabs, one for frames and one for backgrounds, and records in
 * static fields the folder and tab the user picks. onCreate builds the tabs from the category's
 * MultiApp record, prepares an app folder on external storage and the working folder, then starts
 * a banner when online. Banners rotate between AdMob and Facebook through the shared
 * Global.getAdState().bannerState flag. Each show method loads the network for the current state
 * and flips the state for the next try, and load failures call a show method again until
 * retryCount reaches the configured limit.
 */
package app.calroren.photoframes.loveheartphotoframe;

import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import app.ads.MultiApp;
import app.ads.NetworkChecker;
import app.ads.Placement;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.util.ArrayList;

/**
 * The static fields are shared by every instance of this activity, so framesPath keeps its last
 * value when a new instance is created.
 */
public class ChoosePhotoFramesActivity extends AppCompatActivity {
    /**
     * Set in onCreate to a folder named after the app_name string under the external storage root;
     * null before any onCreate has run.
     */
    public static File appDirectory = null;
    public static ArrayList<String> pathList = new ArrayList();
    public static ArrayList<String> nameList = new ArrayList();
    /**
     * Assigned only in the tab listener, as the chosen base folder plus "/." plus the frame
     * category; until then it keeps its previous value, null at first.
     */
    public static String framesPath;

    TextView txtTitle;
    TextView txtSubtitle;
    /**
     * Both ids are read from Global.dbHelper by a show method just before each load, and the load
     * methods use these fields, so they must be set first.
     */
    String facebookBannerId;
    String admobBannerId;

    private TabsPagerAdapter pagerAdapter;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * Created in onCreate; showAds and both show methods call isConnected on it, so they need
     * onCreate to have run first.
     */
    NetworkChecker networkChecker = null;
    /**
     * Appended to the placement resource strings to form the database key, for example the
     * admob_banner string followed by ChoosePhotoFramesActivity.
     */
    String screenName = "ChoosePhotoFramesActivity";

    /**
     * Holds only the most recently created AdMob view, which the lifecycle methods pause, resume
     * and destroy.
     */
    private com.google.android.gms.ads.AdView admobAdView = null;
    private AdView facebookAdView = null;
    /**
     * Failed loads on both networks and both AdMob sizes share this counter; both show methods
     * compare it with the configured maximum.
     */
    int retryCount = 0;

    /**
     * Replaces whatever is in llAds with a new fixed-size AdMob banner for admobBannerId. It is
     * called from showBannerAdsWithReset, and its failures go back to that method.
     */
    public void loadAdmobBanner(final LinearLayout llAds) {
        llAds.removeAllViews();
        admobAdView = new com.google.android.gms.ads.AdView(this);
        com.google.android.gms.ads.AdSize adSize = com.google.android.gms.ads.AdSize.BANNER;
        admobAdView.setAdSize(adSize);
        admobAdView.setAdUnitId(admobBannerId);
        llAds.addView(admobAdView);

        com.google.android.gms.ads.AdRequest.Builder builder;
        // Test mode only adds the extras bundle from Global.getAdmobExtras() under AdMobAdapter;
        // the test device id below is added in both modes.
        if (Global.testMode) {
            builder = new com.google.android.gms.ads.AdRequest.Builder();
            builder.addNetworkExtrasBundle(AdMobAdapter.class, Global.getAdmobExtras());
        } else builder = new com.google.android.gms.ads.AdRequest.Builder();
        builder.addTestDevice(getResources().getString(R.string.a_TestDeviceID));
        com.google.android.gms.ads.AdRequest adRequest = builder.build();
        admobAdView.loadAd(adRequest);
        admobAdView.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Failures here go through the capped loader, so this path stops once
                // getAdLimit() failures have been counted.
                retryCount++;
                showBannerAdsWithReset(llAds);
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClicked() {
            }
        });
    }

    /**
     * Same as loadAdmobBanner but with SMART_BANNER size; showBannerAds uses this variant, and its
     * failures are routed by error code to one show method or the other.
     */
    public void loadAdmobSmartBanner(final LinearLayout llAds) {
        llAds.removeAllViews();
        admobAdView = new com.google.android.gms.ads.AdView(this);
        admobAdView.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
        admobAdView.setAdUnitId(admobBannerId);
        llAds.addView(admobAdView);

        com.google.android.gms.ads.AdRequest.Builder builder;
        if (Global.testMode) {
            builder = new com.google.android.gms.ads.AdRequest.Builder();
            builder.addNetworkExtrasBundle(AdMobAdapter.class, Global.getAdmobExtras());
        } else builder = new com.google.android.gms.ads.AdRequest.Builder();
        builder.addTestDevice(getResources().getString(R.string.a_TestDeviceID));
        com.google.android.gms.ads.AdRequest adRequest = builder.build();
        admobAdView.loadAd(adRequest);
        admobAdView.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Error code 3 (no fill) goes to the resetting loader without counting a retry
                if (errorCode == com.google.android.gms.ads.AdRequest.ERROR_CODE_NO_FILL) {
                    showBannerAdsWithReset(llAds);
                } else {
                    retryCount++;
                    showBannerAds(llAds);
                }
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClicked() {
            }
        });
    }

    /**
     * Replaces the container contents with a Facebook banner for facebookBannerId; every error
     * counts one retry and calls showBannerAds again.
     */
    public void loadFacebookBanner(final LinearLayout llAds) {
        llAds.removeAllViews();
        // Global.useLargeFacebookBanner selects the height-90 size, otherwise height 50.
        if (Global.useLargeFacebookBanner) facebookAdView = new AdView(this, facebookBannerId, AdSize.BANNER_HEIGHT_90);
        else facebookAdView = new AdView(this, facebookBannerId, AdSize.BANNER_HEIGHT_50);
        llAds.addView(facebookAdView);
        facebookAdView.loadAd();
        facebookAdView.setAdListener(new AdListener() {
            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // bannerState was already switched before this load, so the retry goes to AdMob
                // if AdMob banners are enabled.
                retryCount++;
                showBannerAds(llAds);
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
    }

    /**
     * Same network choice and retry cap as showBannerAds, but with the fixed-size AdMob
     * banner. Reaching the cap resets the counter and loads nothing, so a later call starts a
     * fresh round.
     */
    public void showBannerAdsWithReset(LinearLayout llAds) {
        try {
            if (networkChecker.isConnected()) {
                // Stop retrying once the configured number of failures is reached
                if (retryCount >= (Global.adSettings.getAdLimit())) {
                    retryCount = 0;
                } else {
                    // State 1 means AdMob's turn and state 2 Facebook's. If the network for the
                    // current state is disabled, or the state has any other value, nothing loads.
                    if (Global.getAdState().bannerState == 1 && (Global.adSettings.isAdmobEnabled() && Global.adSettings.isAdmobBannerEnabled())) {
                        // If the placement is missing or its id equals the empty string, the load
                        // is skipped, so no listener runs and no retry follows, but the state
                        // below still flips.
                        Placement adPlacement = Global.dbHelper.getPlacement(getResources().getString(R.string.admob_banner) + screenName);
                        if (adPlacement != null && !adPlacement.getPlacementId().equalsIgnoreCase("")) {
                            admobBannerId = adPlacement.getPlacementId();
                            admobBannerId = admobBannerId.trim();
                            loadAdmobBanner(llAds);
                        }
                        // The flip to Facebook happens only when Facebook banners are enabled;
                        // otherwise every call stays on AdMob.
                        if (Global.getAdState().bannerState == 1 && Global.adSettings.isFacebookEnabled() && Global.adSettings.isFacebookBannerEnabled())
                            Global.getAdState().bannerState = 2;
                    } else if (Global.getAdState().bannerState == 2 && (Global.adSettings.isFacebookEnabled() && Global.adSettings.isFacebookBannerEnabled())) {
                        Placement adPlacement = Global.dbHelper.getPlacement(getResources().getString(R.string.fb_banner) + screenName);
                        if (adPlacement != null && !adPlacement.getPlacementId().equalsIgnoreCase("")) {
                            facebookBannerId = adPlacement.getPlacementId();
                            facebookBannerId = facebookBannerId.trim();
                            loadFacebookBanner(llAds);
                        }
                        // Mirrors the flip above: it returns to AdMob only when AdMob banners are
                        // enabled.
                        if (Global.getAdState().bannerState == 2 && Global.adSettings.isAdmobEnabled() && Global.adSettings.isAdmobBannerEnabled())
                            Global.getAdState().bannerState = 1;
                    }
                }
            }
        } catch (Exception e) {
            // Any exception, such as a NullPointerException from a null Global.adSettings or
            // Global.dbHelper, is printed and nothing loads.
            e.printStackTrace();
        }
    }

    /**
     * Used for the first banner and for retries after Facebook errors or AdMob errors other than
     * code 3; like showBannerAdsWithReset, it stops and resets retryCount at the maximum.
     */
    public void showBannerAds(LinearLayout llAds) {
        try {
            if (networkChecker.isConnected()) {
                if (retryCount >= Global.adSettings.getAdLimit()) {
                    retryCount = 0;
                    // With a limit of 0 or less, even the first call, at retryCount 0, lands here
                    // and loads nothing.
                    return;
                }
                // Example with both networks enabled, state 1 and getAdLimit() 3. This call loads
                // AdMob and sets state 2. An AdMob error other than no fill makes retryCount 1 and
                // loads Facebook, setting state 1. A Facebook error makes it 2 and loads AdMob,
                // setting state 2. One more failure makes it 3, so the next call resets the
                // counter and returns.
                if (Global.getAdState().bannerState == 1 && (Global.adSettings.isAdmobEnabled() && Global.adSettings.isAdmobBannerEnabled())) {
                    Placement adPlacement = Global.dbHelper.getPlacement(getResources().getString(R.string.admob_banner) + screenName);
                    if (adPlacement != null && !adPlacement.getPlacementId().equalsIgnoreCase("")) {
                        admobBannerId = adPlacement.getPlacementId();
                        admobBannerId = admobBannerId.trim();
                        loadAdmobSmartBanner(llAds);
                    }
                    if (Global.getAdState().bannerState == 1 && Global.adSettings.isFacebookEnabled() && Global.adSettings.isFacebookBannerEnabled())
                        Global.getAdState().bannerState = 2;
                } else if (Global.getAdState().bannerState == 2 && (Global.adSettings.isFacebookEnabled() && Global.adSettings.isFacebookBannerEnabled())) {
                    Placement adPlacement = Global.dbHelper.getPlacement(getResources().getString(R.string.fb_banner) + screenName);
                    if (adPlacement != null && !adPlacement.getPlacementId().equalsIgnoreCase("")) {
                        facebookBannerId = adPlacement.getPlacementId();
                        facebookBannerId = facebookBannerId.trim();
                        loadFacebookBanner(llAds);
                    }
                    if (Global.getAdState().bannerState == 2 && Global.adSettings.isAdmobEnabled() && Global.adSettings.isAdmobBannerEnabled())
                        Global.getAdState().bannerState = 1;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Makes both ad containers visible whether or not a banner loads; the first banner starts only
     * with a connection and a non-null Global.adSettings.
     */
    public void showAds() {
        LinearLayout llshowHideAds = (LinearLayout) findViewById(R.id.llshowHideAds);
        llshowHideAds.setVisibility(View.VISIBLE);
        LinearLayout llAds = (LinearLayout) findViewById(R.id.llAds);
        llAds.setVisibility(View.VISIBLE);
        if (networkChecker.isConnected() && Global.adSettings != null) {
            showBannerAds(llAds);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photoframes);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        // If there is no database helper, or no record for AppConfig.frameCategory, it falls back
        // to a new MultiApp, so the count getters below are always called on an object.
        MultiApp multiApp = new MultiApp();
        if (Global.dbHelper != null)
            multiApp = Global.dbHelper.getMultiApp(AppConfig.frameCategory);
        if (multiApp == null) multiApp = new MultiApp();


        pagerAdapter = new TabsPagerAdapter(getSupportFragmentManager());
        int frameCount = multiApp.getTotalFrame();
        int backgroundCount = multiApp.getTotalBg();
        // Each tab is added only when its count is positive; with both counts at zero the pager
        // has no pages.
        if (frameCount > 0)
            pagerAdapter.addFragment(new PhotoFramesFragment(this, this), getResources().getString(R.string.tab_text_1));
        if (backgroundCount > 0)
            pagerAdapter.addFragment(new FrameListFragment(this, this), getResources().getString(R.string.tab_text_2));
        // Uses the listener's numbering: "0" for frames and "1" for backgrounds, even when
        // backgrounds is the only tab, at position 0.
        AppConfig.selectedTab = frameCount > 0 ? "0" : "1";

        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // The listener is attached after setupWithViewPager, so framesPath and selectedTab change
        // here only on later selections.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Without the frames tab, the backgrounds tab comes first.
                int position = frameCount > 0 ? tab.getPosition() : tab.getPosition() + 1;
                // Example with frameCount 0: the single tab at position 0 maps to 1, giving
                // framesPath = Global.folderFramesDir + "/." + frameCategory.
                switch (position) {
                    case 0:
                        framesPath = Global.appFramesDir + "/." + AppConfig.frameCategory;
                        AppConfig.selectedTab = "0";
                        break;
                    case 1:
                        framesPath = Global.folderFramesDir + "/." + AppConfig.frameCategory;
                        AppConfig.selectedTab = "1";
                        break;
                }
            }
        });

        networkChecker = new NetworkChecker(this);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtSubtitle = (TextView) findViewById(R.id.txtSubtitle);
        txtTitle.setText(AppConfig.title);
        txtSubtitle.setText(getResources().getString(R.string.title_frame_subtitle));

        appDirectory = new File(Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name));

        // mkdir creates only the last folder level; when it fails, mkdirs also creates any missing
        // parents. Neither result is checked.
        if (!appDirectory.exists()) {
            if (!appDirectory.mkdir()) {
                appDirectory.mkdirs();
            }
        }

        // Only mkdir is used here, so the working folder is created only when its parent already
        // exists.
        File directory = new File(Global.workingDir);
        if (!directory.exists()) {
            directory.mkdir();
        }
        // This call relies on networkChecker, which is why it is created above.
        if (networkChecker.isConnected()) {
            showAds();
        }
    }

    @Override
    public void onDestroy() {
        // Only the latest AdMob view is destroyed; the Facebook view is destroyed and its field
        // cleared.
        if (admobAdView != null) admobAdView.destroy();
        if (facebookAdView != null) {
            facebookAdView.destroy();
            facebookAdView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Only the AdMob banner is paused here and resumed in onResume; the Facebook view has no
        // such calls.
        if (admobAdView != null) admobAdView.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        if (admobAdView != null) admobAdView.resume();
        super.onResume();
    }
}
