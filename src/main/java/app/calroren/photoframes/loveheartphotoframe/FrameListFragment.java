/*
 * Shows the frame images stored in a hidden per-category folder as a two-column grid, and
 * downloads more from a server when the add button is tapped. onCreateView sets the static bgPath
 * and starts ScanFramesTask. That task lists the folder, sorts newest first, and hands each path
 * to the adapter through progress updates, which run on the UI thread. The add button checks
 * connectivity, shows a progress dialog and posts a Volley request in loadFrameList. A success
 * response fills frames and starts DownloadFramesTask, which fetches missing or under-1 KB files
 * into bgPath, counts new ones in newFrameCount, dismisses the dialog and rescans. Tapping a cell
 * stores the matching name from ChoosePhotoFramesActivity.nameList and opens
 * PhotoBgEditorActivity.
 */
package app.calroren.photoframes.loveheartphotoframe;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.ads.NetworkChecker;
import app.ads.ResponseParser;
import app.ads.StringPair;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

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

public class FrameListFragment extends Fragment {
    Context context;
    Activity activity;
    private GridView gridView;
    TextView emptyText;
    FloatingActionButton addButton;
    /**
     * Static, so the most recently created view decides the folder that every task and download
     * uses, across all instances.
     */
    public static String bgPath;
    /**
     * Created in onCreateView, so the view must exist before checkAndDownload or loadFrameList
     * runs.
     */
    NetworkChecker network = null;

    ImageGridAdapter adapter;

    ScanFramesTask scanTask;

     /**
      * Null until the first server response, then replaced by a new list on each response. Each
      * entry holds an encoded remote path in first and a file name in second, and
      * DownloadFramesTask indexes it by position.
      */
     ArrayList<StringPair> frames = null;
     /**
      * Static counter, reset to 0 at the start of each download run and read in its onPostExecute.
      */
     public static int newFrameCount;
    /**
     * Created on the first request and reused for later ones.
     */
    RequestQueue requestQueue;
     /**
      * A new dialog is made on each add-button tap. It is dismissed on the error, empty-list,
      * success==0 and JSON-error paths, or by DownloadFramesTask when downloading ends.
      */
     ProgressDialog progressDialog;


    /**
     * onAttach overwrites both fields with the attaching context, so these values matter only
     * before attachment.
     */
    public FrameListFragment(Context context, Activity activity) {
        this.context = context;
        this.activity=activity;

    }

    /**
     * Needed so the framework can recreate the fragment; context and activity then come from
     * onAttach.
     */
    public FrameListFragment() {
    }

    /**
     * The cast requires the host context to be an Activity, or attaching throws
     * ClassCastException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        this.activity = (Activity) context;
    }


    /**
     * Split across threads: onPreExecute lists the folder and clears the adapter on the UI thread,
     * doInBackground sorts and publishes each path, onProgressUpdate adds each path on the UI
     * thread, and onPostExecute refreshes the grid once at the end.
     */
    public class ScanFramesTask extends AsyncTask<Void, String, Void> {

        File framesDir;
        /**
         * Filled in onPreExecute and read in doInBackground, which runs after it.
         */
        File[] frameFiles;
        ImageGridAdapter adapter;

