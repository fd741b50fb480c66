/*
 * Caches ad settings, apps, ad placements, multi-app entries and sticker packs in five SQLite
 * tables, and reads them back into model objects. Each save method takes a JSON object whose keys
 * match the column names. It first tries an update keyed on the row's id or name and inserts only
 * when no row changed, because the tables declare no keys of their own. Each read method runs one
 * query, copies the cursor rows into new objects, and returns null rather than an empty result
 * when nothing matches. Every public method opens the database itself and closes it before
 * returning, so no connection is kept between calls.
 */
package app.ads;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends SQLiteOpenHelper, so Android calls onCreate when the database file is first made and
 * onUpgrade when the stored version is lower than the one passed to the constructor.
 */
public class AdDatabase extends SQLiteOpenHelper {

    // Table and column names.
    private static final class Config {
        /**
         * Table names used by onCreate, onUpgrade and all queries. A renamed table only appears on
         * an existing install after a version bump runs onUpgrade, since onCreate does not run
         * again on its own.
         */
        static final String TABLE_AD_MASTER = "adv_master";
        static final String TABLE_APP_MASTER = "app_master";
        static final String TABLE_PLACEMENT = "placement_master";
        static final String TABLE_MULTI_APPS = "multi_apps_master";
        static final String TABLE_STICKER_PACKS = "sticker_packs_master";

        /**
         * Columns of the ad settings table. These same strings are the JSON keys that saveAdConfig
         * reads, so a change to a server key means changing the constant and the column together.
         */
        static final String COL_ADS_ID = "ads_id";
        static final String COL_IS_ACTIVE_ADMOB = "active_admob";
        static final String COL_IS_ACTIVE_FB = "active_fb";
        static final String COL_IS_ACTIVE_STARTAPP = "active_startapp";
        static final String COL_IS_ADMOB_APP_ID = "admob_app_id";
        static final String COL_IS_ADMOB_BANNER = "is_admob_banner";
        static final String COL_IS_ADMOB_INTER = "is_admob_inter";
        static final String COL_IS_ADMOB_MREC = "is_admob_mrect";
        static final String COL_IS_ADMOB_NATIVE = "is_admob_native";
        static final String COL_IS_ADMOB_REWARDED = "is_admob_rewarded";
        static final String COL_IS_FB_BANNER = "is_fb_banner";
        static final String COL_IS_FB_INTER = "is_fb_inter";
        static final String COL_IS_FB_MREC = "is_fb_mrect";
        static final String COL_IS_FB_NATIVE = "is_fb_native";
        static final String COL_IS_FB_HR_NATIVE = "is_fb_hr_native";
        static final String COL_STARTAPP_PUB_ID = "startapp_pub_id";
        static final String COL_STARTAPP_APP_ID = "startapp_app_id";
        static final String COL_RETURN_ADS = "return_ads";
        static final String COL_AUTO_INTER = "auto_inter";
        static final String COL_SPLASH_ADS = "splash_ads";
        static final String COL_IS_STARTAPP_BANNER = "is_startapp_banner";
        static final String COL_IS_STARTAPP_INTER = "is_startapp_inter";
        static final String COL_IS_STARTAPP_MREC = "is_startapp_mrect";
        static final String COL_IS_STARTAPP_NATIVE = "is_startapp_native";
        static final String COL_TINY_URL = "tiny_url";
        static final String COL_AUTO_TIME = "auto_time";
        static final String COL_FAILED_REQUEST = "failed_request";
        static final String COL_MY_UPDATE_TIME = "my_update_time";
        static final String COL_IS_ONLINE_FRAMES_AVAILABLE = "is_online_frames_available";

        /**
         * Columns of the app table. getApps reads them by position 0 to 3, not by these names.
         */
        static final String COL_APPS_ID = "apps_id";
        static final String COL_APPS_IMG = "app_image";
        static final String COL_APPS_URL = "app_url";
        static final String COL_APPS_NAME = "app_name";

        /**
         * The placement name is the lookup key for both getPlacement and savePlacement.
         */
        static final String COL_PLACEMENT_NAME = "placement_name";
        static final String COL_PLACEMENT_ID = "placement_id";

        /**
         * Multi-app columns, also used as JSON keys by saveMultiApp. The enable and delete flags
         * drive the filter of every multi-app query.
         */
        static final String COL_MULTI_APP_ID = "multi_apps_id";
        static final String COL_MULTI_APP_NAME = "app_name";
        static final String COL_MULTI_APP_PACKAGE = "app_package";
        static final String COL_MULTI_APP_ICON = "app_icon";
        static final String COL_MULTI_IS_TRENDING = "is_trending";
        static final String COL_MULTI_IS_ENABLE = "is_enable";
        static final String COL_MULTI_IS_DELETE = "is_delete";
        static final String COL_MULTI_TOTAL_FRAME = "total_frame";
        static final String COL_MULTI_TOTAL_BG = "total_bg";

        /**
         * Sticker pack columns. is_downloaded is the only one never read from JSON: it holds local
         * state, set false by saveStickerPack on insert and true by markStickerDownloaded.
         */
        static final String COL_STICKER_PACK_ID = "sticker_app_id";
        static final String COL_STICKER_PACK_NAME = "sticker_app_name";
        static final String COL_STICKER_PACK_PACKAGE = "sticker_package";
        static final String COL_STICKER_PACK_ICON = "sticker_app_icon";
        static final String COL_STICKER_PACK_BANNER = "sticker_app_banner";
        static final String COL_STICKER_PACK_IS_TRENDING = "is_trending";
        static final String COL_STICKER_PACK_IS_ENABLE = "is_enable";
        static final String COL_STICKER_PACK_IS_DELETE = "is_delete";
        static final String COL_STICKER_PACK_IS_FREE = "is_free";
        static final String COL_STICKER_PACK_IS_DOWNLOADED = "is_downloaded";
        static final String COL_STICKER_PACK_TOTAL_STICKER = "total_sticker";
    }


