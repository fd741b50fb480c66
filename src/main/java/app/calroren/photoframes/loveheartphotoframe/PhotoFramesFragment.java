/*
 * Shows downloaded frame images in a grid, lets the user pick one, then takes a photo from the
 * camera or gallery and opens PhotoFrameEditorActivity with it. On view creation a FrameScanTask
 * lists the frame directory, sorts it newest first and feeds each path to the ImageGridAdapter on
 * the UI thread. The add button posts a Volley request for the frame list. Its response fills
 * frameList, which FrameDownloadTask walks to fetch missing or tiny files into frameDir, and the
 * grid is rescanned if any new file appeared. The progress dialog, frameList, frameDir,
 * tempPicPath and newFrameCount are shared between these steps, and the static ones are shared by
 * every instance.
 */
package app.calroren.photoframes.loveheartphotoframe;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.ads.NetworkChecker;
import app.ads.ResponseParser;
import app.ads.StringPair;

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
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoFramesFragment extends Fragment {
    /**
     * Set by the two-argument constructor or by onAttach, and used by almost every method for
     * toasts, dialogs, intents and the request queue.
     */
    Context context;
    Activity activity;
    private GridView gridView;
    RequestQueue requestQueue;
    ImageGridAdapter adapter;
    FrameScanTask scanTask;
    TextView emptyText;
    FloatingActionButton addFrameButton;
    /**
     * Static and set in onCreateView. Every scan and download reads it, so onCreateView must run
     * before fetchNewFrames or startScan.
     */
    public static String frameDir;
    public Uri photoUri, galleryUri;
    /**
     * Reset to 0 at the start of each download run. It counts only files that did not exist before
     * the run and still exist after their download.
     */
    public static int newFrameCount;
    ProgressDialog progressDialog;
    public File tempFile = null;
    /**
     * Path of the camera output file. launchCamera sets it, and onActivityResult reads it when
     * request code 1 returns.
     */
    public static String tempPicPath;
    NetworkChecker networkChecker = null;
    /**
     * Null until the first list response arrives. Every response replaces it with a new list, even
     * one that fails to parse.
     */
    ArrayList<StringPair> frameList = null;

    /**
     * Stores the given context and activity. onAttach later overwrites both with the host.
     */
    public PhotoFramesFragment(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    /**
     * Leaves context and activity unset; onAttach fills them before the view is created.
     */
    public PhotoFramesFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // Assumes the host context is an Activity. Any other context throws ClassCastException
        // here.
        this.activity = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_photoframes, container, false);
        // Joins the base frames directory with the category, adding a dot in front, so each
        // category gets its own folder.
        frameDir = Global.appFramesDir + "/." + AppConfig.frameCategory;
        gridView = (GridView) v.findViewById(R.id.gridview_frames);
        emptyText = (TextView) v.findViewById(R.id.txtNoPhoto);
        networkChecker = new NetworkChecker(context);
        // The second argument is half the screen width divided by 1.66 and truncated; the third is
        // half the screen width. With screenWidth 1080 these give 540 / 1.66 ≈ 325.3, so 325 and
        // 540. The integer division runs first, so an odd width such as 1081 also gives 540.
        adapter = new ImageGridAdapter(context, (int) ((double) (AppConfig.screenWidth / 2) / 1.66), AppConfig.screenWidth / 2, ChoosePhotoFramesActivity.pathList);
        gridView.setAdapter(adapter);
        scanTask = new FrameScanTask(adapter);
        // Runs on the shared thread pool, so a scan may overlap other tasks started here.
        scanTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        gridView.setOnItemClickListener(onFrameClickListener);
        addFrameButton = (FloatingActionButton) v.findViewById(R.id.getNew_frame);
        addFrameButton.show();
        addFrameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    fetchNewFrames();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1 is the camera request from launchCamera. The photo was written to tempPicPath
        // through EXTRA_OUTPUT, so the editor gets that path with index 0.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                Intent intent = new Intent(context.getApplicationContext(), PhotoFrameEditorActivity.class);
                intent.putExtra("pic", tempPicPath);
                intent.putExtra("index", 0);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(intent);
            } else {
                Toast.makeText(activity, getResources().getString(R.string.msg_failed_operation), Toast.LENGTH_SHORT).show();
            }
        }
        // Code 2 is the gallery pick. The content URI is turned into a file path through the DATA
        // column and sent with index 1. A null cursor or missing column throws, and the exception
        // is only logged, so no editor opens.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            try {
                galleryUri = data.getData();
                String[] filePath = {MediaStore.Images.Media.DATA};
                String mPicPath;
                try (Cursor c = context.getContentResolver().query(galleryUri, filePath, null, null, null)) {
                    c.moveToFirst();
                    int columnIndex = c.getColumnIndex(filePath[0]);
                    mPicPath = c.getString(columnIndex);
                }
                Intent intent = new Intent(context.getApplicationContext(), PhotoFrameEditorActivity.class);
                intent.putExtra("pic", mPicPath);
                intent.putExtra("index", 1);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Here code 2 is the camera permission request from requestCameraPermission, not the
            // gallery result. If permission is denied, nothing happens.
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    launchCamera();
                }
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public boolean hasCameraPermission() {
        return ContextCompat.checkSelfPermission(activity.getApplicationContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    private void launchCamera() {
        // Every capture reuses the same temp.jpg. An old copy is deleted first; if there is none,
        // the parent directory is created so the camera app can write the file.
        tempPicPath = Global.tempImageDir + "/temp.jpg";
        tempFile = new File(new File(Global.tempImageDir), "temp.jpg");
        if (tempFile.exists()) {
            tempFile.delete();
        } else {
            File file = tempFile.getParentFile();
            file.mkdirs();
        }
        if (tempFile != null) {
            // The authority is the package name plus ".provider". getUriForFile throws
            // IllegalArgumentException unless a FileProvider with that authority covers the temp
            // directory.
            photoUri = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".provider", tempFile);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (photoUri != null) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            // The result comes back to onActivityResult with request code 1. The grant flags let
            // the camera app write to the content URI.
            startActivityForResult(intent, 1);
        }
    }

    private void requestCameraPermission() {
        requestPermissions(new String[]{Manifest.permission.CAMERA}, 2);
    }

    /**
     * Builds a dialog with a camera button and a gallery button. Each button dismisses the dialog
     * before it starts its own flow.
     */
    private void showPhotoChooser() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View root = LayoutInflater.from(activity).inflate(R.layout.choose_photo, null);
        builder.setView(root);
        final AlertDialog alertDialog = builder.create();
        root.findViewById(R.id.btn_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Dialog d = alertDialog;
                if (d != null) {
                    d.dismiss();
                }
                // Without permission, the camera starts later from onRequestPermissionsResult once
                // the request is granted.
                if (hasCameraPermission()) {
                    launchCamera();
                } else {
                    requestCameraPermission();
                }
            }
        });
        root.findViewById(R.id.btn_gallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Picks from external images. The result comes back with request code 2. If no app
                // can handle the intent, the exception is only logged.
                Intent gallery_intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                gallery_intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    if (alertDialog != null) {
                        alertDialog.dismiss();
                    }
                    startActivityForResult(gallery_intent, 2);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
        alertDialog.show();
    }

    private void fetchNewFrames() {
        try {
            // Creates frameDir before the request so the download task has a place to write.
            File direct = new File(frameDir);
            if (!direct.isDirectory()) {
                direct.mkdirs();
            }
            Bundle params = new Bundle();
            params.putString("title", AppConfig.title);
            params.putString("desc", "Id" + AppConfig.frameCategory);
            params.putString("ftype", AppConfig.selectedTab);
            // With no connection only a toast is shown. With one, the dialog is shown first so
            // requestFrameList can dismiss it on every error path.
            if (networkChecker.isConnected()) {
                // The dialog is blocking and non-cancelable. It is dismissed by the error paths and
                // an empty list in requestFrameList and when the download task finishes.
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage("Please wait...");
                progressDialog.setIndeterminate(true);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setCancelable(false);
                progressDialog.show();
                requestFrameList();
            } else {
                Toast.makeText(context, "No Internet Available", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the encoded path from the first field of the list entry, decodes it with
     * Global.decoder, trims it and appends it to the server URL and frames path. Output goes to
     * frameDir/name. From FrameDownloadTask this is the same file as the file argument, so the
     * empty placeholder is overwritten.
     */
    private void downloadFrame(File file, int index, String name, int j) {
        try {
            // The empty file is created before the download starts. If the download fails, the
            // file is removed, so FrameDownloadTask fetches it again on the next run.
            file.createNewFile();
            String path = frameList.get(index).getFirst();
            byte[] data = (Global.decoder).decode(path);
            String thePath = new String(data);
            URL url = new URL(Global.serverUrl + Global.framesPath + (thePath.trim()));
            URLConnection connection = url.openConnection();
            connection.connect();
            connection.getContentLength();
            // download the file
            String outpath = frameDir + "/" + name;
            // Copies the stream 1024 bytes at a time through an 8 KB buffered stream. Both streams
            // are closed even when a read or write throws.
            try (InputStream input = new BufferedInputStream(url.openStream(), 8192);
                 OutputStream output = new FileOutputStream(outpath)) {
                byte[] buffer = new byte[1024];
                int count;
                while ((count = input.read(buffer)) != -1) {
                    output.write(buffer, 0, count);
                }
                output.flush();
            }
        } catch (Exception e) {
            // Deleting on failure makes the caller's exists check fail, so the frame is not
            // counted as new.
            file.delete();
            e.printStackTrace();
        }
    }

    /**
     * Started from the list response. It runs on the thread pool, reads frameList and frameDir,
     * and reports progress as a percentage to the shared dialog.
     */
    private class FrameDownloadTask extends AsyncTask<Void, Integer, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                if (frameList != null) {
                    File direct = new File(frameDir);
                    if (!direct.isDirectory()) {
                        direct.mkdirs();
                    }
                    newFrameCount = 0;
                    // Progress is i * 100 / size. With 10 frames, i = 5 gives 50. The last value
                    // is 90, so the bar never reaches 100 before the dialog is dismissed.
                    int size = frameList.size();
                    for (int i = 0; i < frameList.size(); i++) {
                        String name = frameList.get(i).getSecond();
                        File file = new File(direct, name);
                        // Names that resolve outside frameDir, such as ones with "..", are skipped
                        // without downloading. Only their progress is reported.
                        if (!isInsideDir(direct, file)) {
                            publishProgress((i * 100) / size);
                            continue;
                        }
                        if (!file.exists()) {
                            downloadFrame(file, i, name, 0);
                            // The file exists afterwards only if the download succeeded, since a
                            // failure deletes it.
                            if (file.exists()) newFrameCount++;
                        } else {
                            // Files under 1 KB are downloaded again. For
                            // example, 800 bytes gives 800 / 1024 = 0 and is fetched again, while
                            // 2048 bytes gives 2 and is kept. Such retries do not add to
                            // newFrameCount.
                            long length = file.length();
                            length = length / 1024;
                            String s = String.valueOf(length);
                            int i2 = Integer.parseInt(s);
                            if (i2 == 0) {
                                downloadFrame(file, i, name, 0);
                            }
                        }
                        publishProgress((i * 100) / size);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            if (progressDialog != null) {
                progressDialog.setIndeterminate(false);
                progressDialog.setMax(100);
                // Values of exactly 40 or 80 keep the earlier message. With 10 frames, 50, 60 and
                // 70 show "Checking", 90 shows "Collecting" and 80 changes nothing.
                if (values[0] > 40 && values[0] < 80)
                    progressDialog.setMessage("Checking for new frames..");
                if (values[0] > 80)
                    progressDialog.setMessage("Collecting frames...");
                progressDialog.setProgress(values[0]);
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                // Dismissing is skipped while the activity is finishing.
                if (!activity.isFinishing()) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }
                // Only a run that added files triggers a rescan. A run that only re-fetched small
                // files shows the "not available" toast.
                if (newFrameCount > 0) {
                    Toast.makeText(context, newFrameCount + " New frames added", Toast.LENGTH_SHORT).show();
                    startScan();
                } else {
                    Toast.makeText(context, "Frames not available, try again later", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the prefix test. The separator is
     * appended so a sibling folder does not match: for dir /a/frames, the file /a/frames2/x fails
     * the test against "/a/frames/". The directory itself also fails.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    private void startScan() {
        // A new task is created each time because an AsyncTask can only be executed once.
        scanTask = new FrameScanTask(adapter);
        scanTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    AdapterView.OnItemClickListener onFrameClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            // The position indexes ChoosePhotoFramesActivity.pathList, so that list must
            // have at least as many entries as the grid shows.
            AppConfig.selectedFramePath = ChoosePhotoFramesActivity.pathList.get(position);
            showPhotoChooser();
        }
    };


    /**
     * onPreExecute runs on the UI thread: it clears the adapter, lists frameDir and shows the
     * empty text when there are no files. doInBackground sorts the files and publishes each path.
     * onProgressUpdate adds each path to the adapter, and onPostExecute refreshes the grid once.
     */
    public class FrameScanTask extends AsyncTask<Void, String, Void> {
        File dir;
        File files[];
        ImageGridAdapter adapter;
        public FrameScanTask(ImageGridAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        protected void onPreExecute() {
            dir = new File(frameDir);
            if (adapter != null) adapter.clearPaths();
            // listFiles returns null when the path is not a directory or cannot be read. Both that
            // and an empty folder show the empty text.
            files = (dir != null ? dir.listFiles() : null);
            int visibility = View.GONE;
            if (files == null || (files != null && files.length == 0)) {
                visibility = View.VISIBLE;
            }
            emptyText.setVisibility(visibility);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (files != null && files.length > 0) {
                int length = files.length - 1;
                // newest files first
                Arrays.sort(files, new Comparator() {
                    @Override
                    public int compare(Object lhs, Object rhs) {
                        if (((File) lhs).lastModified() > ((File) rhs).lastModified()) {
                            return -1;
                        } else if (((File) lhs).lastModified() < ((File) rhs).lastModified()) {
                            return 1;
                        } else
                            return 0;
                    }
                });
                for (int i = 0; i <= length; i++) {
                    do {
                        publishProgress(files[i].getAbsolutePath());
                    } while (isCancelled());
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            if (adapter != null)
                adapter.addPath(values[0]);
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (adapter != null)
                adapter.notifyDataSetChanged();
            super.onPostExecute(aVoid);
        }
    }

    /**
     * POSTs form parameters to Global.frameListUrl, and Volley delivers the callbacks on the main
     * thread. If success is 1 and "frames" is not empty, the list is built and FrameDownloadTask
     * starts. An empty array dismisses the dialog. If success is 0, the dialog is dismissed and
     * the server's "msg" is shown.
     */
    public void requestFrameList() {
        try {
            StringRequest stringRequest = new StringRequest(Request.Method.POST, Global.frameListUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    ResponseParser resData = new ResponseParser();
                    resData.setData(response); //Set json response.
                    try {
                        // The list is replaced before parsing, so a parse error leaves frameList
                        // empty instead of keeping the previous one.
                        frameList = new ArrayList<>();
                        JSONObject json = new JSONObject(resData.getData());
                        int success = json.getInt("success");
                        if (success == 1) {
                            JSONArray data = json.getJSONArray("frames");
                            if (!(data == null || data.length() == 0)) {
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject object = data.getJSONObject(i);
                                    StringPair frameItem = new StringPair();
                                    // frame_id is passed to discard. The name goes to the second
                                    // field and the encoded path to the first; downloadFrame and
                                    // the download loop read those fields.
                                    frameItem.discard(object.getString("frame_id")); // Image or frame ID;
                                    frameItem.setSecond(object.getString("frame_name")); // frame name
                                    frameItem.setFirst(object.getString("frame_path")); // frame path
                                    frameList.add(frameItem);
                                }
                                // The dialog stays open; the download task's onPostExecute
                                // dismisses it.
                                new FrameDownloadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            } else if (!activity.isFinishing() && progressDialog != null) {
                                progressDialog.dismiss();
                            }
                        } else if (success == 0) {
                            if (!activity.isFinishing()) {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                            }
                            String mesg = json.getString("msg");
                            Toast.makeText(context, mesg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        if (!activity.isFinishing()) {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                        }
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a network or server error the dialog is dismissed with no message to the
                    // user.
                    if (!activity.isFinishing()) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    // Sent as form fields with the POST, including a fixed total_frame value of
                    // "10".
                    Map<String, String> map = new HashMap<>();
                    map.put("pub_name", getResources().getString(R.string.account_name));
                    map.put("package_name", AppConfig.title);
                    map.put("frame_type", AppConfig.selectedTab);
                    map.put("total_frame", "10");
                    return map;
                }
            };
            // Connectivity is checked again here. The queue is created on the first request and
            // reused after that.
            if (networkChecker.isConnected()) {
                if (requestQueue == null) {
                    requestQueue = Volley.newRequestQueue(context);
                }
                requestQueue.add(stringRequest);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