        public ScanFramesTask(ImageGridAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        protected Void doInBackground(Void... params) {

            // listFiles returns null when bgPath is not a directory or cannot be read, and an
            // empty folder gives length 0. In both cases nothing is published.
            if (frameFiles != null && frameFiles.length > 0) {
                // Index of the last file, which is why the loop below uses <= rather than <.
                int totalNumbers = frameFiles.length - 1;
                // newest files first
                Arrays.sort(frameFiles, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {

                        // Descending by modification time: a file modified at 2000 compared with
                        // one at 1000 returns -1, so the 2000 file comes first.
                        if (((File) o1).lastModified() > ((File) o2).lastModified()) {
                            return -1;
                        } else if (((File) o1).lastModified() < ((File) o2).lastModified()) {
                            return +1;
                        } else {
                            return 0;
                        }
                    }

                });

                for (int i = 0; i <= totalNumbers; i++) {
                    do {
                        publishProgress(new String[] { frameFiles[i].getAbsolutePath() });
                    } while (isCancelled() == true);

                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // One refresh after all paths are added, rather than one per path.
            if (this.adapter != null)
                this.adapter.notifyDataSetChanged();

            super.onPostExecute(result);
        }

        @Override
        protected void onProgressUpdate(String... values) {
            if (this.adapter != null) {
                this.adapter.addPath(values[0]);
            }
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPreExecute() {

            framesDir = new File(bgPath);
            if (this.adapter != null)
                this.adapter.clearPaths();

            if (framesDir != null)
                frameFiles = framesDir.listFiles();
            else
                frameFiles = null;

            // Set before any background work, so an empty or missing folder shows the empty text
            // at once.
            emptyText.setVisibility((frameFiles == null || frameFiles.length == 0) ? View.VISIBLE: View.GONE);

            super.onPreExecute();
        }

    }

    /**
     * Only position and fileName are used. The remote path is frames[position].first decoded
     * with Global.decoder and appended to Global.serverUrl plus Global.framesPath, and the body is
     * written to bgPath/fileName.
     */
    private void downloadFrame(File file, int position, String fileName ,int flag) {
        try {
            // This creates an empty file before any byte arrives. If the download fails, the file
            // is removed, so the next run fetches it again.
            file.createNewFile();

            // Requires frames to be filled and position to be a valid index into it; otherwise the
            // exception lands in the catch below.
            String encodedPath = frames.get(position).getFirst();
            String framePath = new String(Global.decoder.decode(encodedPath));
            // trim drops whitespace around the decoded path before it is appended to the base URL.
            String urlString = (Global.serverUrl+ Global.framesPath+framePath.trim());

            URL url = new URL(urlString);
            URLConnection connection = url.openConnection();
            // A failing host throws here before any body is copied, so the catch removes the
            // still-empty file.
            connection.connect();
            connection.getContentLength();

            // input and output streams, closed on failure too
            String filePath = bgPath + "/" + fileName;
            // Reads through an 8 KB buffer and copies in 1 KB chunks. A second stream is opened
            // from the URL for the body.
            try (InputStream input = new BufferedInputStream(url.openStream(), 8192);
                 OutputStream output = new FileOutputStream(filePath)) {
                byte data[] = new byte[1024];

                int count;
                // read returns -1 at end of stream and may fill fewer than 1024 bytes, so only
                // count bytes are written each time.
                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);
                }

                output.flush();
            }

        } catch (Exception e) {
            // Any exception deletes the file. Because it no longer exists, DownloadFramesTask's
            // exists check does not count this frame as new.
            file.delete();
            e.printStackTrace();
        }
    }

