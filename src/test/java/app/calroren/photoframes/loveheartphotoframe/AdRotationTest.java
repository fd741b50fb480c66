/*
 * Drives the ad screens through Robolectric and checks which ad network each load goes to, by
 * reading the ids that MobileAds.loadedIds records. Settings and placements are read from sample
 * property files, saved through Global.dbHelper, and applied to Global.getAdState() before a
 * screen opens. Then MobileAds.failNextLoads and failErrorCode shape the next loads. bannerState
 * and nativeState hold the network whose turn is next, and they change after each load. The cap
 * set by "failed_request" limits how many counted failures a screen retries.
 */
package app.calroren.photoframes.loveheartphotoframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.util.Arrays;
import java.util.Properties;

/** Banner and native ads of the screens, rotating between AdMob (1) and Audience Network (2). */
@RunWith(RobolectricTestRunner.class)
public class AdRotationTest {
    /**
     * A path relative to the working directory, so the tests must run from the module root.
     */
    private static final String DATA = "stubs/server/data/app/";

    @Before
    public void setUp() {
        AppTestSupport.grantPermissions();
        // These MobileAds fields are static, so each test clears them so that earlier tests' loads
        // and failures do not count.
        MobileAds.loadedIds.clear();
        MobileAds.failNextLoads = 0;
        MobileAds.failErrorCode = 0;
    }

    private static Properties props(String name) throws Exception {
        Properties p = new Properties();
        try (FileReader in = new FileReader(DATA + name)) {
            p.load(in);
        }
        return p;
    }

    /** Stores the sample settings with the given changes and the sample placements, then applies them. */
    private static void storeSettings(String... changes) throws Exception {
        Properties s = props("settings.properties");
        // Changes come as key and value pairs. An odd count would throw an
        // ArrayIndexOutOfBoundsException on the missing value.
        for (int i = 0; i < changes.length; i += 2) s.setProperty(changes[i], changes[i + 1]);
        Global.dbHelper.saveAdConfig(new JSONObject(s), "1");
        Properties p = props("placements.properties");
        // Placements are saved before the settings are read back and applied, so the screens find
        // every id.
        for (String name : p.stringPropertyNames()) storePlacement(name, p.getProperty(name));
        Global.adSettings = Global.dbHelper.getAdConfig();
        Global.getAdState().applySettings(Global.adSettings);
    }

    private static void storePlacement(String name, String id) throws Exception {
        Global.dbHelper.savePlacement(new JSONObject().put("placement_name", name).put("placement_id", id));
    }

    /** A free sticker pack in the database, so the store has one to show beside its banner. */
    private static void saveHeartsPack() throws Exception {
        Global.dbHelper.saveStickerPack(new JSONObject().put("sticker_app_id", 1).put("sticker_app_name", "Hearts")
                .put("sticker_package", "stickers.hearts").put("sticker_app_icon", "1_icon.png")
                .put("sticker_app_banner", "1_banner.png").put("is_trending", true).put("is_enable", true)
                .put("is_delete", false).put("is_free", true).put("total_sticker", 3));
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) throws Exception {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        // The condition is already true, so this runs the main looper exactly once, letting ad
        // callbacks that were posted during setup complete.
        AppTestSupport.waitFor(() -> true);
        return activity;
    }

    private static View adIn(Activity screen, int container) {
        // The screens put their ad view as the first child of the container.
        return ((ViewGroup) screen.findViewById(container)).getChildAt(0);
    }

