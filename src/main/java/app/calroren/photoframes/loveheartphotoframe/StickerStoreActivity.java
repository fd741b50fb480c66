/*
 * Shows a two-column grid of free sticker packs from the local database, and downloads pack
 * artwork and sticker images from a server. It also shows rotating banner ads. In onCreate,
 * fetchStickerPacks posts the app package name and saves each returned pack through
 * Global.dbHelper. PackIconDownloadTask then stores each pack's icon and banner under
 * Global.packIconDirectory, and refreshPacks reloads the grid. Tapping a pack sets the AppConfig
 * pack fields and calls downloadPackIfNeeded, which leads to fetchStickerList, then
 * StickerDownloadTask, then showDownloadedMessage. Both flows share the one progressDialog and the
 * static stickerDirectory and downloadedCount fields. Banner failures move between showNextAd and
 * rotateBannerAd, alternating networks until failedAdCount reaches the configured limit.
 */
package app.calroren.photoframes.loveheartphotoframe;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.NetworkChecker;
import app.ads.Placement;
import app.ads.ResponseParser;
import app.ads.StickerItem;
import app.ads.StickerPack;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.ads.mediation.admob.AdMobAdapter;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Several fields are static, so they outlive a single instance: the pack list, the pending server
 * packs, the click listener, the sticker folder and the download count.
 */
public class StickerStoreActivity extends Activity {

    
    /**
     * Set to this activity in onCreate. Used for toasts, the adapter and the lazily built Volley
     * queue.
     */
    Context context;
    /**
     * Created on the first request that is queued while online. Both fetchStickerPacks and
     * fetchStickerList reuse it.
     */
    RequestQueue requestQueue;
    /**
     * Reassigned, not filled, with the list that Global.dbHelper.getFreeStickerPacks() returns, in
     * initRecyclerView and in refreshPacks.
     */
    public static ArrayList<StickerPack> stickerPacks;
    /**
     * Packs parsed from the latest non-empty pack list response. This is the work list that
     * PackIconDownloadTask walks.
     */
    private static ArrayList<StickerPack> pendingPacks;
    /**
     * Set in initRecyclerView to a CategoryClickListener. Its clicks run handleCategoryClick
     * against this activity's grid.
     */
    public static View.OnClickListener itemClickListener;
    private RecyclerView packsRecyclerView;
    private RecyclerView.Adapter packAdapter;
    /**
     * The folder of the pack currently chosen. downloadPackIfNeeded sets it before any sticker
     * request is made, and both the download task and downloadStickerImage resolve file names
     * against it.
     */
    public static String stickerDirectory;
    /**
     * One dialog is shared by the pack list flow started in onCreate and the sticker flow started
     * by a click. Whichever callback ends the current flow dismisses it.
     */
    ProgressDialog progressDialog;
    /**
     * Screen width divided by 2.2 and truncated. For example, a width of 1080 gives 490.
     */
    int columnWidth;
    /**
     * Trimmed placement id copied from the database just before each Facebook banner is built.
     */
    String fbBannerId;
    /**
     * Trimmed placement id copied from the database just before each AdMob banner is built.
     */
    String admobBannerId;
    /**
     * Written on background threads by doInBackground and read on the UI thread in onPostExecute
     * of the same task.
     */
    public static int downloadedCount;
    /**
     * Created in onCreate. Each network path checks isConnected before showing a dialog or
     * queueing a request.
     */
    NetworkChecker networkChecker = null;
    //suffix of the banner ad lookup keys
    String tag = "StickerStoreActivity";
    /**
     * Rebuilt for each sticker list response. Index i in downloadStickerImage refers to this list,
     * so the list must not change while StickerDownloadTask runs.
     */
    ArrayList<StickerItem> stickerItems = null;
    /**
     * Kept so the lifecycle methods can pause, resume and destroy the AdMob banner.
     */
    private com.google.android.gms.ads.AdView admobAdView = null;
    /**
     * Kept so onDestroy can destroy the Facebook banner.
     */
    private AdView fbAdView = null;
    /**
     * Banner load failures in the current round. Both showNextAd and rotateBannerAd reset it to 0
     * once it reaches the limit.
     */
    int failedAdCount = 0;

