/*
 * Application subclass that sets up shared static state before any screen runs: the server URLs,
 * the folder paths under appFolderPath, the database, the ad state and the ad settings read from
 * the database. loadAppList later refreshes this from the server. It stores the response in the
 * database and always reads the settings and promoted apps back from there, so screens only ever
 * see what the database holds. Screens reach all of this through static fields, so they depend on
 * onCreate having run.
 */
package app.calroren.photoframes.loveheartphotoframe;

import android.app.Application;
import android.os.Bundle;
import android.os.Environment;

import app.ads.AdConfig;
import app.ads.AdDatabase;
import app.ads.AppItem;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The app's wiring, created by Android before any screen: the local database, the ad settings
 * read back from it, the ad state, the folders and the server's URLs.
 */
public class Global extends Application {
    /**
     * Created in onCreate and used by loadAppList, so loadAppList needs onCreate to have run
     * first.
     */
    private static AdsManager adsManager;

    public static AdDatabase dbHelper;
    public static AdConfig adSettings;
    /**
     * Null until loadAppList runs, because onCreate does not fill it.
     */
    public static ArrayList<AppItem> ourAppsList;
    public static boolean adMobInitialized, audienceNetworkInitialized;
    public static boolean testMode = false;
    public static boolean useLargeFacebookBanner;

    // Paths the server hands out are Base64 text.
    public static final Base64.Decoder decoder = Base64.getDecoder();
    public static String serverUrl, appConfigUrl, frameListUrl, stickerPackListUrl, stickerListUrl;
    public static final String framesPath = "files/frames/", imageBasePath = "files/stickers/";

    public static String appFolderPath, appFramesDir, folderFramesDir, workingDir, tempImageDir;
    public static String stickerDir, packIconDirectory, iconDir;

    @Override
    public void onCreate() {
        super.onCreate();
        // The URLs are set before anything else, so the endpoints exist before any screen can call
        // loadAppList.
        setServerUrl(getString(R.string.server_url));
        appFolderPath = Environment.getExternalStorageDirectory() + getString(R.string.folder_path) + getPackageName();
        iconDir = appFolderPath + "/." + getString(R.string.dir_picture);
        appFramesDir = appFolderPath + "/frames";
        folderFramesDir = appFolderPath + "/backgrounds";
        workingDir = appFolderPath + "/work";
        tempImageDir = appFolderPath + "/temp";
        stickerDir = appFolderPath + "/stickers";
        packIconDirectory = appFolderPath + "/.packicons";
        // The database is created before getAdConfig, and the ad state before applySettings, which
        // needs both.
        dbHelper = new AdDatabase(this);
        adsManager = new AdsManager(this);
        adSettings = dbHelper.getAdConfig();
        adsManager.applySettings(adSettings);
    }

    /** Points every server URL at the given base, which ends with "/". */
    public static void setServerUrl(String base) {
        serverUrl = base;
        // The URLs are built by plain concatenation: base "X/" gives "X/api/app_config", while a
        // base without the slash would give "Xapi/app_config".
        appConfigUrl = base + "api/app_config";
        frameListUrl = base + "api/frame_list";
        stickerPackListUrl = base + "api/sticker_packs";
        stickerListUrl = base + "api/stickers";
    }

    public static AdsManager getAdState() {
        return adsManager;
    }

    public static Bundle getAdmobExtras() {
        return new Bundle();
    }

    /**
     * Fetches the app's config from the server and stores its settings, promoted apps,
     * placements and frame types; then reads the settings back and hands them to the ad state.
     * Runs on the caller's thread. A failed request leaves what was stored before.
     */
    public static void loadAppList(String packageName) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(appConfigUrl).openConnection();
            // setDoOutput turns the request into a POST, with the package name sent as a form
            // body.
            connection.setDoOutput(true);
            // Ten seconds to connect and ten for each read; a timeout throws and lands in the
            // catch below.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(("package_name=" + URLEncoder.encode(packageName, "UTF-8")).getBytes("UTF-8"));
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                int count;
                while ((count = in.read(buffer)) != -1) body.write(buffer, 0, count);
            }
            JSONObject json = new JSONObject(body.toString("UTF-8"));
            // Only a success value of 1 writes anything; any other value skips all saving without
            // raising an error.
            if (json.getInt("success") == 1) {
                dbHelper.saveAdConfig(json.getJSONObject("settings"), String.valueOf(System.currentTimeMillis()));
                JSONArray apps = json.getJSONArray("apps");
                // Apps are saved with positions 1, 2, 3 and so on, in the order the server sent
                // them.
                for (int i = 0; i < apps.length(); i++) dbHelper.saveApp(apps.getJSONObject(i), i + 1);
                JSONArray placements = json.getJSONArray("placements");
                for (int i = 0; i < placements.length(); i++) dbHelper.savePlacement(placements.getJSONObject(i));
                JSONArray multiApps = json.getJSONArray("multi_apps");
                for (int i = 0; i < multiApps.length(); i++) dbHelper.saveMultiApp(multiApps.getJSONObject(i));
            }
        } catch (Exception e) {
            // Any failure (network, parsing or a missing key) is logged, and the code below still
            // runs; saves made before the failure are kept.
            e.printStackTrace();
        }
        // Runs whether or not the fetch worked, so the ad state and ourAppsList always come from
        // the database.
        adSettings = dbHelper.getAdConfig();
        adsManager.applySettings(adSettings);
        ourAppsList = dbHelper.getApps();
    }
}