    /**
     * SQLiteOpenHelper compares version 3 with the stored version. Raising it makes the next open
     * call onUpgrade, which drops and recreates every table, so all cached rows are gone until the
     * save methods run again.
     */
    public AdDatabase(Context context) {
        super(context, "calroren_ad_v1.db", null, 3);
    }


    /**
     * Runs on first creation of the file and again from onUpgrade; IF NOT EXISTS keeps it harmless
     * when a table is already there. BOOLEAN columns end up holding 1 or 0, because ContentValues
     * stores Java booleans that way. That is why the queries compare flags with 1 and 0 and the
     * readers test getInt > 0.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        // These local names repeat the Config constants and must stay identical to them. Otherwise
        // the save and read methods address columns that this method never created.
        String COL_ADS_ID = "ads_id";
        String COL_ACTIVE_ADMOB = "active_admob";
        String COL_ACTIVE_FB = "active_fb";
        String COL_ACTIVE_STARTAPP = "active_startapp";

        String COL_ADMOB_APP_ID = "admob_app_id";
        String COL_ADMOB_BANNER = "is_admob_banner";
        String COL_ADMOB_INTER = "is_admob_inter";
        String COL_ADMOB_MREC = "is_admob_mrect";
        String COL_ADMOB_NATIVE = "is_admob_native";
        String COL_ADMOB_REWARDED = "is_admob_rewarded";

        String COL_FB_BANNER = "is_fb_banner";
        String COL_FB_INTER = "is_fb_inter";
        String COL_FB_MREC = "is_fb_mrect";
        String COL_FB_NATIVE = "is_fb_native";
        String COL_FB_HR_NATIVE = "is_fb_hr_native";

        String COL_STARTAPP_PUB_ID = "startapp_pub_id";
        String COL_STARTAPP_APP_ID = "startapp_app_id";

        String COL_RETURN_ADS = "return_ads";
        String COL_AUTO_INTER = "auto_inter";
        String COL_SPLASH_ADS = "splash_ads";

        String COL_STARTAPP_BANNER = "is_startapp_banner";
        String COL_STARTAPP_INTER = "is_startapp_inter";
        String COL_STARTAPP_MREC = "is_startapp_mrect";
        String COL_STARTAPP_NATIVE = "is_startapp_native";

        String COL_TINY_URL = "tiny_url";
        String COL_AUTO_TIME = "auto_time";
        String COL_FAILED_REQUEST = "failed_request";
        String COL_MY_UPDATE_TIME = "my_update_time";

        String COL_ONLINE_FRAME_AVAILABLE = "is_online_frames_available";

        // Column order matters here. ads_id must stay first because getAdConfig parses the id from
        // column 0, while every other ad setting is looked up by name, so is_admob_native and the
        // online-frames flag can sit at the end.
        String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + Config.TABLE_AD_MASTER + "("
                + "  " + COL_ADS_ID + " INTEGER ,"
                + "  " + COL_ACTIVE_ADMOB + " BOOLEAN,"
                + "  " + COL_ACTIVE_FB + " BOOLEAN,"
                + "  " + COL_ACTIVE_STARTAPP + " BOOLEAN,"
                + "  " + COL_ADMOB_APP_ID + " TEXT,"
                + "  " + COL_ADMOB_BANNER + " BOOLEAN , "
                + COL_ADMOB_INTER + " BOOLEAN, "
                + COL_ADMOB_MREC + " BOOLEAN , "
                + COL_ADMOB_REWARDED + " BOOLEAN , "
                + COL_FB_BANNER + " BOOLEAN, "
                + COL_FB_INTER + " BOOLEAN, "
                + COL_FB_MREC + " BOOLEAN, "
                + COL_FB_NATIVE + " BOOLEAN, "
                + COL_FB_HR_NATIVE + " BOOLEAN, "
                + COL_STARTAPP_PUB_ID + " TEXT, "
                + COL_STARTAPP_APP_ID + " TEXT, "
                + COL_RETURN_ADS + " BOOLEAN, "
                + COL_AUTO_INTER + " BOOLEAN, "
                + COL_SPLASH_ADS + " BOOLEAN, "
                + COL_STARTAPP_BANNER + " BOOLEAN, "
                + COL_STARTAPP_INTER + " BOOLEAN, "
                + COL_STARTAPP_MREC + " BOOLEAN, "
                + COL_STARTAPP_NATIVE + " BOOLEAN, "
                + COL_TINY_URL + " TEXT, "
                + COL_AUTO_TIME + " INTEGER, "
                + COL_FAILED_REQUEST + " INTEGER, "
                + COL_MY_UPDATE_TIME + " TEXT, "
                + COL_ADMOB_NATIVE + " BOOLEAN "
                + " ," + COL_ONLINE_FRAME_AVAILABLE + " BOOLEAN "
                + "  )";
        // execSQL runs a single statement, so each table gets its own call.
        db.execSQL(CREATE_TABLE);

//---------------------------APP Table----------------------------------------------------------------
        String COL_APPS_ID = "apps_id";
        String COL_APPS_IMG = "app_image";
        String COL_APPS_URL = "app_url";
        String COL_APPS_NAME = "app_name";


        // getApps reads id, image, url and name at positions 0, 1, 2 and 3, so this column order
        // must not change.
        String CREATE_TABLE_APP = "CREATE TABLE IF NOT EXISTS " + Config.TABLE_APP_MASTER + "("
                + "  " + COL_APPS_ID + " INTEGER ,"
                + "  " + COL_APPS_IMG + " TEXT,"
                + "  " + COL_APPS_URL + " TEXT,"
                + "  " + COL_APPS_NAME + " TEXT"
                + "  )";

        db.execSQL(CREATE_TABLE_APP);

        //---------------------------Placement Table----------------------------------------------------------------
        String COL_PLACEMENT_NAME = "placement_name";
        String COL_PLACEMENT_ID = "placement_id";


        // getPlacement reads the name at position 0 and the id at position 1. The id is TEXT, so
        // it is kept as the exact string from the JSON.
        String CREATE_TABLE_Placement = "CREATE TABLE IF NOT EXISTS " + Config.TABLE_PLACEMENT + "("
                + "  " + COL_PLACEMENT_NAME + " TEXT ,"
                + "  " + COL_PLACEMENT_ID + " TEXT "
                + "  )";

        db.execSQL(CREATE_TABLE_Placement);

        //---------------------------Multi App Config Table----------------------------------------------------------------

        String COL_MULTI_APP_ID = "multi_apps_id";
        String COL_MULTI_APP_NAME = "app_name";
        String COL_MULTI_APP_PACKAGE = "app_package";
        String COL_MULTI_APP_ICON = "app_icon";
        String COL_MULTI_IS_TRENDING = "is_trending";
        String COL_MULTI_IS_ENABLE = "is_enable";
        String COL_MULTI_IS_DELETE = "is_delete";
        String COL_MULTI_TOTAL_FRAME = "total_frame";
        String COL_MULTI_TOTAL_BG = "total_bg";

        // multi_apps_id must stay first, since every multi-app read parses column 0 as the id.
        String CREATE_TABLE_MULTI_APPS = "CREATE TABLE IF NOT EXISTS " + Config.TABLE_MULTI_APPS + "("
                + "  " + COL_MULTI_APP_ID + " INTEGER ,"
                + "  " + COL_MULTI_APP_NAME + " TEXT,"
                + "  " + COL_MULTI_APP_PACKAGE + " TEXT,"
                + "  " + COL_MULTI_APP_ICON + " TEXT, "
                + COL_MULTI_IS_TRENDING + " BOOLEAN, "
                + COL_MULTI_IS_ENABLE + " BOOLEAN, "
                + COL_MULTI_IS_DELETE + " BOOLEAN, "
                + COL_MULTI_TOTAL_FRAME + " INTEGER, "
                + COL_MULTI_TOTAL_BG + " INTEGER "
                + " )";

        db.execSQL(CREATE_TABLE_MULTI_APPS);

        //---------------------------Sticker Pack Config Table----------------------------------------------------------------

        String COL_STICKER_PACK_ID = "sticker_app_id";
        String COL_STICKER_PACK_NAME = "sticker_app_name";
        String COL_STICKER_PACK_PACKAGE = "sticker_package";
        String COL_STICKER_PACK_ICON = "sticker_app_icon";
        String COL_STICKER_PACK_BANNER = "sticker_app_banner";

        String COL_STICKER_PACK_IS_TRENDING = "is_trending";
        String COL_STICKER_PACK_IS_ENABLE = "is_enable";
        String COL_STICKER_PACK_IS_DELETE = "is_delete";
        String COL_STICKER_PACK_IS_FREE = "is_free";
        String COL_STICKER_PACK_IS_DOWNLOADED = "is_downloaded";
        String COL_STICKER_PACK_TOTAL_STICKER = "total_sticker";

        // sticker_app_id must stay first for the same reason. is_downloaded is part of the row but
        // is only ever set locally.
        String CREATE_TABLE_STICKER_PACKS = "CREATE TABLE IF NOT EXISTS " + Config.TABLE_STICKER_PACKS + "("
                + "  " + COL_STICKER_PACK_ID + " INTEGER ,"
                + "  " + COL_STICKER_PACK_NAME + " TEXT,"
                + "  " + COL_STICKER_PACK_PACKAGE + " TEXT,"
                + "  " + COL_STICKER_PACK_ICON + " TEXT,"
                + " " + COL_STICKER_PACK_BANNER + " TEXT, "
                + COL_STICKER_PACK_IS_TRENDING + " BOOLEAN, "
                + COL_STICKER_PACK_IS_ENABLE + " BOOLEAN, "
                + COL_STICKER_PACK_IS_DELETE + " BOOLEAN, "
                + COL_STICKER_PACK_IS_FREE + " BOOLEAN, "
                + COL_STICKER_PACK_IS_DOWNLOADED + " BOOLEAN, "
                + COL_STICKER_PACK_TOTAL_STICKER + " INTEGER "
                + " )";

        db.execSQL(CREATE_TABLE_STICKER_PACKS);



    }

    /**
     * Ignores oldVersion and newVersion: whatever the jump, all five tables are dropped and
     * rebuilt empty. No rows are carried across, so the readers return null until fresh data is
     * saved.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + Config.TABLE_AD_MASTER);
        db.execSQL("DROP TABLE IF EXISTS " + Config.TABLE_APP_MASTER);
        db.execSQL("DROP TABLE IF EXISTS " + Config.TABLE_PLACEMENT);
        db.execSQL("DROP TABLE IF EXISTS " + Config.TABLE_MULTI_APPS);
        db.execSQL("DROP TABLE IF EXISTS " + Config.TABLE_STICKER_PACKS);
        // Must run after the drops, or the later queries would hit missing tables.
        onCreate(db);

    }

    /**
     * Reads the single settings row written by saveAdConfig. Returns null when the table is empty,
     * for example just after install or after onUpgrade. Otherwise the LIMIT 1 query makes the
     * loop body run exactly once. Flags are decoded as getInt > 0, so a stored 1 becomes true and
     * 0 becomes false.
     */
    public AdConfig getAdConfig() {
        AdConfig adConfig = new AdConfig();
        String selectQuery = "SELECT  * FROM " + Config.TABLE_AD_MASTER + " LIMIT 1 ;";
        // A writable handle is opened even though this only reads; both exits below close it
        // again.
        SQLiteDatabase db = this.getWritableDatabase();
        if (db != null) {
            Cursor cursor = db.rawQuery(selectQuery, null);

            //  Move to first row
            if (cursor == null || !cursor.moveToFirst()) {
                if (cursor != null) {
                    cursor.close();
                }
                if (db != null) {
                    db.close();
                }
                return null;
            }
            do {
                // Column 0 is ads_id, which saveAdConfig writes as 1, so the parsed id is 1 for
                // any row saved through it.
                adConfig.setId(Integer.parseInt(cursor.getString(0)));
                adConfig.setActiveAdmob(cursor.getInt(cursor.getColumnIndex(Config.COL_IS_ACTIVE_ADMOB)) > 0);
                adConfig.setActiveFb(cursor.getInt(cursor.getColumnIndex(Config.COL_IS_ACTIVE_FB)) > 0);
                adConfig.setAdmobAppId(cursor.getString(cursor.getColumnIndex(Config.COL_IS_ADMOB_APP_ID)));
                adConfig.setAdmobBanner(cursor.getInt(cursor.getColumnIndex(Config.COL_IS_ADMOB_BANNER)) > 0);
                adConfig.setAdmobInter(cursor.getInt(cursor.getColumnIndex(Config.COL_IS_ADMOB_INTER)) > 0);
                adConfig.setAdmobMrect(cursor.getInt(cursor.getColumnIndex(Config.COL_IS_ADMOB_MREC)) > 0);
                adConfig.setAdmobRewarded(cursor.getInt(cursor.getColumnIndex(Config.COL_IS_ADMOB_REWARDED)) > 0);
                adConfig.setFbBanner(cursor.getInt(cursor.getColumnIndex(Config.COL_IS_FB_BANNER)) > 0);
                adConfig.setFbInter(cursor.getInt(cursor.getColumnIndex(Config.COL_IS_FB_INTER)) > 0);
                adConfig.setFbMrect(cursor.getInt(cursor.getColumnIndex(Config.COL_IS_FB_MREC)) > 0);
                adConfig.setFbNative(cursor.getInt(cursor.getColumnIndex(Config.COL_IS_FB_NATIVE)) > 0);
                adConfig.setFbHrNative(cursor.getInt(cursor.getColumnIndex(Config.COL_IS_FB_HR_NATIVE)) > 0);
                adConfig.setTinyUrl(cursor.getString(cursor.getColumnIndex(Config.COL_TINY_URL)));
                adConfig.setAutoTime(cursor.getInt(cursor.getColumnIndex(Config.COL_AUTO_TIME)));
                adConfig.setFailedRequest(cursor.getInt(cursor.getColumnIndex(Config.COL_FAILED_REQUEST)));
                adConfig.setMyUpdateTime(cursor.getString(cursor.getColumnIndex(Config.COL_MY_UPDATE_TIME)));
                adConfig.setAdmobNative(cursor.getInt(cursor.getColumnIndex(Config.COL_IS_ADMOB_NATIVE)) > 0);
                adConfig.setOnlineFramesAvailable(cursor.getInt(cursor.getColumnIndex(Config.COL_IS_ONLINE_FRAMES_AVAILABLE)) > 0);

            } while (cursor.moveToNext());
            // The cursor is closed before the database it came from, and both before the filled
            // object is returned.
            cursor.close();
            if (db != null) {
                db.close();
            }
        }
        return adConfig;
    }