    /**
     * Compares canonical paths, which removes "." and ".." segments, so a name that only looks
     * local is caught. The separator is appended so that a sibling folder sharing the prefix is
     * rejected. With base "/d/s" and target "/d/s2/a.png", the base becomes "/d/s/" and there is
     * no match. The folder itself also fails, because "/d/s" does not start with "/d/s/".
     */
    private static boolean isInsideDirectory(File directory, File file) throws IOException {
        String base = directory.getCanonicalPath();
        String target = file.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return target.startsWith(base);
    }

    /**
     * Writes sticker i of stickerItems to stickerDirectory/fileName. Any failure is caught and
     * logged here, so the caller learns the outcome only from the file's length afterwards.
     */
    private void downloadStickerImage(File file, int i, String fileName, int retryCount) {
        boolean inside = false;
        try {
            File baseDirectory = new File(stickerDirectory);
            // Both the File passed in and the path rebuilt from fileName must resolve inside
            // stickerDirectory. A name such as "../x.png" leaves it, and the method returns before
            // creating or writing anything.
            if (!isInsideDirectory(baseDirectory, file)
                    || !isInsideDirectory(baseDirectory, new File(stickerDirectory + "/" + fileName))) {
                return;
            }
            // Set only after both checks pass, so the catch block never deletes a file outside the
            // folder.
            inside = true;
            // The empty file is created before the network call. If the connection or the
            // transfer fails, the file is removed, so the download task fetches it again on the
            // next run.
            file.createNewFile();
            String encodedPath = stickerItems.get(i).getEncodedPath();
            // The stored path is turned into bytes by Global.decoder, read as text in the platform
            // charset and trimmed. It is then appended to the server URL and the image base path.
            byte[] decoded = Global.decoder.decode(encodedPath);
            String path = new String(decoded);
            String urlString = Global.serverUrl + Global.imageBasePath + (path.trim());
            URL url = new URL(urlString);
            // The bytes below are read through url.openStream(), which opens a connection of its
            // own.
            URLConnection conexion = url.openConnection();
            conexion.connect();
            conexion.getContentLength();
            // download the file
            String filePath = stickerDirectory + "/" + fileName;
            // Try-with-resources closes both streams on success and on failure. The loop copies up
            // to 1024 bytes at a time until read returns -1.
            try (InputStream input = new BufferedInputStream(url.openStream(), 8192);
                 OutputStream output = new FileOutputStream(filePath)) {
                byte data[] = new byte[1024];
                int count;
                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);
                }
                output.flush();
            }
        } catch (Exception e) {
            if (inside) file.delete();
            e.printStackTrace();
        }
    }

    /**
     * Same steps as downloadStickerImage, but the target folder is Global.packIconDirectory. The
     * encoded path is passed in as file_url instead of being read from stickerItems.
     */
    private void downloadFile(String file_url, File file, int i, String fileName, int retryCount) {
        boolean inside = false;
        try {
            File baseDirectory = new File(Global.packIconDirectory);
            if (!isInsideDirectory(baseDirectory, file)
                    || !isInsideDirectory(baseDirectory, new File(Global.packIconDirectory + "/" + fileName))) {
                return;
            }
            // As in downloadStickerImage, this flag limits the catch block's delete to files that
            // passed the folder checks.
            inside = true;
            file.createNewFile();
            String encodedPath = file_url;
            byte[] decoded = Global.decoder.decode(encodedPath);
            String path = new String(decoded);
            String urlString = Global.serverUrl + Global.imageBasePath + (path.trim());
            URL url = new URL(urlString);
            URLConnection conexion = url.openConnection();
            conexion.connect();
            conexion.getContentLength();
            // download the file
            String filePath = Global.packIconDirectory + "/" + fileName;
            try (InputStream input = new BufferedInputStream(url.openStream(), 8192);
                 OutputStream output = new FileOutputStream(filePath)) {
                byte data[] = new byte[1024];
                int count;
                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);
                }
                output.flush();
            }
        } catch (Exception e) {
            if (inside) file.delete();
            e.printStackTrace();
        }
    }

    /**
     * Records AppConfig.stickerPackId as downloaded before showing the toast. It must run on the
     * UI thread, and both of its callers do so.
     */
    private void showDownloadedMessage() {
        // Mark new downloaded and show message
        Global.dbHelper.markStickerDownloaded(AppConfig.stickerPackId);
        Toast.makeText(context, "Sticker pack downloaded.", Toast.LENGTH_SHORT).show();
    }

    /**
     * Runs after PackIconDownloadTask, so packs saved by fetchStickerPacks appear in the grid. The
     * adapter is notified only if initRecyclerView has already created it.
     */
    private void refreshPacks() {
        if (stickerPacks != null) {
            stickerPacks.clear();
        } else {
            stickerPacks = new ArrayList<StickerPack>();
        }
        stickerPacks = Global.dbHelper.getFreeStickerPacks();
        if (packAdapter != null) {
            packAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The pack's folder is Global.stickerDir + "/." + stickerPackId, so each pack gets its own
     * dot-prefixed folder. A fetch starts only when that folder holds fewer than 10 ".png" files
     * and the device is online. The 10 matches the "tot_sticker" count sent with the request.
     */
    private void downloadPackIfNeeded() {
        //if we have not enough sticker then download files
        try {
            stickerDirectory = Global.stickerDir + "/."
                    + AppConfig.stickerPackId;
            File stickerFile = new File(stickerDirectory);
            if (!stickerFile.isDirectory()) {
                stickerFile.mkdirs();
            }
            File[] files = null;
            if (stickerFile.exists()) {
                files = stickerFile.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File file, String s) {
                        return s.endsWith(".png");
                    }
                });
            }
            // If the listing fails (files stays null), the else branch runs and the pack is marked
            // downloaded without any fetch. Offline, a pack short of stickers is left unmarked.
            if (files != null && files.length < 10 && networkChecker.isConnected()) {
                // The dialog stays indeterminate until StickerDownloadTask publishes its first
                // progress value. Because it cannot be cancelled, another pack cannot be tapped
                // while a fetch runs.
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getResources().getString(R.string.wait_msg));
                progressDialog.setIndeterminate(true);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setCancelable(false);
                progressDialog.show();
                // fetchStickerList checks connectivity again and queues the request only if still
                // online.
                fetchStickerList();
            } else if (files != null && files.length < 10) {
                Toast.makeText(context, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            } else {
                // Reached when ten or more ".png" files are already in the pack folder, so no
                // request is made.
                showDownloadedMessage();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs in onCreate after the pack list request has been queued. The response arrives later, so
     * the grid first shows the packs the database already holds, and refreshPacks updates it
     * afterwards.
     */
    private void initRecyclerView() {
        stickerPacks = new ArrayList<StickerPack>();
        stickerPacks = Global.dbHelper.getFreeStickerPacks();
        itemClickListener = new CategoryClickListener(this);
        // Example: a screen width of 1000 gives (int) (1000 / 2.2) = 454 for the adapter's column
        // width.
        columnWidth = (int) ((((double) AppConfig.screenWidth) / 2.2));
        packsRecyclerView = (RecyclerView) findViewById(R.id.recycler_view_sticker_packages);
        // Tells RecyclerView that its own size does not depend on the adapter's contents, so
        // content changes do not trigger a new layout of the list itself.
        packsRecyclerView.setHasFixedSize(true);
        packsRecyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getApplicationContext(), 2);
        packsRecyclerView.setLayoutManager(layoutManager);
        // Turns a null result from the database into an empty list. The check on the next line is
        // then always true.
        if (stickerPacks == null) {
            stickerPacks = new ArrayList<StickerPack>();
        }
        if (stickerPacks != null) {
            packAdapter = new StickerPackAdapter(context, columnWidth);
            packsRecyclerView.setAdapter(packAdapter);
        }
    }

    /**
     * Asks the server for the sticker list of AppConfig.stickerPackage. On a non-empty success it
     * fills stickerItems and starts StickerDownloadTask, which owns the dialog from then on.
     * Volley calls both listeners on the main thread, so they may touch the dialog and show
     * toasts.
     */
    public void fetchStickerList() {
        StringRequest strReq;
        try {
            strReq = new StringRequest(Request.Method.POST, Global.stickerListUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    ResponseParser rp = new ResponseParser();
                    rp.setData(response);
                    try {
                        // A new list is made for each response. If parsing throws partway through,
                        // the download task is never started.
                        stickerItems = new ArrayList<StickerItem>();
                        JSONObject jObj = new JSONObject(rp.getData());
                        // getInt throws JSONException if "success" is missing, and the catch block
                        // dismisses the dialog.
                        int isSucc = jObj.getInt("success");
                        if (isSucc == 1) {
                            // In org.json, getJSONArray throws instead of returning null when the
                            // key is absent. An empty array only dismisses the dialog, with no
                            // message.
                            if (jObj.getJSONArray("result") != null && jObj.getJSONArray("result").length() != 0) {
                                for (int j = 0; j < jObj.getJSONArray("result").length(); j++) {
                                    JSONObject obj = jObj.getJSONArray("result").getJSONObject(j);
                                    StickerItem stickerItem = new StickerItem();
                                    // Each entry needs all three keys. One missing key aborts the
                                    // whole response through the JSONException handler.
                                    stickerItem.setStickerId(obj.getString("sticker_id"));
                                    stickerItem.setImageName(obj.getString("sticker_image_name"));
                                    stickerItem.setImagePath(obj.getString("sticker_image_path"));
                                    stickerItems.add(stickerItem);
                                }
                                //download all stickers
                                StickerDownloadTask task = new StickerDownloadTask();
                                // THREAD_POOL_EXECUTOR lets this task run alongside other
                                // AsyncTasks instead of waiting on the default serial executor.
                                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            } else if (!isFinishing() && progressDialog != null) {
                                progressDialog.dismiss();
                            }
                        } else if (isSucc == 0) {
                            if (!isFinishing() && progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            // Reached after the dialog is dismissed. A missing "msg" key throws
                            // into the catch block, which logs it.
                            String message = jObj.getString("msg");
                            Toast.makeText(StickerStoreActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        if (!isFinishing() && progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // Network and HTTP errors only close the dialog. No message is shown.
                    if (!isFinishing() && progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }
            }) {

                @Override
                protected Map<String, String> getParams() {
                    // Volley sends these as the form-encoded POST body. "sticker_package" comes
                    // from the tag the click handler stored in AppConfig.
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("tot_sticker", "10");
                    params.put("sticker_package", AppConfig.stickerPackage);
                    params.put("app_package", getPackageName());
                    return params;
                }

            };
            //add request to queue
            if (networkChecker.isConnected()) {
                if (requestQueue == null)
                    requestQueue = Volley.newRequestQueue(context);
                requestQueue.add(strReq);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Downloads happen on a pool thread. Progress updates and the final toast run on the UI
     * thread.
     */
    private class StickerDownloadTask extends AsyncTask<Void, Integer, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                if (stickerItems != null) {
                    File stickerFile = new File(stickerDirectory);
                    if (!stickerFile.isDirectory()) {
                        stickerFile.mkdirs();
                    }
                    // downloadedCount is static and is also reset by PackIconDownloadTask. Here it
                    // counts every listed item that is on disk after its step, whether it was
                    // already there or newly fetched, so a list whose fetches all fail reports none.
                    downloadedCount = 0;
                    // This is at least 1, because fetchStickerList starts the task only after
                    // parsing a non-empty result, so the division below cannot be by zero.
                    int total = stickerItems.size();
                    for (int i = 0; i < stickerItems.size(); i++) {
                        String fileName = stickerItems.get(i).getImageName();
                        // The file name comes from the server. downloadStickerImage rejects it if
                        // it resolves outside stickerDirectory.
                        File stickerImage = new File(stickerFile, fileName);
                        if (!stickerImage.exists()) {
                            downloadStickerImage(stickerImage, i, fileName, 0);
                        } else {
                            // length / 1024 is 0 for files under 1024 bytes, which are fetched
                            // again. For example, 800 bytes gives 0 and is refetched, while 2048
                            // bytes gives 2 and is kept.
                            if (Integer.parseInt(String.valueOf(stickerImage.length() / 1024)) == 0) {
                                downloadStickerImage(stickerImage, i, fileName, 0);
                            }
                        }
                        if (stickerImage.length() > 0) downloadedCount++;
                        // Uses i before the increment, so the last value is (n - 1) * 100 / n.
                        // With 10 items the values are 0, 10, and so on up to 90, never 100.
                        publishProgress(i * 100 / total);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                if (!isFinishing() && progressDialog != null) {
                    progressDialog.dismiss();
                }
                // Any single sticker on disk is enough to mark the whole pack downloaded.
                if (downloadedCount > 0) {
                    showDownloadedMessage();
                } else {
                    Toast.makeText(StickerStoreActivity.this, "Selected pack not available, try again later", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            if (progressDialog != null) {
                progressDialog.setIndeterminate(false);
                progressDialog.setMax(100);
                if (values[0] > 40 && values[0] < 80) {
                    progressDialog.setMessage("Adding new sticker pack..");
                }
                if (values[0] > 80) {
                    progressDialog.setMessage("Stickers pack almost ready to use...");
                }
                progressDialog.setProgress(values[0]);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Fetches each pending pack's icon and then its banner into Global.packIconDirectory, with the
     * same under-1-KB refetch rule as StickerDownloadTask.
     */
    private class PackIconDownloadTask extends AsyncTask<Void, Integer, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                if (pendingPacks != null) {
                    File stickerFile = new File(Global.packIconDirectory);
                    if (!stickerFile.isDirectory()) {
                        stickerFile.mkdirs();
                    }
                    // Here downloadedCount counts files that were missing before the attempt,
                    // whether or not the fetch then succeeds. Existing small files are fetched
                    // again without being counted.
                    downloadedCount = 0;
                    // This is at least 1, because fetchStickerPacks replaces pendingPacks and
                    // starts the task only for a non-empty result.
                    int total = pendingPacks.size();
                    for (int i = 0; i < pendingPacks.size(); i++) {
                        String fileName = pendingPacks.get(i).getIconFileName();
                        String file_url = pendingPacks.get(i).getIconUrl();
                        File stickerImage = new File(stickerFile, fileName);
                        if (!stickerImage.exists()) {
                            downloadedCount++;
                            downloadFile(file_url, stickerImage, i, fileName, 0);
                        } else {
                            if (Integer.parseInt(String.valueOf(stickerImage.length() / 1024)) == 0) {
                                downloadFile(file_url, stickerImage, i, fileName, 0);
                            }
                        }
                        String bannerName = pendingPacks.get(i)
                                .getBannerFileName();
                        String bannerUrl = pendingPacks.get(i)
                                .getBannerUrl();
                        File bannerImage = new File(stickerFile, bannerName);
                        if (!bannerImage.exists()) {
                            downloadedCount++;
                            downloadFile(bannerUrl, bannerImage, i, bannerName, 0);
                        } else {
                            if (Integer.parseInt(String.valueOf(bannerImage
                                    .length() / 1024)) == 0) {
                                downloadFile(bannerUrl, bannerImage, i, bannerName, 0);
                            }
                        }
                        // One step per pack, counting its icon and banner together.
                        publishProgress(i * 100 / total);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                if (!isFinishing() && progressDialog != null) {
                    progressDialog.dismiss();
                }
                // Reloads the grid from the database, which fetchStickerPacks has already updated.
                refreshPacks();
                if (downloadedCount <= 0 && stickerPacks == null) {
                    Toast.makeText(context, "New sticker pack not available, try again later", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            if (progressDialog != null) {
                progressDialog.setIndeterminate(false);
                progressDialog.setMax(100);
                if (values[0] > 40 && values[0] < 80) {
                    progressDialog.setMessage("Checking for new Sticker Packs..");
                }
                if (values[0] > 80) {
                    progressDialog.setMessage("Collecting Sticker Packs...");
                }
                progressDialog.setProgress(values[0]);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * The constructor's argument is not kept. The listener uses the enclosing activity's grid and
     * methods.
     */
    private class CategoryClickListener implements View.OnClickListener {

        private CategoryClickListener(Context context) {
        }

        private void handleCategoryClick(View view) {
            // The clicked view must be a direct child of packsRecyclerView for its adapter
            // position to be found.
            int position = packsRecyclerView.getChildAdapterPosition(view);
            RecyclerView.ViewHolder viewHolder = packsRecyclerView.findViewHolderForAdapterPosition(position);
            TextView txt_category_name = (TextView) viewHolder.itemView.findViewById(R.id.txt_category_name);
            TextView txt_category_id = (TextView) viewHolder.itemView.findViewById(R.id.txt_category_id);
            // The adapter's tags carry the data here. The name view's tag must be a String, and a
            // null tag makes the click do nothing.
            String category = (String) txt_category_name.getTag();
            // String.valueOf turns a null tag into the text "null", which would then become part
            // of the pack folder name.
            String sticker_id = String.valueOf(txt_category_id.getTag());
            if (category != null) {
                AppConfig.stickerPackage = category;
                AppConfig.stickerPackId = sticker_id;
                AppConfig.stickerPackName = txt_category_name.getText().toString();
                // Runs after the three AppConfig fields are set, because it builds the folder from
                // stickerPackId and the request from stickerPackage.
                downloadPackIfNeeded();
            }
        }

        @Override
        public void onClick(View v) {
            handleCategoryClick(v);
        }
    }

    /**
     * Lists packs for pack_name, which onCreate sets to this app's package. It saves each pack to
     * the database as it is parsed, then starts PackIconDownloadTask for their artwork.
     */
    public void fetchStickerPacks(final String pack_name) {
        StringRequest strReq;
        try {
            strReq = new StringRequest(Request.Method.POST, Global.stickerPackListUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    ResponseParser rp = new ResponseParser();
                    rp.setData(response);
                    try {
                        JSONObject jObj = new JSONObject(rp.getData());
                        int isSucc = jObj.getInt("success");
                        if (isSucc == 1) {
                            if (jObj.getJSONArray("result") != null && jObj.getJSONArray("result").length() != 0) {
                                // Replaced only for a non-empty result. Otherwise the previous
                                // list, if any, stays in place.
                                pendingPacks = new ArrayList<StickerPack>();
                                for (int j = 0; j < jObj.getJSONArray("result").length(); j++) {
                                    JSONObject obj = jObj.getJSONArray("result").getJSONObject(j);
                                    StickerPack stickerPack = new StickerPack();
                                    stickerPack.setIconPath(obj.getString("sticker_icon_path"));
                                    stickerPack.setIcon(obj.getString("sticker_app_icon"));
                                    stickerPack.setBanner(obj.getString("sticker_app_banner"));
                                    stickerPack.setBannerPath(obj.getString("sticker_banner_path"));
                                    pendingPacks.add(stickerPack);
                                    // Saved one at a time, so a missing key later in the array
                                    // leaves the earlier packs stored while the icon task is not
                                    // started.
                                    Global.dbHelper.saveStickerPack(obj);
                                }
                                //download pack icons
                                PackIconDownloadTask task = new PackIconDownloadTask();
                                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            } else if (!isFinishing() && progressDialog != null) {
                                progressDialog.dismiss();
                            }
                        } else if (isSucc == 0) {
                            if (!isFinishing() && progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            String message = jObj.getString("msg");
                            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        if (!isFinishing() && progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        e.printStackTrace();
                    } catch (Exception ex) {
                        if (!isFinishing() && progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        ex.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    if (!isFinishing() && progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }
            }) {

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    // The only form field sent. The server selects packs by this package name.
                    params.put("app_package", pack_name);
                    return params;
                }

            };
            //add request to queue
            if (networkChecker.isConnected()) {
                if (requestQueue == null)
                    requestQueue = Volley.newRequestQueue(context);
                requestQueue.add(strReq);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces whatever the layout holds with a standard-size AdMob banner. In test mode the
     * request also carries Global.getAdmobExtras() for AdMobAdapter.
     */
    public void showAdMobBanner(final LinearLayout adLayout) {
        adLayout.removeAllViews();
        admobAdView = new com.google.android.gms.ads.AdView(this);
        com.google.android.gms.ads.AdSize adSize = com.google.android.gms.ads.AdSize.BANNER;
        admobAdView.setAdSize(adSize);
        admobAdView.setAdUnitId(admobBannerId);
        adLayout.addView(admobAdView);
        com.google.android.gms.ads.AdRequest.Builder builder;
        if (Global.testMode) {
            builder = new com.google.android.gms.ads.AdRequest.Builder();
            builder.addNetworkExtrasBundle(AdMobAdapter.class, Global.getAdmobExtras());
        } else {
            builder = new com.google.android.gms.ads.AdRequest.Builder();
        }
        // Added in both modes, with the id read from resources.
        builder.addTestDevice(getResources().getString(R.string.a_TestDeviceID));
        com.google.android.gms.ads.AdRequest adRequest = builder.build();
        admobAdView.loadAd(adRequest);

        admobAdView.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Every load error counts toward the cap, and showNextAd then tries the next
                // network.
                failedAdCount++;
                showNextAd(adLayout);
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
        });
    }

    /**
     * Smart-size variant used by rotateBannerAd. Its failure handling, explained at the error
     * callback, routes through both rotation methods.
     */
    public void showAdMobBannerWithRetry(final LinearLayout adLayout) {
        adLayout.removeAllViews();
        admobAdView = new com.google.android.gms.ads.AdView(this);
        com.google.android.gms.ads.AdSize adSize = com.google.android.gms.ads.AdSize.SMART_BANNER;
        admobAdView.setAdSize(adSize);
        admobAdView.setAdUnitId(admobBannerId);
        adLayout.addView(admobAdView);
        com.google.android.gms.ads.AdRequest.Builder builder;
        if (Global.testMode) {
            builder = new com.google.android.gms.ads.AdRequest.Builder();
            builder.addNetworkExtrasBundle(AdMobAdapter.class, Global.getAdmobExtras());
        } else {
            builder = new com.google.android.gms.ads.AdRequest.Builder();
        }
        builder.addTestDevice(getResources().getString(R.string.a_TestDeviceID));
        com.google.android.gms.ads.AdRequest adRequest = builder.build();
        admobAdView.loadAd(adRequest);
        admobAdView.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code 3 goes to showNextAd without counting a failure. Any other code counts a
                // failure and goes to rotateBannerAd; both check the cap.
                if (errorCode == com.google.android.gms.ads.AdRequest.ERROR_CODE_NO_FILL) {
                    showNextAd(adLayout);
                } else {
                    failedAdCount++;
                    rotateBannerAd(adLayout);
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
        });
    }

    /**
     * The height is 90 when Global.useLargeFacebookBanner is set, otherwise 50. Errors count a
     * failure and go to rotateBannerAd, which stops at the cap.
     */
    public void showFacebookBanner(final LinearLayout adLayout) {
        adLayout.removeAllViews();
        if (Global.useLargeFacebookBanner) {
            // fbBannerId must already hold the trimmed placement id, which both rotation methods
            // set just before this call.
            fbAdView = new AdView(this, fbBannerId, AdSize.BANNER_HEIGHT_90);
        } else {
            fbAdView = new AdView(this, fbBannerId, AdSize.BANNER_HEIGHT_50);
        }
        adLayout.addView(fbAdView);
        fbAdView.loadAd();
        fbAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                // Ad loaded callback
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }

            @Override
            public void onError(Ad ad, AdError error) {
                // Counts toward the same cap as the AdMob failures, so the alternation between
                // networks stops after getAdLimit() failures in total.
                failedAdCount++;
                rotateBannerAd(adLayout);
            }
        });
    }

    /**
     * Shows one banner from the network in Global.getAdState().bannerState, where 1 is AdMob
     * and 2 is Facebook. Afterwards it switches to the other network only if that one is enabled
     * for banners; otherwise the same network is tried next time. Once failedAdCount reaches
     * getAdLimit(), the count is reset to 0 and nothing is shown, so the next call starts a
     * new round.
     */
    public void showNextAd(final LinearLayout adLayout) {
        try {
            if (networkChecker.isConnected()) {
                // Example with a limit of 3: counts 0, 1 and 2 allow another banner. At 3 the
                // count is reset and nothing is shown.
                if (failedAdCount < Global.adSettings
                        .getAdLimit()) {
                    // 1 = AdMob, 2 = Facebook; switch to the other network afterwards
                    if (Global.getAdState().bannerState == 1
                            && Global.adSettings.isAdmobEnabled()
                            && Global.adSettings.isAdmobBannerEnabled()) {
                        Placement adPlacement = Global.dbHelper.getPlacement(
                                getResources().getString(
                                        R.string.admob_banner)
                                        + tag);
                        // With no placement or an empty id, no banner is built, but the state
                        // below is still switched.
                        if (adPlacement != null && !adPlacement.getPlacementId().equalsIgnoreCase(
                                "")) {
                            admobBannerId = adPlacement
                                    .getPlacementId();
                            admobBannerId = admobBannerId.trim();
                            showAdMobBanner(adLayout);
                        }
                        // Keeps the value 1 when Facebook banners are disabled, so AdMob is tried
                        // again next time.
                        Global.getAdState().bannerState =
                                (Global.getAdState().bannerState == 1
                                        && Global.adSettings
                                        .isFacebookEnabled()
                                        && Global.adSettings.isFacebookBannerEnabled()) ? 2
                                        : Global.getAdState().bannerState;
                    } else if (Global.getAdState().bannerState == 2
                            && Global.adSettings.isFacebookEnabled()
                            && Global.adSettings.isFacebookBannerEnabled()) {
                        Placement adPlacement = Global.dbHelper.getPlacement(getResources().getString(R.string.fb_banner) + tag);
                        if (adPlacement != null && !adPlacement.getPlacementId().equalsIgnoreCase("")) {
                            fbBannerId = adPlacement.getPlacementId();
                            fbBannerId = fbBannerId
                                    .trim();
                            showFacebookBanner(adLayout);
                        }
                        // Keeps the value 2 when AdMob banners are disabled.
                        Global.getAdState().bannerState =
                                (Global.getAdState().bannerState == 2
                                        && Global.adSettings
                                        .isAdmobEnabled() && Global.adSettings.isAdmobBannerEnabled()) ? 1
                                        : Global.getAdState().bannerState;
                    }

                } else {
                    failedAdCount = 0;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same alternation and failedAdCount cap as showNextAd, but with the retrying AdMob
     * variant.
     */
    public void rotateBannerAd(final LinearLayout adLayout) {
        try {
            if (networkChecker.isConnected()) {
                // The cap is checked before any attempt. The reset lets a later call start a fresh
                // round.
                if (failedAdCount >= Global.adSettings.getAdLimit()) {
                    failedAdCount = 0;
                    return;
                }
                if (Global.getAdState().bannerState == 1
                        && Global.adSettings.isAdmobEnabled()
                        && Global.adSettings.isAdmobBannerEnabled()) {
                    Placement adPlacement = Global.dbHelper.getPlacement(
                            getResources().getString(
                                    R.string.admob_banner)
                                    + tag);
                    if (adPlacement != null && !adPlacement.getPlacementId().equalsIgnoreCase("")) {
                        admobBannerId = adPlacement.getPlacementId();
                        admobBannerId = admobBannerId
                                .trim();
                        showAdMobBannerWithRetry(adLayout);
                    }
                    // Same switch as in showNextAd. A state other than 1 or 2, or a disabled
                    // network, leaves both the layout and the state unchanged.
                    Global.getAdState().bannerState = (Global.getAdState().bannerState == 1
                                    && Global.adSettings
                                    .isFacebookEnabled()
                                    && Global.adSettings.isFacebookBannerEnabled()) ? 2
                                    : Global.getAdState().bannerState;
                } else if (Global.getAdState().bannerState == 2
                        &&
                        Global.adSettings.isFacebookEnabled()
                        &&
                        Global.adSettings.isFacebookBannerEnabled()) {
                    Placement adPlacement = Global.dbHelper.getPlacement(getResources().getString(R.string.fb_banner) + tag);
                    if (adPlacement != null && !adPlacement.getPlacementId().equalsIgnoreCase("")) {
                        fbBannerId = adPlacement.getPlacementId();
                        fbBannerId = fbBannerId
                                .trim();
                        showFacebookBanner(adLayout);
                    }
                    Global.getAdState().bannerState = (Global.getAdState().bannerState == 2
                                    && Global.adSettings
                                    .isAdmobEnabled() && Global.adSettings.isAdmobBannerEnabled()) ? 1
                                    : Global.getAdState().bannerState;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK, new Intent());
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_sticker_store);
            context = StickerStoreActivity.this;
            networkChecker = new NetworkChecker(
                    StickerStoreActivity.this);
            if (networkChecker.isConnected()) {
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage(getResources().getString(R.string.wait_msg));
                progressDialog.setIndeterminate(true);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setCancelable(false);
                progressDialog.show();
                fetchStickerPacks(getPackageName());
            } else {
                Toast.makeText(context, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }
            initRecyclerView();
            LinearLayout adLayout = (LinearLayout) findViewById(R.id.llAds);
            // rotateBannerAd reads Global.adSettings, so the null check keeps the first banner
            // from being requested without settings.
            if (stickerPacks != null && stickerPacks.size() > 0 && networkChecker.isConnected() && Global.adSettings != null) {
                //show ad banner
                rotateBannerAd(adLayout);
            }
            findViewById(R.id.llBack).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent returnIntent = new Intent();
                    setResult(RESULT_OK, returnIntent);
                    finish();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        if (admobAdView != null)
            admobAdView.destroy();
        if (fbAdView != null) {
            fbAdView.destroy();
            fbAdView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (admobAdView != null)
            admobAdView.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        if (admobAdView != null)
            admobAdView.resume();
        super.onResume();
    }
}
