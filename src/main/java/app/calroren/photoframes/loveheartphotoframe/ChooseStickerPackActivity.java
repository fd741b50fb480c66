/*
 * Lets the user pick a sticker image from packs already saved on the device and fetch more
 * stickers for the chosen pack. Packs come from Global.dbHelper into a horizontal RecyclerView.
 * Picking a pack sets AppConfig.stickerPackage, stickerPackId and stickerTotal plus packDir, and a
 * FileListLoader lists that folder into the GridView's StickerGridAdapter. The add button posts a
 * Volley request for the pack's sticker list, StickerDownloadTask saves missing or near-empty
 * files into packDir, and the grid reloads when any new file arrives. Tapping a grid cell returns
 * that cell's imagePaths entry to the caller, while a bottom banner alternates between AdMob and
 * Facebook through the shared Global.getAdState().bannerState.
 */
package app.calroren.photoframes.loveheartphotoframe;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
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
import com.bumptech.glide.Glide;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mikhaellopez.circularimageview.CircularImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs as a plain Activity, so it is opened for a result and ends through setResult and finish
 * when a sticker is tapped.
 */
public class ChooseStickerPackActivity extends Activity {

    //sticker download
    ArrayList<StickerItem> stickers = null;
    /**
     * Replaced on every loadStickerPacks call. The StickerPackAdapter is built on this same list
     * object, so the two stay in step only until the next reload.
     */
    public static ArrayList<StickerPack> stickerPacks;
    /**
     * Read by itemClickListener using the grid position, so its order must match the order of the
     * grid's cells.
     */
    public static ArrayList<String> imagePaths = new ArrayList<>();
    private RecyclerView recyclerView;
    private GridView gridView;
    Context context;
    /**
     * Side length in pixels of each pack icon, set in loadStickerPacks. For example, a screen
     * width of 1080 gives (int)(1080 / 3.5) = 308.
     */
    int imageSize;
    private StickerPackAdapter packAdapter;
    /**
     * Folder of the selected pack, built as Global.stickerDir + "/." + pack id, so id 12 gives
     * stickerDir/.12. FileListLoader, startFetchingStickers, downloadSticker and
     * StickerDownloadTask all read it, so it must be set before any of them runs.
     */
    public static String packDir;
    ProgressDialog progressDialog;
    /**
     * Counts only the files that exist after a download in the current run.
     * StickerDownloadTask.onPostExecute reads it to choose its message and to decide whether to
     * reload.
     */
    public static int newStickerCount = 0;

    StickerGridAdapter stickerAdapter;
    TextView noPhotoText;
    FloatingActionButton getNewStickersButton;

    NetworkChecker networkChecker = null;
    /**
     * Appended to the placement resource names to form the key passed to dbHelper.getPlacement, so
     * changing it changes which ad placement row is looked up.
     */
    String logTag = "ChooseStickerPackActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sticker_pack);

