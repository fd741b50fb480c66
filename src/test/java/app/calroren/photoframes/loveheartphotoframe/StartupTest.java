/*
 * Checks start-up from the splash to the home screen against a local stub HTTP server started for
 * each test. It also covers the permission retry rules, the ad database's upserts and reads, and
 * the ad manager's choice of network. startToHome waits for the splash to finish before building
 * home from the intent the splash started, so config loaded during the splash is already in
 * Global's static fields when home is created.
 */
package app.calroren.photoframes.loveheartphotoframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;

import androidx.recyclerview.widget.RecyclerView;

import app.ads.AdConfig;
import app.ads.AdDatabase;

import com.sun.net.httpserver.HttpServer;

import java.io.File;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    /**
     * Started in setUp and stopped in tearDown, so each test has its own server.
     */
    HttpServer server;

    @Before
    public void setUp() throws Exception {
        // Cleared so a promoted-app list left by an earlier test cannot satisfy these assertions.
        Global.ourAppsList = null;
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        // A delay of 0 closes the server at once, without waiting for open exchanges.
        server.stop(0);
    }

    private MainOptionChoiceActivity startToHome() throws Exception {
        QuickSplashActivity splash = Robolectric.buildActivity(QuickSplashActivity.class).setup().get();
        // The splash loads its config by itself and finishes when done; waitFor polls until then.
        AppTestSupport.waitFor(splash::isFinishing);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainOptionChoiceActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(MainOptionChoiceActivity.class, next).setup().get();
    }

    @Test
    public void splashLoadsConfigAndOpensHomeWithPromotedApps() throws Exception {
        AppTestSupport.grantPermissions();
        MainOptionChoiceActivity home = startToHome();

        RecyclerView row = home.findViewById(R.id.recycler_view_our_apps);
        // All of these values come from the stub server's responses: one promoted app, ad limit 3,
        // a banner placement for the frames screen, 3 frames for multi-app 1, bannerState 1 and a
        // downloaded, non-empty icon.
        assertEquals(1, row.getAdapter().getItemCount());
        assertEquals("Sample Promoted App", Global.ourAppsList.get(0).getName());
        assertEquals(3, Global.adSettings.getAdLimit());
        assertNotNull(Global.dbHelper.getPlacement("admob_banner_ChoosePhotoFramesActivity"));
        assertEquals(3, Global.dbHelper.getMultiApp("1").getTotalFrame());
        assertEquals(1, Global.getAdState().bannerState);
        assertTrue(new File(Global.iconDir, "hearts.webp").length() > 0);
        // The splash also creates the app-named save folder on external storage.
        assertTrue(new File(Environment.getExternalStorageDirectory(), home.getString(R.string.app_name)).isDirectory());

        home.findViewById(R.id.btn_start).performClick();
        assertEquals(ChooseFrameTypeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.btn_rate_us).performClick();
        // Rate us opens this package's store page.
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=" + home.getPackageName()), shadowOf(home).getNextStartedActivity().getData());
        home.findViewById(R.id.btn_saved_photo).performClick();
        assertEquals(DisplayYourWorkActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void offlineStartStillReachesHomeWithoutRow() throws Exception {
        AppTestSupport.grantPermissions();
        // With the network off, the splash still reaches home, but the promoted-apps row gets no
        // adapter and no ad config is stored.
        AppTestSupport.goOffline();
        MainOptionChoiceActivity home = startToHome();

        assertNull(((RecyclerView) home.findViewById(R.id.recycler_view_our_apps)).getAdapter());
        assertNull(Global.dbHelper.getAdConfig());
    }

    @Test
    public void deniedPermissionAsksAgainUntilDeniedForGood() {
        QuickSplashActivity splash = Robolectric.buildActivity(QuickSplashActivity.class).setup().get();
        Object firstRequest = shadowOf(splash).getLastRequestedPermission();
        assertNotNull(firstRequest);
        int[] denied = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED};
        shadowOf(splash.getPackageManager()).setShouldShowRequestPermissionRationale(AppTestSupport.PERMISSIONS[1], true);
        // Permission index 1 is denied while the system would still show a rationale, so the
        // splash asks again and stays open.
        splash.onRequestPermissionsResult(1, AppTestSupport.PERMISSIONS, denied);
        Object secondRequest = shadowOf(splash).getLastRequestedPermission();
        // A new request was made, not the first one repeated.
        assertNotSame(firstRequest, secondRequest);
        assertFalse(splash.isFinishing());
        // Denied for good, the system shows no request any more: the splash closes instead of asking on.
        shadowOf(splash.getPackageManager()).setShouldShowRequestPermissionRationale(AppTestSupport.PERMISSIONS[1], false);
        splash.onRequestPermissionsResult(1, AppTestSupport.PERMISSIONS, denied);
        // No further request is made: the last one is still the second.
        assertSame(secondRequest, shadowOf(splash).getLastRequestedPermission());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void adDatabaseUpsertsAndReadsNullWhenEmpty() throws Exception {
        AdDatabase db = Global.dbHelper;
        // On an empty database every getter returns null, not an empty list.
        assertNull(db.getAdConfig());
        assertNull(db.getApps());
        assertNull(db.getPlacement("fb_banner_X"));
        assertNull(db.getTrendingMultiApps());

        db.savePlacement(new JSONObject("{\"placement_name\":\"fb_banner_X\",\"placement_id\":\"a\"}"));
        db.savePlacement(new JSONObject("{\"placement_name\":\"fb_banner_X\",\"placement_id\":\"b\"}"));
        // Saving the same placement_name twice keeps one row holding the later placement_id.
        assertEquals("b", db.getPlacement("fb_banner_X").getPlacementId());

        String pack = "{\"sticker_app_id\":7,\"sticker_app_name\":\"P\",\"sticker_package\":\"p\",\"sticker_app_icon\":\"i\","
                + "\"sticker_app_banner\":\"b\",\"is_trending\":false,\"is_enable\":true,\"is_delete\":false,\"is_free\":true,\"total_sticker\":%d}";
        db.saveStickerPack(new JSONObject(String.format(pack, 3)));
        db.markStickerDownloaded("7");
        db.saveStickerPack(new JSONObject(String.format(pack, 5)));
        assertEquals(1, db.getFreeStickerPacks().size());
        // Pack 7 is marked downloaded and then saved again with 5 stickers. There is still one
        // free pack, and the downloaded list reports 5, so the second save updates the row and
        // keeps the downloaded mark.
        assertEquals(5, db.getDownloadedStickerPacks().get(0).getStickerCount());
    }

    @Test
    public void adsManagerPrefersAdMobAndKeepsAChosenNetwork() {
        AdsManager manager = new AdsManager(AppTestSupport.app());
        AdConfig both = new AdConfig();
        both.setActiveAdmob(true);
        both.setAdmobBanner(true);
        both.setActiveFb(true);
        both.setFbBanner(true);
        both.setFbNative(true);
        manager.applySettings(both);
        // With both networks active and both offering banners, bannerState becomes 1. nativeState
        // becomes 2 when only the second network offers native.
        assertEquals(1, manager.bannerState);
        assertEquals(2, manager.nativeState);

        AdConfig fbOnly = new AdConfig();
        fbOnly.setActiveFb(true);
        fbOnly.setFbBanner(true);
        manager.applySettings(fbOnly);
        // After a config offering only the second network's banner, and after null settings,
        // bannerState stays at the 1 chosen before.
        assertEquals(1, manager.bannerState);
        manager.applySettings(null);
        assertEquals(1, manager.bannerState);
    }
}