    /**
     * Canonical paths resolve ".." and symlinks before comparing. Appending the separator keeps a
     * sibling such as /a/bc from matching base /a/b. For example, a name "../x" under /a/b
     * resolves to /a/x and returns false.
     */
    private static boolean isInsideFolder(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        String path = file.getCanonicalPath();
        return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    /**
     * Builds a new task each time, since an AsyncTask instance can be executed only once.
     */
    private void loadLocalFrames() {
        scanTask = new FrameListFragment.ScanFramesTask(adapter);
        // The thread-pool executor lets the scan run alongside other AsyncTasks instead of queuing
        // behind them on the default serial executor.
        scanTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void checkAndDownload() {
        try {
            File folder = new File(bgPath);
            // Makes the folder before any download so the file writes have a place to go. The
            // result of mkdirs is not checked.
            if (!folder.isDirectory()) folder.mkdirs();
            if (network.isConnected()) {

                progressDialog=new ProgressDialog(context);
                progressDialog.setMessage("Please wait...");
                progressDialog.setIndeterminate(true);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setCancelable(false);
                progressDialog.show();
                // The dialog stays indeterminate until DownloadFramesTask's first progress update
                // switches it to a 0–100 bar.
                loadFrameList();


            } else {
                Toast.makeText(context, "No Internet Available", Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the clicked position against ChoosePhotoFramesActivity.nameList, the same list handed
     * to the adapter in onCreateView.
     */
    AdapterView.OnItemClickListener onItemClickListener=new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // The clicked position indexes ChoosePhotoFramesActivity.nameList, so that
            // list must follow the grid's order.
            AppConfig.selectedFrame= ChoosePhotoFramesActivity.nameList.get(position);
            Intent intent = new Intent(context.getApplicationContext(), PhotoBgEditorActivity.class);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    };



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View convertView = null;

        convertView = inflater.inflate(R.layout.fragment_photoframes, container, false);
        // The "/." prefix makes a hidden folder named after the current category inside
        // Global.folderFramesDir.
        bgPath = Global.folderFramesDir + "/." + AppConfig.frameCategory;
        Log.e("Bg_path",bgPath);
        this.gridView = (GridView) convertView.findViewById(R.id.gridview_frames);
        emptyText = (TextView)convertView.findViewById(R.id.txtNoPhoto);
        network = new NetworkChecker(context);
        int noOfGridColums = 2;
        int columnWidth = AppConfig.screenWidth / noOfGridColums;
        // Cells are 1.66 times wider than tall. For example, a screenWidth of 1080 gives a
        // columnWidth of 540 and a height of (int) 325.3 = 325.
        int tmpHeight =(int) ((double)columnWidth / 1.66);


        adapter = new ImageGridAdapter(getActivity(), tmpHeight, columnWidth, ChoosePhotoFramesActivity.nameList);
        gridView.setAdapter(adapter);

        // Shows what is already on disk each time the view is created, before any download.
        scanTask = new ScanFramesTask(adapter);
        scanTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        gridView.setOnItemClickListener(onItemClickListener);

        addButton=(FloatingActionButton)convertView.findViewById(R.id.getNew_frame);
        addButton.show();
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    checkAndDownload();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        return convertView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Posts to Global.frameListUrl only when the device is connected; otherwise nothing is sent.
     * The response is handled on the main thread, as Volley delivers it there.
     */
    public void loadFrameList(){
      try{
          StringRequest req = new StringRequest(Request.Method.POST, Global.frameListUrl,
                  new Response.Listener<String>() {
                      @Override
                      public void onResponse(String response) {
                          ResponseParser parser = new ResponseParser();
                          // The raw body passes through ResponseParser, and its output is what
                          // gets parsed as JSON.
                          parser.setData(response);

                          try {
                              // Replaced before parsing, so a JSON error partway through leaves
                              // frames holding only the entries read so far.
                              frames = new ArrayList<>();
                              JSONObject json = new JSONObject(parser.getData());
                              // 1 means a frame list follows and 0 means an error message in
                              // "msg". Any other value does nothing.
                              int success = json.getInt("success");
                              if (success == 1) {
                                  JSONArray frameArray = json.getJSONArray("frames");
                                  if (frameArray != null && frameArray.length() != 0) {

                                      for (int i = 0; i < frameArray.length(); ++i) {
                                          JSONObject jsonObject = frameArray.getJSONObject(i);
                                          StringPair stringPair = new StringPair();
                                          stringPair.discard(jsonObject.getString("frame_id"));
                                          stringPair.setSecond(jsonObject.getString("frame_name"));
                                          // first holds the encoded path that downloadFrame
                                          // decodes, and second holds the local file name.
                                          stringPair.setFirst(jsonObject.getString("frame_path"));
                                          frames.add(stringPair);
                                      }
                                      // The dialog is left open here; DownloadFramesTask dismisses
                                      // it when it finishes.
                                      new FrameListFragment.DownloadFramesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                  } else if (!activity.isFinishing() && progressDialog != null) {
                                      progressDialog.dismiss();
                                  }

                              } else {
                                  if (success == 0) {

                                      if (!activity.isFinishing() && progressDialog != null) {
                                          progressDialog.dismiss();
                                      }
                                      String message = json.getString("msg");
                                      Toast.makeText(context,message, Toast.LENGTH_SHORT).show();
                                  }
                              }
                          } catch (JSONException e) {
                              if (!activity.isFinishing() && progressDialog != null) {
                                  progressDialog.dismiss();
                              }

                              e.printStackTrace();
                          }
                      }
                  },
                  new Response.ErrorListener() {
                      @Override
                      public void onErrorResponse(VolleyError error) {
                          if (!activity.isFinishing() && progressDialog != null) {
                              progressDialog.dismiss();
                          }
                      }
                  }) {
              @Override
              protected Map<String, String> getParams() {
                  Map<String, String> params = new HashMap<>();
                  // POST parameters
                  params.put("pub_name",FrameListFragment.this.getResources().getString(R.string.account_name));
                  params.put("package_name",AppConfig.packageName);
                  params.put("frame_type", AppConfig.selectedTab);
                  params.put("total_frame","10");
                  return params;
              }
          };

          if(network.isConnected()){
              if (requestQueue == null) {
                  requestQueue = Volley.newRequestQueue(context);
              }

              requestQueue.add(req);
          }
      }catch (Exception e){
          e.printStackTrace();
      }

    }

    /**
     * Runs on the thread pool with progress reported as a 0–100 percentage. Reaching onPostExecute
     * always dismisses the dialog and reports the result with a toast.
     */
    private class DownloadFramesTask extends AsyncTask<Void, Integer, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... param) {
            // Files that exist and hold at least 1 KB are left alone. Only files missing before
            // the run and fetched in it add to newFrameCount, so small files fetched again never
            // count as new.
            try {
                // With no list, nothing is fetched, newFrameCount keeps its last value, and
                // onPostExecute decides the toast from that.
                if (frames != null) {

                    File dir = new File(bgPath);
                    if (!dir.isDirectory()) dir.mkdirs();

                    newFrameCount = 0;
                    int totalFrames = frames.size();
                    for (int ii = 0; ii < frames.size(); ii++) {
                        String lastPath = frames.get(ii).getSecond();

                        File file = new File(dir, lastPath);
                        // A name that resolves outside the folder is skipped without a download,
                        // but progress is still published for it.
                        if (!isInsideFolder(dir, file)) {
                            // entry does not name a file inside the frames folder
                        } else if (!file.exists()) {
                            downloadFrame(file, ii, lastPath, 0);
                            if (file.exists()) newFrameCount++;
                        } else
                        {
                            // re-download files smaller than 1 KB
                            if (Integer.parseInt(String.valueOf((file.length()/1024)))==0)
                            {
                                downloadFrame(file, ii, lastPath, 0);
                            }
                        }
                        // With 10 frames this reports 0, 10, …, 90. It never reaches 100 because
                        // ii stays below totalFrames.
                        int progressValue=((ii*100)/totalFrames);
                        publishProgress(progressValue);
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
            if(progressDialog!=null) {
                progressDialog.setIndeterminate(false);
                progressDialog.setMax(100);
                // The bounds are strict, so 41–79 shows the first message and 81 or more shows the
                // second, while exactly 40 or 80 keeps the current message.
                if (values[0]>40 && (values[0]<80)){
                    progressDialog.setMessage("Checking for new backgrounds..");
                }
                if (values[0]>80)
                {
                    progressDialog.setMessage("Collecting backgrounds...");
                }
                progressDialog.setProgress(values[0]);
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                if (!activity.isFinishing() && progressDialog!= null) {
                    progressDialog.dismiss();

                }


                // When every listed frame was already on disk, the count is 0 and the "not
                // available" toast is shown.
                if (FrameListFragment.newFrameCount > 0) {
                    Toast.makeText(context, (FrameListFragment.newFrameCount + " New background added"), Toast.LENGTH_SHORT).show();
                    loadLocalFrames();
                } else
                    Toast.makeText(context, "Background not available, try again later", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