        // Set before anything else uses it, because the adapters, Toasts, the Volley queue and the
        // dialogs all take this context.
        context = this;
        networkChecker = new NetworkChecker(this);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        gridView = (GridView) findViewById(R.id.gridView);
        noPhotoText = (TextView) findViewById(R.id.txtNoPhoto);
        getNewStickersButton = (FloatingActionButton) findViewById(R.id.getNew_Stickers);
        // Shown at first. FileListLoader and loadStickerPacks hide it again when the pack is
        // complete or when no pack exists.
        getNewStickersButton.show();
        getNewStickersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Any failure while starting the fetch is printed and swallowed, so the button
                    // press simply has no effect.
                    startFetchingStickers();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        findViewById(R.id.btn_sticker_store).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ChooseStickerPackActivity.this, StickerStoreActivity.class);
                // Request code 9 is matched in onActivityResult to reload the packs.
                startActivityForResult(intent, 9);
            }
        });

        LinearLayout llAds = findViewById(R.id.llAds);
        // Runs only when online and ad settings are loaded, because the banner methods read
        // Global.adSettings without a null check.
        if (networkChecker.isConnected() && Global.adSettings != null) {
            showFallbackBannerAd(llAds);
        }

        // Called last because it needs the recycler view, grid, no-photo text and button found
        // above.
        loadStickerPacks();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK return from the store triggers a reload, so packs added there appear in
        // the strip.
        if (requestCode == 9 && resultCode == RESULT_OK) {
            try {
                loadStickerPacks();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Binds each downloaded pack to a round icon. It keeps the pack's name, id and sticker count
     * as view tags so the click handler can read them from the holder.
     */
    public class StickerPackAdapter extends RecyclerView.Adapter<StickerPackAdapter.StickerPackViewHolder> {
        Context context;
        int imageSize;

        private List<StickerPack> packs;

        public StickerPackAdapter(List<StickerPack> models, Context context, int size) {
            this.packs = models;
            this.context = context;
            imageSize = size;
        }

        // Create new views (invoked by the layout manager)
        @Override
        public StickerPackAdapter.StickerPackViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // create a new view
            View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cards_layout_stickerpack, viewGroup, false);

            StickerPackViewHolder vh = new StickerPackViewHolder(itemView);
            return vh;
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(final StickerPackViewHolder holder, final int position) {
            // - get element from your data set at this position
            // - replace the contents of the view with that element
            final TextView txt_StickerName = holder.titleText;
            final TextView txt_StickerId = holder.idText;
            final TextView txt_StickerCount = holder.countText;
            final ImageView imageView = holder.imageView;

            // The three tags carry the pack name, id and sticker count to the click listener
            // below. The count is turned back into an int there through String.valueOf and
            // parseInt.
            txt_StickerName.setText(packs.get(position).getName());
            txt_StickerName.setTag(packs.get(position).getPackName());
            txt_StickerId.setTag(packs.get(position).getId());
            txt_StickerCount.setTag(packs.get(position).getStickerCount());
            //Set image width height as per screen size
            imageView.getLayoutParams().width = imageSize;
            imageView.getLayoutParams().height = imageSize;
            imageView.requestLayout();
            // The icon file is looked up under Global.packIconDirectory by the pack's icon file
            // name, and the app logo is shown while it loads.
            Glide.with(context)
                    .load((Global.packIconDirectory + "/" + packs.get(position).getIconFileName()))
                    .placeholder(R.drawable.logo).into(imageView);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The values are read from the holder's tags at click time. A recycled
                        // holder therefore yields the pack it is bound to now, not the one it held
                        // when the listener was made.
                        String pckName = (String) holder.titleText.getTag();
                        String pckId = String.valueOf(holder.idText.getTag());

                        // A pack without a package name gets no tag, and the click does nothing.
                        if (pckName != null) {
                            AppConfig.stickerPackage = pckName;
                            AppConfig.stickerPackId = pckId;
                            AppConfig.stickerTotal = Integer.parseInt(String.valueOf(holder.countText.getTag()));
                            // Uses the same packDir rule as loadStickerPacks, so downloads and
                            // listings for this pack share one folder.
                            packDir = Global.stickerDir + "/." + AppConfig.stickerPackId;

                            //load sticker from package
                            stickerAdapter = new StickerGridAdapter(ChooseStickerPackActivity.this.context);
                            gridView.setAdapter(stickerAdapter);
                            loaderTask = new FileListLoader(stickerAdapter);
                            loaderTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    } catch (ActivityNotFoundException anfe) {
                        anfe.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // One icon per entry in the list passed to the constructor.
            return packs.size();
        }

        public class StickerPackViewHolder extends RecyclerView.ViewHolder {
            TextView titleText;
            TextView idText;
            TextView countText;
            CircularImageView imageView;

            public StickerPackViewHolder(View v) {
                super(v);
                titleText = (TextView) v.findViewById(R.id.txt_category_name);
                idText = (TextView) v.findViewById(R.id.txt_category_id);
                countText = (TextView) v.findViewById(R.id.txt_sticker_total);
                imageView = (CircularImageView) v.findViewById(R.id.img_frame_type);
            }
        }
    }

    /**
     * Rebuilds the pack strip from the database and selects the first pack by default. It is
     * called from onCreate and again after the store returns.
     */
    void loadStickerPacks() {
        stickerPacks = new ArrayList<StickerPack>();
        //load all downloaded sticker packages
        if (Global.dbHelper != null) {
            stickerPacks = Global.dbHelper.getDownloadedStickerPacks();
        }

        //display no photo message if no category available
        if (stickerPacks == null) {
            stickerPacks = new ArrayList<StickerPack>();
            if (noPhotoText != null) {
                noPhotoText.setVisibility(View.VISIBLE);
            }
        }

        imageSize = (int) (AppConfig.screenWidth / 3.5);
        packAdapter = new StickerPackAdapter(stickerPacks, this, imageSize);

        // Horizontal and not reversed, so the packs scroll left to right in database order.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(packAdapter);

        // The first pack is loaded as if it had been tapped, with the same AppConfig fields and
        // packDir rule the pack click handler uses.
        if (stickerPacks != null && stickerPacks.size() > 0) {
            //display first sticker package by default
            AppConfig.stickerPackage = stickerPacks.get(0).getPackName();
            AppConfig.stickerPackId = String.valueOf(stickerPacks.get(0).getId());
            AppConfig.stickerTotal = stickerPacks.get(0).getStickerCount();
            //load sticker from package
            packDir = Global.stickerDir + "/." + AppConfig.stickerPackId;

            stickerAdapter = new StickerGridAdapter(context);
            gridView.setAdapter(stickerAdapter);
            loaderTask = new FileListLoader(stickerAdapter);
            loaderTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            // The grid click listener is attached only when at least one pack exists.
            gridView.setOnItemClickListener(itemClickListener);
        } else {
            // With no pack selected, packDir is not set, so the fetch button is hidden.
            getNewStickersButton.hide();
        }
    }

    //listener to get sticker path
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            AppConfig.selectedStickerPath = imagePaths.get(position);
            Intent resultIntent = new Intent();
            resultIntent.putExtra("imgPath", AppConfig.selectedStickerPath);
            setResult(Activity.RESULT_OK, resultIntent);
            finish();
        }
    };

    /**
     * Created on the first fetch and reused for later ones while this activity lives.
     */
    RequestQueue requestQueue;

    /**
     * Posts the selected pack name and app package to Global.stickerListUrl. On success with a
     * non-empty result it fills stickers and starts StickerDownloadTask, which later closes the
     * progress dialog. Every other response path closes the dialog itself.
     */
    public void fetchStickerList() {
        try {
            StringRequest postRequest = new StringRequest(Request.Method.POST, Global.stickerListUrl,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // The raw response goes through ResponseParser.setData and getData
                            // before it is parsed as JSON.
                            ResponseParser jsonHttpResponse = new ResponseParser();
                            jsonHttpResponse.setData(response);

                            try {
                                //Prepare sticker pack info from response
                                stickers = new ArrayList<StickerItem>();
                                JSONObject res = new JSONObject(jsonHttpResponse.getData());

                                int success = res.getInt("success");
                                if (success == 1) {
                                    JSONArray arr = res.getJSONArray("result");
                                    // A missing result key makes getJSONArray throw, which lands
                                    // in the JSONException catch below and closes the dialog.
                                    if (arr != null && arr.length() != 0) {
                                        //Create data list from response
                                        for (int i = 0; i < arr.length(); i++) {
                                            JSONObject obj = arr.getJSONObject(i);
                                            StickerItem sticker = new StickerItem();
                                            sticker.setStickerId(obj.getString("sticker_id"));
                                            sticker.setImageName(obj.getString("sticker_image_name"));
                                            sticker.setImagePath(obj.getString("sticker_image_path"));

                                            stickers.add(sticker);
                                        }

                                        // Downloads run on the thread pool, because file and
                                        // network work cannot run on the main thread where this
                                        // callback is delivered.
                                        new StickerDownloadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                    } else if (!isFinishing() && progressDialog != null) {
                                        progressDialog.dismiss();
                                    }
                                } else if (success == 0) {
                                    //close progress bar
                                    if (!isFinishing()) {
                                        if (progressDialog != null) {
                                            progressDialog.dismiss();
                                        }
                                    }

                                    //inform user about server response
                                    String msg = res.getString("msg");
                                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                //close progress bar
                                if (!isFinishing()) {
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }
                                }
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            //Close progress bar
                            if (!isFinishing()) {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                            }
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    // Sent as form fields. sticker_package is read when Volley builds the body, so
                    // it reflects the pack that is selected at that moment.
                    params.put("tot_sticker", "10");
                    params.put("sticker_package", AppConfig.stickerPackage);
                    params.put("app_package", getPackageName());

                    return params;
                }
            };

            // startFetchingStickers checks the connection just before, so this second check
            // matters only if the network drops in between.
            if (networkChecker.isConnected()) {
                if (requestQueue == null) {
                    requestQueue = Volley.newRequestQueue(context);
                }

                requestQueue.add(postRequest);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reloads the current packDir into the current grid adapter after new stickers were saved.
     */
    private void loadStickerFiles() {
        loaderTask = new FileListLoader(stickerAdapter);
        loaderTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    FileListLoader loaderTask;

    /**
     * Lists the files of packDir into a StickerGridAdapter. The folder is read and the visibility
     * updated on the main thread in onPreExecute. The background step sorts the files newest first
     * and hands each path back through progress updates, which add them to the adapter on the main
     * thread.
     */
    public class FileListLoader extends AsyncTask<Void, String, Void> {
        StickerGridAdapter adapter;
        File[] files;
        File directory;

        public FileListLoader(StickerGridAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // files is filled by onPreExecute, which AsyncTask runs on the main thread before this
            // method.
            if (files != null && files.length > 0) {
                // Holds the last index, not the count, which is why the loop below uses <=.
                int size = files.length - 1;

                //sort array by last modified date
                Arrays.sort(files, new Comparator() {
                    @Override
                    public int compare(Object obj1, Object obj2) {
                        if (((File) obj1).lastModified() > ((File) obj2).lastModified()) {
                            return -1;
                        }

                        if (((File) obj1).lastModified() < ((File) obj2).lastModified()) {
                            return 1;
                        }

                        return 0;
                    }
                });

                // Each path is published separately, so the adapter receives them one at a time on
                // the main thread.
                for (int i = 0; i <= size; i++) {
                    do {
                        publishProgress(files[i].getAbsolutePath());
                    } while (isCancelled());
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // One notify after all paths have been added.
            if (adapter != null)
                adapter.notifyDataSetChanged();

            super.onPostExecute(result);
        }

        @Override
        protected void onProgressUpdate(String... values) {
            if (adapter != null)
                adapter.addImage(values[0]);

            super.onProgressUpdate(values);
        }

        @Override
        protected void onPreExecute() {
            // packDir is read now, not at construction, so it must be set before execute is
            // called.
            directory = new File(packDir);
            // The adapter is cleared before listing, so a reload of the same pack does not
            // duplicate entries.
            if (adapter != null)
                adapter.clearImages();
            if (directory != null)
                files = directory.listFiles();
            else
                files = null;

            // A missing folder makes listFiles return null, which shows the no-photo text as an
            // empty folder does.
            if (files == null || files.length == 0) {
                noPhotoText.setVisibility(View.VISIBLE);
            } else {
                noPhotoText.setVisibility(View.GONE);
                // Counts every file in the folder against the pack's sticker total. For example,
                // with a total of 20, 20 files hide the fetch button and 18 files show it.
                if (files.length == AppConfig.stickerTotal) {
                    getNewStickersButton.hide();
                } else {
                    getNewStickersButton.show();
                }
            }

            super.onPreExecute();
        }
    }

    /**
     * Makes sure packDir exists, then shows a blocking dialog and starts the list request.
     * Offline, it only shows a Toast.
     */
    private void startFetchingStickers() {
        try {
            //prepare folder to save stickers
            File folder = new File(packDir);
            if (!folder.isDirectory()) {
                folder.mkdirs();
            }

            //start download
            if (networkChecker.isConnected()) {
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage(getResources().getString(R.string.wait_msg));
                progressDialog.setIndeterminate(true);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                // Not cancelable, so the dialog stays until a callback in fetchStickerList or
                // StickerDownloadTask.onPostExecute dismisses it.
                progressDialog.setCancelable(false);
                progressDialog.show();

                fetchStickerList();
            } else {
                Toast.makeText(context, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * position indexes the stickers list filled by fetchStickerList, and the file is written to
     * packDir under imgName. Errors are printed and swallowed, and the file is removed.
     */
    private void downloadSticker(File sticker, int position, String imgName, int count) {
        try {
            // The empty file is created before the transfer. If the download then fails, it is
            // removed, so the next run fetches it again.
            sticker.createNewFile();

            // The stored path is decoded through Global.decoder, and the resulting bytes become a
            // string path that is appended to serverUrl and imageBasePath.
            String temp = stickers.get(position).getEncodedPath();
            temp = new String(Global.decoder.decode(temp));//decode encoded url path

            // trim removes any surrounding whitespace or line breaks left in the decoded path.
            String urlString = Global.serverUrl + Global.imageBasePath + temp.trim();
            URL url = new URL(urlString);

            URLConnection connection = url.openConnection();
            connection.connect();
            connection.getContentLength();
            // download the file
            // Output stream
            String destination = packDir + "/" + imgName;
            // closing streams, on failure too
            try (InputStream input = new BufferedInputStream(url.openStream(), 8192);
                 OutputStream output = new FileOutputStream(destination)) {
                // Copies the stream in 1024-byte chunks until read returns -1 at the end of the
                // stream.
                byte data[] = new byte[1024];
                int bytesRead;

                while ((bytesRead = input.read(data)) != -1) {
                    output.write(data, 0, bytesRead);
                }

                // flushing output
                output.flush();
            }
        } catch (Exception ex) {
            // Deleting the file here makes the caller's exists check fail, so a failed download is
            // not counted as new.
            sticker.delete();
            ex.printStackTrace();
        }
    }

    /**
     * Runs through the stickers list on a background thread. It downloads only files that are
     * missing or smaller than 1 KB, and reports progress as a percentage. When it finishes, it
     * closes the dialog, reports the count and reloads the grid when anything was added.
     */
    private class StickerDownloadTask extends AsyncTask<Void, Integer, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                if (stickers != null) {
                    // Same packDir as startFetchingStickers, created again here in case it is
                    // gone.
                    File dir = new File(packDir);

                    if (!dir.isDirectory()) {
                        dir.mkdirs();//create sticker directory
                    }

                    // Reset on each run. It is raised after each download whose file is there, as
                    // downloadSticker removes the file of a failed one.
                    newStickerCount = 0;

                    //get total number of images
                    int total = stickers.size();
                    for (int i = 0; i < stickers.size(); i++) {
                        String imgName = stickers.get(i).getImageName();

                        //Download only new stickers, Update already downloaded
                        File sticker = new File(dir, imgName);
                        // Names that resolve outside the pack folder are skipped. For example,
                        // "../x.png" resolves to the parent folder and is never downloaded.
                        if (!isWithinDirectory(dir, sticker)) {
                            continue;
                        }

                        //Check if file is already downloaded or not if not then download else skip
                        if (!sticker.exists()) {
                            downloadSticker(sticker, i, imgName, 0);
                            if (sticker.exists()) newStickerCount++;//Number of new sticker
                        } else {
                            //sticker file exist then check its size
                            long size = (sticker.length()) / 1024;//Length in KB
                            // A size beyond the int range would throw here, and the catch below
                            // would end the whole loop.
                            int s = Integer.parseInt(String.valueOf(size));

                            if (s == 0) {//Download if file size is 0
                                downloadSticker(sticker, i, imgName, 0);
                                if (sticker.exists()) newStickerCount++;//Number of new sticker
                            }
                        }

                        // Integer percentage of the stickers already handled. With 10 stickers
                        // this gives 0, 10, up to 90, so it never reaches 100 inside the loop.
                        // total is never zero here, because the task starts only after a non-empty
                        // result.
                        publishProgress((int) (i * 100 / total));
                    }//end of for loop
                }
            } catch (Exception ex) {
                // Any exception ends the loop early. Files already saved stay, and onPostExecute
                // still runs with the count reached so far.
                ex.printStackTrace();
            }

            return null;
        }

        /**
         * A separator is appended to the base, so a folder /a/b does not match a file under /a/bc.
         * Canonical paths resolve any .. segments before the comparison.
         */
        private boolean isWithinDirectory(File dir, File file) throws IOException {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            try {
                //close progress bar
                if (!isFinishing()) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }

                //notify user about how many new stickers downloaded
                if (newStickerCount > 0) {
                    Toast.makeText(context, newStickerCount + " new stickers added", Toast.LENGTH_SHORT).show();

                    //Reload sticker from package
                    loadStickerFiles();
                } else {
                    Toast.makeText(context, "Selected data not available, try again later", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);

            if (progressDialog != null) {
                // Switches the dialog to a determinate bar on a 0 to 100 scale once real progress
                // arrives.
                progressDialog.setIndeterminate(false);
                progressDialog.setMax(100);

                // For example, 50 shows the recommended message and 90 shows the preparing
                // message. Exactly 40 or 80 keep whatever message was already shown.
                if (values[0] > 40 && values[0] < 80) {
                    progressDialog.setMessage("Getting Recommanded stickers for you..");
                }

                if (values[0] > 80) {
                    progressDialog.setMessage("Preparing stickers...");
                }

                progressDialog.setProgress(values[0]);
            }
        }
    }//end of AsyncTask


    /**
     * Set from the AdMob placement in showBannerAd or showFallbackBannerAd just before a load
     * method reads it.
     */
    String admobBannerId;

    /**
     * Replaces the layout's content with a standard AdMob banner. A failure counts toward the ad
     * limit and goes back to showBannerAd, which picks the network from the current bannerState.
     */
    public void loadAdmobBanner(final LinearLayout layout) {
        layout.removeAllViews();

        admobBannerView = new com.google.android.gms.ads.AdView(this);
        com.google.android.gms.ads.AdSize adSize = com.google.android.gms.ads.AdSize.BANNER;
        admobBannerView.setAdSize(adSize);
        admobBannerView.setAdUnitId(admobBannerId);
        layout.addView(admobBannerView);

        com.google.android.gms.ads.AdRequest.Builder adRequestBuilder = null;

        // Both branches create a plain builder. Test mode also attaches Global.getAdmobExtras
        // through the AdMob adapter.
        if (Global.testMode) {
            adRequestBuilder = new com.google.android.gms.ads.AdRequest.Builder();
            adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, Global.getAdmobExtras());
        } else {
            adRequestBuilder = new com.google.android.gms.ads.AdRequest.Builder();
        }

        //Add test device id
        adRequestBuilder.addTestDevice(getResources().getString(R.string.a_TestDeviceID));
        com.google.android.gms.ads.AdRequest adRequest = adRequestBuilder.build();
        admobBannerView.loadAd(adRequest);
        admobBannerView.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode)//called when ad failed to load
            {
                // Counting each failure bounds the chain of retries at the ad limit.
                adShowCount++;
                showBannerAd(layout);
            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClicked() {

            }
        });
    }

    /**
     * Same flow as loadAdmobBanner but with the SMART_BANNER size. This is the path onCreate
     * reaches first.
     */
    public void loadAdmobLargeBanner(final LinearLayout layout) {
        layout.removeAllViews();

        admobBannerView = new com.google.android.gms.ads.AdView(this);
        admobBannerView.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);

        admobBannerView.setAdUnitId(admobBannerId);
        layout.addView(admobBannerView);

        com.google.android.gms.ads.AdRequest.Builder adRequestBuilder = null;

        if (Global.testMode) {
            adRequestBuilder = new com.google.android.gms.ads.AdRequest.Builder();
            adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, Global.getAdmobExtras());
        } else {
            adRequestBuilder = new com.google.android.gms.ads.AdRequest.Builder();
        }

        //Add test device id
        adRequestBuilder.addTestDevice(getResources().getString(R.string.a_TestDeviceID));
        com.google.android.gms.ads.AdRequest adRequest = adRequestBuilder.build();
        admobBannerView.loadAd(adRequest);
        admobBannerView.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode)//called when ad failed to load
            {
                // Code 3 goes to the regular banner without counting toward the cap. Other codes
                // count and retry through the fallback path. Which network comes next depends on
                // bannerState, which may already have been flipped.
                if (errorCode == com.google.android.gms.ads.AdRequest.ERROR_CODE_NO_FILL) {
                    //Try to show the regular banner
                    showBannerAd(layout);
                } else {
                    adShowCount++;
                    showFallbackBannerAd(layout);
                }
            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClicked() {

            }
        });
    }

    //Admob banner ad
    private com.google.android.gms.ads.AdView admobBannerView = null;

    //Facebook banner ad
    String fbBannerId;
    /**
     * Kept so onDestroy can destroy the current Facebook view.
     */
    private AdView fbBannerView = null;

    /**
     * Failures counted in this activity. When it reaches the ad limit, the next show call resets
     * it to 0 and loads nothing. With a limit of 3, three failures in a row stop the chain, and a
     * later call starts counting again.
     */
    int adShowCount = 0;

    /**
     * bannerState 1 picks AdMob and 2 picks Facebook, each only when that network and its banner
     * are enabled. After starting a load, it flips the shared state to the other network when that
     * network is enabled, so the next call and most failure retries go to the other one. A missing
     * or empty placement loads nothing but still flips the state.
     */
    public void showBannerAd(LinearLayout layout) {
        try {
            if (networkChecker.isConnected()) {
                //Check count of ad request
                if (adShowCount >= Global.adSettings.getAdLimit()) {
                    adShowCount = 0;
                    return;
                }

                //Prepare logic to decide which network ad will get displayed.
                if ((Global.getAdState().bannerState == 1) && Global.adSettings.isAdmobEnabled() && Global.adSettings.isAdmobBannerEnabled()) {
                    // The placement key is the resource name joined with logTag, and an empty
                    // placement id skips the load.
                    Placement adPlacement = Global.dbHelper.getPlacement(getResources().getString(R.string.admob_banner) + logTag);
                    if (adPlacement != null && !adPlacement.getPlacementId().equalsIgnoreCase("")) {
                        admobBannerId = adPlacement.getPlacementId();
                        admobBannerId = admobBannerId.trim();
                        loadAdmobBanner(layout);
                    }

                    // The state lives in Global, so the flip also affects which network the next
                    // screen uses.
                    if (Global.getAdState().bannerState == 1 && Global.adSettings.isFacebookEnabled() && Global.adSettings.isFacebookBannerEnabled()) {
                        Global.getAdState().bannerState = 2;//Switch to Facebook
                    }
                } else if ((Global.getAdState().bannerState == 2) && Global.adSettings.isFacebookEnabled() && Global.adSettings.isFacebookBannerEnabled()) {
                    Placement adPlacement = Global.dbHelper.getPlacement(getResources().getString(R.string.fb_banner) + logTag);
                    if (adPlacement != null && !adPlacement.getPlacementId().equalsIgnoreCase("")) {
                        fbBannerId = adPlacement.getPlacementId();
                        fbBannerId = fbBannerId.trim();
                        loadFacebookBanner(layout);
                    }

                    if (Global.getAdState().bannerState == 2 && Global.adSettings.isAdmobEnabled() && Global.adSettings.isAdmobBannerEnabled()) {
                        Global.getAdState().bannerState = 1;//Switch to AdMob
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Makes the same network choice and keeps the same request cap as showBannerAd, but with the
     * large AdMob banner.
     */
    public void showFallbackBannerAd(LinearLayout layout) {
        try {
            if (networkChecker.isConnected()) {
                //Check count of ad request
                if (adShowCount >= Global.adSettings.getAdLimit()) {
                    // The reset happens together with the early return, so the call that hits the
                    // limit shows nothing and the next call starts from 0.
                    adShowCount = 0;
                    return;
                }

                //Prepare logic to decide which network ad will get displayed.
                if ((Global.getAdState().bannerState == 1) && Global.adSettings.isAdmobEnabled() && Global.adSettings.isAdmobBannerEnabled()) {
                    Placement adPlacement = Global.dbHelper.getPlacement(getResources().getString(R.string.admob_banner) + logTag);
                    if (adPlacement != null && !adPlacement.getPlacementId().equalsIgnoreCase("")) {
                        admobBannerId = adPlacement.getPlacementId();
                        admobBannerId = admobBannerId.trim();
                        // Only this method reaches loadAdmobLargeBanner. Facebook failures return
                        // here, while AdMob failures may go to showBannerAd instead.
                        loadAdmobLargeBanner(layout);
                    }

                    if (Global.getAdState().bannerState == 1 && Global.adSettings.isFacebookEnabled() && Global.adSettings.isFacebookBannerEnabled()) {
                        Global.getAdState().bannerState = 2;//Switch to Facebook
                    }
                } else if ((Global.getAdState().bannerState == 2) && Global.adSettings.isFacebookEnabled() && Global.adSettings.isFacebookBannerEnabled()) {
                    Placement adPlacement = Global.dbHelper.getPlacement(getResources().getString(R.string.fb_banner) + logTag);
                    if (adPlacement != null && !adPlacement.getPlacementId().equalsIgnoreCase("")) {
                        fbBannerId = adPlacement.getPlacementId();
                        fbBannerId = fbBannerId.trim();
                        loadFacebookBanner(layout);
                    }

                    if (Global.getAdState().bannerState == 2 && Global.adSettings.isAdmobEnabled() && Global.adSettings.isAdmobBannerEnabled()) {
                        Global.getAdState().bannerState = 1;//Switch to AdMob
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Replaces the layout's content with a Facebook banner, 90 tall when
     * Global.useLargeFacebookBanner is set and 50 otherwise. An error counts toward the limit and
     * retries through showFallbackBannerAd.
     */
    public void loadFacebookBanner(final LinearLayout layout) {
        layout.removeAllViews();

        if (Global.useLargeFacebookBanner) {
            //Large banner
            fbBannerView = new AdView(this, fbBannerId, AdSize.BANNER_HEIGHT_90);
        } else {
            //Normal banner
            fbBannerView = new AdView(this, fbBannerId, AdSize.BANNER_HEIGHT_50);
        }

        layout.addView(fbBannerView);

        //Load the ad and set listener to load next ad if previous one fails.
        fbBannerView.loadAd();
        fbBannerView.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                adShowCount++;
                showFallbackBannerAd(layout);//Show fallback banner
            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
    }

    @Override
    public void onPause() {
        // Only the AdMob view is paused and resumed with the activity.
        if (admobBannerView != null) {
            admobBannerView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (admobBannerView != null) {
            admobBannerView.resume();
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Both ad views are destroyed before the activity goes away, and the Facebook reference is
        // cleared.
        if (admobBannerView != null) {
            admobBannerView.destroy();
        }
        if (fbBannerView != null) {
            fbBannerView.destroy();
            fbBannerView = null;
        }
        super.onDestroy();
    }
}