    /**
     * Looks up one placement by name, passing the name as a bound parameter so quotes in it cannot
     * break the SQL. String.valueOf turns a null name into the text null, which only matches a
     * placement stored under that literal name. Returns null when nothing matches. If several rows
     * shared the name, the loop would leave the last row's values in the result.
     */
    public Placement getPlacement(String placement_name) {
        Placement placement = new Placement();
        String selectQuery = "SELECT  * FROM " + Config.TABLE_PLACEMENT + " WHERE " + Config.COL_PLACEMENT_NAME + " = ? ;";
        SQLiteDatabase db = this.getWritableDatabase();
        if (db != null) {
            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(placement_name)});

            //  Move to first row
            if (cursor == null || !cursor.moveToFirst()) {
                if (cursor != null) {
                    cursor.close();
                }
                if (db != null) {
                    db.close();
                }
                return null;
            }
            do {
                // These positional reads depend on onCreate listing placement_name before
                // placement_id.
                placement.setName(cursor.getString(0));
                placement.setPlacementId(cursor.getString(1));
            } while (cursor.moveToNext());
            cursor.close();
            if (db != null) {
                db.close();
            }
        }


        return placement;
    }

    /**
     * Upserts one sticker pack keyed on sticker_app_id, taking values from JSON keys equal to the
     * column names. is_downloaded is not taken from the JSON, so an update keeps the download
     * state already recorded on the device, and only a new row starts with it false. If a key is
     * missing, the JSONException is printed and the values gathered before it are still written.
     * When the id itself is missing, the update targets id 0.
     */
    public void saveStickerPack(JSONObject obj) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        int stickerPackId = 0;
        try {
            // The id is read first because the update below matches on it.
            stickerPackId = obj.getInt(Config.COL_STICKER_PACK_ID);
            values.put(Config.COL_STICKER_PACK_ID, stickerPackId);
            values.put(Config.COL_STICKER_PACK_NAME, "" + obj.getString(Config.COL_STICKER_PACK_NAME));
            values.put(Config.COL_STICKER_PACK_PACKAGE, "" + obj.getString(Config.COL_STICKER_PACK_PACKAGE));
            values.put(Config.COL_STICKER_PACK_ICON, "" + obj.getString(Config.COL_STICKER_PACK_ICON));
            values.put(Config.COL_STICKER_PACK_BANNER, "" + obj.getString(Config.COL_STICKER_PACK_BANNER));
            // Booleans land in the BOOLEAN columns as 1 or 0, matching the = 1 and = 0 filters in
            // the list queries.
            values.put(Config.COL_STICKER_PACK_IS_TRENDING, obj.getBoolean(Config.COL_STICKER_PACK_IS_TRENDING));
            values.put(Config.COL_STICKER_PACK_IS_ENABLE, obj.getBoolean(Config.COL_STICKER_PACK_IS_ENABLE));
            values.put(Config.COL_STICKER_PACK_IS_DELETE, obj.getBoolean(Config.COL_STICKER_PACK_IS_DELETE));
            values.put(Config.COL_STICKER_PACK_IS_FREE, obj.getBoolean(Config.COL_STICKER_PACK_IS_FREE));
            values.put(Config.COL_STICKER_PACK_TOTAL_STICKER, obj.getInt(Config.COL_STICKER_PACK_TOTAL_STICKER));

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Check if row exists
        int check_rows = db.update(Config.TABLE_STICKER_PACKS, values, Config.COL_STICKER_PACK_ID + "=?", new String[]{String.valueOf(stickerPackId)});

        if (check_rows == 0) {
            // Added only on the insert path, so saving a pack again after it was marked downloaded
            // does not reset its flag.
            values.put(Config.COL_STICKER_PACK_IS_DOWNLOADED, false);
            // No row found, perform insert
            db.insert(Config.TABLE_STICKER_PACKS, null, values);
        }
        if (db != null) {
            db.close();
        }
    }

    /**
     * Upserts one app row keyed on the app_id argument, not on any id inside the JSON. Image, url
     * and name come from JSON keys with the column names. Calling it again with the same app_id
     * overwrites that row in place.
     */
    public void saveApp(JSONObject obj, int app_id) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        try {
            // The key goes into values so that an insert writes it; on update it just rewrites the
            // same id.
            values.put(Config.COL_APPS_ID, app_id);
            values.put(Config.COL_APPS_IMG, obj.getString(Config.COL_APPS_IMG));
            values.put(Config.COL_APPS_URL, obj.getString(Config.COL_APPS_URL));
            values.put(Config.COL_APPS_NAME, obj.getString(Config.COL_APPS_NAME));

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Check if row exists
        int check_rows = db.update(Config.TABLE_APP_MASTER, values, Config.COL_APPS_ID + "=?", new String[]{String.valueOf(app_id)});

        if (check_rows == 0) {
            // No row found, perform insert
            db.insert(Config.TABLE_APP_MASTER, null, values);
        }
        db.close();
    }

    /**
     * Stores the settings as the row with ads_id 1: the first call inserts it and later calls
     * update it, so this method adds at most one row. Every other value comes from the JSON key of
     * the same name.
     */
    public void saveAdConfig(JSONObject obj, String my_update_time) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        try {
            // The fixed key 1 is what the update below matches on and what getAdConfig reads back
            // as the id.
            values.put(Config.COL_ADS_ID, 1);
            values.put(Config.COL_IS_ACTIVE_ADMOB, obj.getBoolean(Config.COL_IS_ACTIVE_ADMOB));
            values.put(Config.COL_IS_ACTIVE_FB, obj.getBoolean(Config.COL_IS_ACTIVE_FB));
            values.put(Config.COL_IS_ACTIVE_STARTAPP, obj.getBoolean(Config.COL_IS_ACTIVE_STARTAPP));
            values.put(Config.COL_IS_ADMOB_APP_ID, obj.getString(Config.COL_IS_ADMOB_APP_ID));
            values.put(Config.COL_IS_ADMOB_BANNER, obj.getBoolean(Config.COL_IS_ADMOB_BANNER));
            values.put(Config.COL_IS_ADMOB_INTER, obj.getBoolean(Config.COL_IS_ADMOB_INTER));
            values.put(Config.COL_IS_ADMOB_MREC, obj.getBoolean(Config.COL_IS_ADMOB_MREC));
            values.put(Config.COL_IS_ADMOB_NATIVE, obj.getBoolean(Config.COL_IS_ADMOB_NATIVE));
            values.put(Config.COL_IS_ADMOB_REWARDED, obj.getBoolean(Config.COL_IS_ADMOB_REWARDED));
            values.put(Config.COL_IS_FB_BANNER, obj.getBoolean(Config.COL_IS_FB_BANNER));
            values.put(Config.COL_IS_FB_INTER, obj.getBoolean(Config.COL_IS_FB_INTER));
            values.put(Config.COL_IS_FB_MREC, obj.getBoolean(Config.COL_IS_FB_MREC));
            values.put(Config.COL_IS_FB_NATIVE, obj.getBoolean(Config.COL_IS_FB_NATIVE));
            values.put(Config.COL_IS_FB_HR_NATIVE, obj.getBoolean(Config.COL_IS_FB_HR_NATIVE));
            values.put(Config.COL_STARTAPP_PUB_ID, obj.getString(Config.COL_STARTAPP_PUB_ID));
            values.put(Config.COL_STARTAPP_APP_ID, obj.getString(Config.COL_STARTAPP_APP_ID));
            values.put(Config.COL_RETURN_ADS, obj.getBoolean(Config.COL_RETURN_ADS));
            values.put(Config.COL_AUTO_INTER, obj.getBoolean(Config.COL_AUTO_INTER));
            values.put(Config.COL_SPLASH_ADS, obj.getBoolean(Config.COL_SPLASH_ADS));
            values.put(Config.COL_IS_STARTAPP_BANNER, obj.getBoolean(Config.COL_IS_STARTAPP_BANNER));
            values.put(Config.COL_IS_STARTAPP_INTER, obj.getBoolean(Config.COL_IS_STARTAPP_INTER));
            values.put(Config.COL_IS_STARTAPP_MREC, obj.getBoolean(Config.COL_IS_STARTAPP_MREC));
            values.put(Config.COL_IS_STARTAPP_NATIVE, obj.getBoolean(Config.COL_IS_STARTAPP_NATIVE));
            values.put(Config.COL_TINY_URL, obj.getString(Config.COL_TINY_URL));
            // auto_time and failed_request go into INTEGER columns, and getAdConfig reads them
            // back with getInt.
            values.put(Config.COL_AUTO_TIME, obj.getInt(Config.COL_AUTO_TIME));
            values.put(Config.COL_FAILED_REQUEST, obj.getInt(Config.COL_FAILED_REQUEST));
            // The only value not read from obj; it comes from the caller and getAdConfig returns
            // it as text.
            values.put(Config.COL_MY_UPDATE_TIME, my_update_time);
            values.put(Config.COL_IS_ONLINE_FRAMES_AVAILABLE, obj.getBoolean(Config.COL_IS_ONLINE_FRAMES_AVAILABLE));

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Check if row exists
        int check_rows = db.update(Config.TABLE_AD_MASTER, values, Config.COL_ADS_ID + "=?", new String[]{String.valueOf(1)});


        if (check_rows == 0) {
            // No row found, perform insert
            db.insert(Config.TABLE_AD_MASTER, null, values);
        }
        db.close();
    }


    /**
     * Returns the multi-app with the given id only if it is enabled and not deleted; a disabled,
     * deleted or unknown id gives null. The id arrives as text and is bound as a parameter. SQLite
     * applies the INTEGER column's numeric affinity to it, so "5" matches a stored 5. All rows
     * write into the same object, so if several matched, the last in name order would win.
     */
    public MultiApp getMultiApp(String multi_app_id) {
        MultiApp multiApp = new MultiApp();
        String selectQuery = "SELECT  * FROM " + Config.TABLE_MULTI_APPS +
                " WHERE " + Config.COL_MULTI_APP_ID + " = ?" +
                " and " + Config.COL_MULTI_IS_ENABLE + " = 1 and " +
                Config.COL_MULTI_IS_DELETE + " = 0 " + " order by " + Config.COL_MULTI_APP_NAME + " COLLATE NOCASE ASC;";
        SQLiteDatabase db = this.getWritableDatabase();
        if (db != null) {

            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(multi_app_id)});

            //  Move to first row
            if (cursor == null || !cursor.moveToFirst()) {
                if (cursor != null) {
                    cursor.close();
                }
                if (db != null) {
                    db.close();
                }
                return null;
            }
            do {
                // Column 0 is multi_apps_id. The enable and delete flags are not copied because
                // the WHERE clause has already fixed them.
                multiApp.setId(Integer.parseInt(cursor.getString(0)));
                multiApp.setAppName(cursor.getString(cursor.getColumnIndex(Config.COL_MULTI_APP_NAME)));
                multiApp.setAppPackage(cursor.getString(cursor.getColumnIndex(Config.COL_MULTI_APP_PACKAGE)));
                multiApp.setAppIcon(cursor.getString(cursor.getColumnIndex(Config.COL_MULTI_APP_ICON)));
                multiApp.setTrending(cursor.getInt(cursor.getColumnIndex(Config.COL_MULTI_IS_TRENDING)) > 0);
                multiApp.setTotalFrame(cursor.getInt(cursor.getColumnIndex(Config.COL_MULTI_TOTAL_FRAME)));
                multiApp.setTotalBg(cursor.getInt(cursor.getColumnIndex(Config.COL_MULTI_TOTAL_BG)));

            } while (cursor.moveToNext());
            cursor.close();
            if (db != null) {
                db.close();
            }
        }
        return multiApp;
    }

    /**
     * Returns at most 14 app rows, in whatever order SQLite yields them since the query has no
     * ORDER BY. An empty table gives null, not an empty list.
     */
    public ArrayList<AppItem> getApps() {
        ArrayList<AppItem> app = new ArrayList<AppItem>();
        String selectQuery = "SELECT  * FROM " + Config.TABLE_APP_MASTER + " LIMIT 14 ;";
        SQLiteDatabase db = this.getWritableDatabase();
        if (db != null) {
            Cursor cursor = db.rawQuery(selectQuery, null);

            //  Move to first row
            if (cursor == null || !cursor.moveToFirst()) {
                if (cursor != null) {
                    cursor.close();
                }
                if (db != null) {
                    db.close();
                }
                return null;
            }
            do {
                AppItem apps = new AppItem();
                // These positional reads follow the column order set in onCreate: id, image, url,
                // name.
                apps.setId(Integer.parseInt(cursor.getString(0)));
                apps.setImage(cursor.getString(1));
                // trim is only called on a non-null image, so a missing value does not throw here.
                if (apps.getImage() != null) {
                    apps.setImage(apps.getImage().trim());
                }
                apps.setUrl(cursor.getString(2));
                apps.setName(cursor.getString(3));

                app.add(apps);

            } while (cursor.moveToNext());
            cursor.close();
            if (db != null) {
                db.close();
            }
        }


        return app;
    }

    /**
     * Upserts one multi-app keyed on the multi_apps_id in the JSON. Every column, including the
     * enable and delete flags, comes from the JSON key of the same name. A failed key read prints
     * the error and still writes what was gathered, with id 0 if the id key itself was missing.
     */
    public void saveMultiApp(JSONObject obj) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        int multiAppId = 0;
        try {

            multiAppId = obj.getInt(Config.COL_MULTI_APP_ID);
            // The id goes into values too, so an insert writes the key column that later lookups
            // filter on.
            values.put(Config.COL_MULTI_APP_ID, multiAppId);
            values.put(Config.COL_MULTI_APP_NAME, "" + obj.getString(Config.COL_MULTI_APP_NAME));
            values.put(Config.COL_MULTI_APP_PACKAGE, "" + obj.getString(Config.COL_MULTI_APP_PACKAGE));
            values.put(Config.COL_MULTI_APP_ICON, "" + obj.getString(Config.COL_MULTI_APP_ICON));
            values.put(Config.COL_MULTI_IS_TRENDING, obj.getBoolean(Config.COL_MULTI_IS_TRENDING));
            values.put(Config.COL_MULTI_IS_ENABLE, obj.getBoolean(Config.COL_MULTI_IS_ENABLE));
            values.put(Config.COL_MULTI_IS_DELETE, obj.getBoolean(Config.COL_MULTI_IS_DELETE));
            values.put(Config.COL_MULTI_TOTAL_FRAME, obj.getInt(Config.COL_MULTI_TOTAL_FRAME));
            values.put(Config.COL_MULTI_TOTAL_BG, obj.getInt(Config.COL_MULTI_TOTAL_BG));

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Check if row exists
        int check_rows = db.update(Config.TABLE_MULTI_APPS, values, Config.COL_MULTI_APP_ID + "=?", new String[]{String.valueOf(multiAppId)});

        if (check_rows == 0) {
            // No row found, perform insert
            db.insert(Config.TABLE_MULTI_APPS, null, values);
        }
        if (db != null) {
            db.close();
        }
    }

    /**
     * Lists enabled, undeleted multi-apps whose trending flag is 0, sorted by name without regard
     * to case. For example, apple comes before Banana, although plain binary order would put
     * Banana first. Returns null when none match.
     */
    public ArrayList<MultiApp> getNonTrendingMultiApps() {
        ArrayList<MultiApp> multiAppList = new ArrayList<MultiApp>();
        String selectQuery = "SELECT  * FROM " + Config.TABLE_MULTI_APPS +
                " WHERE " + Config.COL_MULTI_IS_TRENDING + " = 0" +
                " and " + Config.COL_MULTI_IS_ENABLE + " = 1 and " +
                Config.COL_MULTI_IS_DELETE + " = 0 " + " order by " + Config.COL_MULTI_APP_NAME + " COLLATE NOCASE ASC;";
        SQLiteDatabase db = this.getWritableDatabase();
        if (db != null) {
            // No bound parameters are needed, because the filter values are fixed in the SQL text.
            Cursor cursor = db.rawQuery(selectQuery, null);

            //  Move to first row
            if (cursor == null || !cursor.moveToFirst()) {
                if (cursor != null) {
                    cursor.close();
                }
                if (db != null) {
                    db.close();
                }
                return null;
            }
            do {

                // A new object per row, unlike getMultiApp, so each match becomes its own list
                // entry.
                MultiApp multiApp = new MultiApp();
                multiApp.setId(Integer.parseInt(cursor.getString(0)));
                multiApp.setAppName(cursor.getString(cursor.getColumnIndex(Config.COL_MULTI_APP_NAME)));
                multiApp.setAppPackage(cursor.getString(cursor.getColumnIndex(Config.COL_MULTI_APP_PACKAGE)));
                multiApp.setAppIcon(cursor.getString(cursor.getColumnIndex(Config.COL_MULTI_APP_ICON)));
                multiApp.setTrending(cursor.getInt(cursor.getColumnIndex(Config.COL_MULTI_IS_TRENDING)) > 0);
                multiApp.setTotalFrame(cursor.getInt(cursor.getColumnIndex(Config.COL_MULTI_TOTAL_FRAME)));
                multiApp.setTotalBg(cursor.getInt(cursor.getColumnIndex(Config.COL_MULTI_TOTAL_BG)));


                multiAppList.add(multiApp);

            } while (cursor.moveToNext());
            cursor.close();
            if (db != null) {
                db.close();
            }
        }

        return multiAppList;
    }

    /**
     * Sets is_downloaded to 1 for the pack whose id is given as decimal text; for example, "12"
     * marks pack 12. The pack then appears in getDownloadedStickerPacks as long as it is enabled
     * and not deleted.
     */
    public void markStickerDownloaded(String sticker_app_id) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        int stickerPackId = 0;
        try {
            stickerPackId = Integer.parseInt(sticker_app_id);
            values.put(Config.COL_STICKER_PACK_ID, stickerPackId);
            values.put(Config.COL_STICKER_PACK_IS_DOWNLOADED, true);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only an update runs, unlike the save methods, so an id with no saved row changes
        // nothing.
        db.update(Config.TABLE_STICKER_PACKS, values, Config.COL_STICKER_PACK_ID + "=?", new String[]{String.valueOf(stickerPackId)});
        if (db != null) {
            db.close();
        }
    }


    /**
     * Upserts one placement keyed on its name, so saving the same name again replaces its
     * placement_id instead of adding a second row. The id is stored as text exactly as read.
     */
    public void savePlacement(JSONObject obj) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        String placement_name = "";

        try {
            placement_name = obj.getString(Config.COL_PLACEMENT_NAME);

            values.put(Config.COL_PLACEMENT_NAME, placement_name);
            values.put(Config.COL_PLACEMENT_ID, "" + obj.getString(Config.COL_PLACEMENT_ID));

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Check if row exists
        int check_rows = db.update(Config.TABLE_PLACEMENT, values, Config.COL_PLACEMENT_NAME + "=?", new String[]{String.valueOf(placement_name)});

        if (check_rows == 0) {
            // No row found, perform insert
            db.insert(Config.TABLE_PLACEMENT, null, values);
        }
        db.close();
    }


    /**
     * Lists enabled, undeleted multi-apps with the trending flag 1. Unlike the non-trending list
     * there is no ORDER BY, so the order is whatever SQLite returns. Returns null when none match.
     */
    public ArrayList<MultiApp> getTrendingMultiApps() {
        ArrayList<MultiApp> multiAppList = new ArrayList<MultiApp>();
        String selectQuery = "SELECT  * FROM " + Config.TABLE_MULTI_APPS +
                " WHERE " +
                Config.COL_MULTI_IS_ENABLE + " = 1 and " +
                Config.COL_MULTI_IS_DELETE + " = 0 " +
                " and " + Config.COL_MULTI_IS_TRENDING + " = 1;";
        SQLiteDatabase db = this.getWritableDatabase();
        if (db != null) {
            Cursor cursor = db.rawQuery(selectQuery, null);

            //  Move to first row
            if (cursor == null || !cursor.moveToFirst()) {
                if (cursor != null) {
                    cursor.close();
                }
                if (db != null) {
                    db.close();
                }
                return null;
            }
            do {

                MultiApp multiApp = new MultiApp();
                multiApp.setId(Integer.parseInt(cursor.getString(0)));
                multiApp.setAppName(cursor.getString(cursor.getColumnIndex(Config.COL_MULTI_APP_NAME)));
                multiApp.setAppPackage(cursor.getString(cursor.getColumnIndex(Config.COL_MULTI_APP_PACKAGE)));
                multiApp.setAppIcon(cursor.getString(cursor.getColumnIndex(Config.COL_MULTI_APP_ICON)));
                multiApp.setTrending(cursor.getInt(cursor.getColumnIndex(Config.COL_MULTI_IS_TRENDING)) > 0);
                multiApp.setTotalFrame(cursor.getInt(cursor.getColumnIndex(Config.COL_MULTI_TOTAL_FRAME)));
                multiApp.setTotalBg(cursor.getInt(cursor.getColumnIndex(Config.COL_MULTI_TOTAL_BG)));


                multiAppList.add(multiApp);

            } while (cursor.moveToNext());
            cursor.close();
            if (db != null) {
                db.close();
            }
        }

        return multiAppList;
    }


    /**
     * Lists enabled, undeleted packs with is_free 1, sorted by name ignoring case. The download
     * flag is read too, so callers can tell which free packs are already marked downloaded.
     * Returns null when none match.
     */
    public ArrayList<StickerPack> getFreeStickerPacks() {
        ArrayList<StickerPack> stickerPackArrayList = new ArrayList<StickerPack>();
        String selectQuery = "SELECT  * FROM " + Config.TABLE_STICKER_PACKS +
                " WHERE " +
                Config.COL_STICKER_PACK_IS_FREE + " = 1 and " +
                Config.COL_STICKER_PACK_IS_ENABLE + " = 1 and " +
                Config.COL_STICKER_PACK_IS_DELETE + " = 0 " +
                " order by " + Config.COL_STICKER_PACK_NAME + " COLLATE NOCASE ASC;";
        SQLiteDatabase db = this.getWritableDatabase();
        if (db != null) {
            Cursor cursor = db.rawQuery(selectQuery, null);

            //  Move to first row
            if (cursor == null || !cursor.moveToFirst()) {
                if (cursor != null) {
                    cursor.close();
                }
                if (db != null) {
                    db.close();
                }
                return null;
            }
            do {

                StickerPack stickerPack = new StickerPack();
                // Column 0 is sticker_app_id, the first column in the sticker table's layout.
                stickerPack.setId(Integer.parseInt(cursor.getString(0)));
                stickerPack.setName(cursor.getString(cursor.getColumnIndex(Config.COL_STICKER_PACK_NAME)));
                stickerPack.setPackageName(cursor.getString(cursor.getColumnIndex(Config.COL_STICKER_PACK_PACKAGE)));
                stickerPack.setIcon(cursor.getString(cursor.getColumnIndex(Config.COL_STICKER_PACK_ICON)));
                stickerPack.setBanner(cursor.getString(cursor.getColumnIndex(Config.COL_STICKER_PACK_BANNER)));
                stickerPack.setTrending(cursor.getInt(cursor.getColumnIndex(Config.COL_STICKER_PACK_IS_TRENDING)) > 0);
                stickerPack.setFree(cursor.getInt(cursor.getColumnIndex(Config.COL_STICKER_PACK_IS_FREE)) > 0);
                stickerPack.setDownloaded(cursor.getInt(cursor.getColumnIndex(Config.COL_STICKER_PACK_IS_DOWNLOADED)) > 0);
                stickerPack.setTotalSticker(cursor.getInt(cursor.getColumnIndex(Config.COL_STICKER_PACK_TOTAL_STICKER)));

                stickerPackArrayList.add(stickerPack);

            } while (cursor.moveToNext());
            cursor.close();
            if (db != null) {
                db.close();
            }
        }
        return stickerPackArrayList;
    }

    /**
     * Lists enabled, undeleted packs marked downloaded, sorted by name ignoring case.
     * saveStickerPack inserts packs with the flag false and leaves it untouched on update, so a
     * pack shows up here only after markStickerDownloaded has run for its id. Returns null when
     * none match.
     */
    public ArrayList<StickerPack> getDownloadedStickerPacks() {

        ArrayList<StickerPack> stickerPackArrayList = new ArrayList<StickerPack>();
        String selectQuery = "SELECT  * FROM " + Config.TABLE_STICKER_PACKS +
                " WHERE " +
                Config.COL_STICKER_PACK_IS_DOWNLOADED + " = 1 and " +
                Config.COL_STICKER_PACK_IS_ENABLE + " = 1 and " +
                Config.COL_STICKER_PACK_IS_DELETE + " = 0 " +
                " order by " + Config.COL_STICKER_PACK_NAME + " COLLATE NOCASE ASC;";
        SQLiteDatabase db = this.getWritableDatabase();
        if (db != null) {
            Cursor cursor = db.rawQuery(selectQuery, null);

            //  Move to first row
            if (cursor == null || !cursor.moveToFirst()) {
                if (cursor != null) {
                    cursor.close();
                }
                if (db != null) {
                    db.close();
                }
                return null;
            }
            do {

                StickerPack stickerPack = new StickerPack();
                stickerPack.setId(Integer.parseInt(cursor.getString(0)));
                stickerPack.setName(cursor.getString(cursor.getColumnIndex(Config.COL_STICKER_PACK_NAME)));
                stickerPack.setPackageName(cursor.getString(cursor.getColumnIndex(Config.COL_STICKER_PACK_PACKAGE)));
                stickerPack.setIcon(cursor.getString(cursor.getColumnIndex(Config.COL_STICKER_PACK_ICON)));
                stickerPack.setBanner(cursor.getString(cursor.getColumnIndex(Config.COL_STICKER_PACK_BANNER)));
                stickerPack.setTrending(cursor.getInt(cursor.getColumnIndex(Config.COL_STICKER_PACK_IS_TRENDING)) > 0);
                stickerPack.setFree(cursor.getInt(cursor.getColumnIndex(Config.COL_STICKER_PACK_IS_FREE)) > 0);
                stickerPack.setDownloaded(cursor.getInt(cursor.getColumnIndex(Config.COL_STICKER_PACK_IS_DOWNLOADED)) > 0);
                stickerPack.setTotalSticker(cursor.getInt(cursor.getColumnIndex(Config.COL_STICKER_PACK_TOTAL_STICKER)));

                stickerPackArrayList.add(stickerPack);

            } while (cursor.moveToNext());
            cursor.close();
            if (db != null) {
                db.close();
            }
        }
        return stickerPackArrayList;
    }
}