    @Test
    public void framesScreenShowsBannerFromLoadedSettingsAndTurnsNetwork() throws Exception {
        HttpServer server = AppTestSupport.startServer();
        try {
            // loadAppList fetches the settings from the local server. The server is stopped right
            // after, so only this call reaches it.
            Global.loadAppList(AppTestSupport.app().getPackageName());
        } finally {
            server.stop(0);
        }
        // Both networks on: AdMob is picked first, for banners and natives.
        assertEquals(1, Global.getAdState().bannerState);
        assertEquals(1, Global.getAdState().nativeState);

        ActivityController<ChoosePhotoFramesActivity> controller =
                Robolectric.buildActivity(ChoosePhotoFramesActivity.class).setup();
        ChoosePhotoFramesActivity screen = controller.get();
        AppTestSupport.waitFor(() -> true);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llshowHideAds).getVisibility());
        assertTrue(adIn(screen, R.id.llAds) instanceof com.google.android.gms.ads.AdView);
        // One load only: AdMob succeeded, then the turn moved on to Audience Network.
        assertEquals(Arrays.asList("ca-test-banner-ChoosePhotoFramesActivity"), MobileAds.loadedIds);
        assertEquals(2, Global.getAdState().bannerState);

        // onDestroy reaches the ad view: a load pending then reports nothing, so no retry is made.
        MobileAds.failNextLoads = 1;
        screen.showBannerAds((LinearLayout) screen.findViewById(R.id.llAds));
        // The second banner goes to Audience Network because bannerState was 2.
        assertTrue(adIn(screen, R.id.llAds) instanceof com.facebook.ads.AdView);
        controller.pause().stop().destroy();
        AppTestSupport.waitFor(() -> true);
        // The second entry is that Audience Network load. Its failure brings no further load once
        // the screen is destroyed.
        assertEquals(2, MobileAds.loadedIds.size());
    }

    @Test
    public void networkWithBannerOffIsNeverChosen() throws Exception {
        storeSettings("is_admob_banner", "false");
        // With AdMob banners off, the banner turn starts on Audience Network. Natives are
        // unaffected.
        assertEquals(2, Global.getAdState().bannerState);
        assertEquals(1, Global.getAdState().nativeState);

        MobileAds.failNextLoads = 2;
        open(ChoosePhotoFramesActivity.class, null);
        String fb = "fb-test-banner-ChoosePhotoFramesActivity";
        // Two failures and then a success. Every retry stays on the only enabled network and never
        // falls back to AdMob.
        assertEquals(Arrays.asList(fb, fb, fb), MobileAds.loadedIds);
    }

    @Test
    public void stickerPackScreenCountsFailuresButNotCode3() throws Exception {
        storeSettings();
        MobileAds.failNextLoads = 1;
        MobileAds.failErrorCode = 3;
        ChooseStickerPackActivity screen = open(ChooseStickerPackActivity.class, null);
        // The code 3 failure moves straight on to Audience Network, which succeeds.
        assertEquals(Arrays.asList("ca-test-banner-ChooseStickerPackActivity", "fb-test-banner-ChooseStickerPackActivity"),
                MobileAds.loadedIds);
        assertTrue(adIn(screen, R.id.llAds) instanceof com.facebook.ads.AdView);
        // The code 3 failure is not counted.
        assertEquals(0, screen.adShowCount);

        MobileAds.failNextLoads = 1;
        MobileAds.failErrorCode = 0;
        screen = open(ChooseStickerPackActivity.class, null);
        // The second screen adds two loads, one of them failing with code 0.
        assertEquals(4, MobileAds.loadedIds.size());
        // That failure with code 0 is counted, unlike code 3.
        assertEquals(1, screen.adShowCount);
    }

    @Test
    public void emptyPlacementLoadsNothingButSwitchesNetwork() throws Exception {
        storeSettings();
        storePlacement("admob_banner_ChooseStickerPackActivity", "");
        ChooseStickerPackActivity screen = open(ChooseStickerPackActivity.class, null);
        assertEquals(0, MobileAds.loadedIds.size());
        assertEquals(0, ((LinearLayout) screen.findViewById(R.id.llAds)).getChildCount());
        assertEquals(2, Global.getAdState().bannerState);
    }

    @Test
    public void stickerStoreShowsBannerAndCapResetsCountAndLoadsNothing() throws Exception {
        saveHeartsPack();
        // Audience Network banners are off and the cap is 2. The pack saved above gives the store
        // something to show.
        storeSettings("is_fb_banner", "false", "failed_request", "2");
        HttpServer server = AppTestSupport.startServer();
        try {
            StickerStoreActivity store = open(StickerStoreActivity.class, null);
            assertTrue(adIn(store, R.id.llAds) instanceof com.google.android.gms.ads.AdView);
            assertEquals(Arrays.asList("ca-test-banner-StickerStoreActivity"), MobileAds.loadedIds);
            assertEquals(1, Global.getAdState().bannerState);
            // Waiting for the store's fetch to finish keeps its request inside the server's
            // lifetime.
            AppTestSupport.waitFor(() -> !store.progressDialog.isShowing());

            // Code 3 goes on to the counted loader: two counted failures reach the cap of 2,
            // which resets the count and loads nothing more.
            MobileAds.failNextLoads = 5;
            MobileAds.failErrorCode = 3;
            StickerStoreActivity again = open(StickerStoreActivity.class, null);
            assertEquals(4, MobileAds.loadedIds.size());
            // 5 - 2 = 3 failing loads: the code 3 one and the two counted ones that reach the cap.
            assertEquals(2, MobileAds.failNextLoads);
            assertEquals(0, again.failedAdCount);
            AppTestSupport.waitFor(() -> !again.progressDialog.isShowing());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void failingBannersStopAtTheCapOnEveryScreen() throws Exception {
        saveHeartsPack();
        storeSettings("is_admob_banner", "false", "failed_request", "2");
        // Ten failures are more than all three screens use, so every load here fails.
        MobileAds.failNextLoads = 10;
        open(ChooseStickerPackActivity.class, null);
        // Each screen stops after two failed loads, because the cap is per screen. That gives
        // running totals of 2, 4 and 6.
        assertEquals(2, MobileAds.loadedIds.size());
        open(ChoosePhotoFramesActivity.class, null);
        assertEquals(4, MobileAds.loadedIds.size());
        open(StickerStoreActivity.class, null);
        assertEquals(6, MobileAds.loadedIds.size());
    }

    private static Intent shareIntent() throws Exception {
        // A small real PNG in the cache folder, so the share screen has a file to open.
        File png = new File(AppTestSupport.app().getCacheDir(), "work.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return new Intent(AppTestSupport.app(), SharePhotoActivity.class).putExtra("choice", 1)
                .putExtra("ImagePath", png.getPath());
    }

    @Test
    public void shareScreenBindsNativeAdOfEachNetworkInTurn() throws Exception {
        storeSettings();
        SharePhotoActivity screen = open(SharePhotoActivity.class, shareIntent());
        UnifiedNativeAdView admob = (UnifiedNativeAdView) adIn(screen, R.id.native_adplaceholder);
        // Each loaded ad's text is built from its own id, so matching the id shows that the bound
        // ad came from that placement.
        String id = "ca-test-native-ShareFromPagerActivity";
        assertEquals("Headline " + id, ((TextView) admob.findViewById(R.id.ad_headline)).getText().toString());
        assertEquals("Body " + id, ((TextView) admob.findViewById(R.id.ad_body)).getText().toString());
        assertEquals("Action " + id, ((TextView) admob.findViewById(R.id.ad_call_to_action)).getText().toString());
        assertNotNull(((ImageView) admob.findViewById(R.id.ad_app_icon)).getDrawable());

        // Opening the screen a second time takes the native turn to Audience Network.
        screen = open(SharePhotoActivity.class, shareIntent());
        View fb = adIn(screen, R.id.native_adplaceholder);
        assertTrue(fb instanceof com.facebook.ads.NativeAdLayout);
        id = "fb-test-native-ShareFromPagerActivity";
        assertEquals("Advertiser " + id, ((TextView) fb.findViewById(R.id.native_ad_title)).getText().toString());
        assertEquals("Body " + id, ((TextView) fb.findViewById(R.id.native_ad_body)).getText().toString());
        assertEquals("Action " + id, ((TextView) fb.findViewById(R.id.native_ad_call_to_action)).getText().toString());
    }

    @Test
    public void shareScreenFallsBackToBanner() throws Exception {
        storeSettings("failed_request", "2");
        MobileAds.failNextLoads = 2;
        SharePhotoActivity screen = open(SharePhotoActivity.class, shareIntent());
        // With the cap at 2, both native networks fail in turn, and the screen falls back to an
        // AdMob banner.
        assertEquals(Arrays.asList("ca-test-native-ShareFromPagerActivity", "fb-test-native-ShareFromPagerActivity",
                "ca-test-banner-ShareFromPagerActivity"), MobileAds.loadedIds);
        assertTrue(adIn(screen, R.id.native_adplaceholder) instanceof com.google.android.gms.ads.AdView);
        // The native failure count is reset once the banner takes over.
        assertEquals(0, screen.nativeAdFailures);

        // No native network enabled: the banner's turn goes on, to Audience Network.
        storeSettings("failed_request", "2", "is_admob_native", "false", "is_fb_native", "false");
        screen = open(SharePhotoActivity.class, shareIntent());
        // Index 3 is the fourth load. It follows the AdMob banner from the first open.
        assertEquals("fb-test-banner-ShareFromPagerActivity", MobileAds.loadedIds.get(3));
        assertTrue(adIn(screen, R.id.native_adplaceholder) instanceof com.facebook.ads.AdView);
    }
}
