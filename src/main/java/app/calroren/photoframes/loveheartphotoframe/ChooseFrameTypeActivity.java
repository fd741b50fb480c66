/*
 * Shows the stored frame types in a grid and records the tapped one in AppConfig before opening
 * the frames screen. onCreate builds one list from the database, trending types followed by the
 * rest. The adapter and the click listener both index that same list, so a grid position always
 * matches a list position. The list is built only once, so types stored later appear only when
 * this screen is created again.
 */
package app.calroren.photoframes.loveheartphotoframe;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import app.ads.MultiApp;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

/**
 * Home's Start: lists the frame types the app's config stored, trending ones first, each with its
 * name and its icon from the picture folder the splash filled. Picking one makes it the chosen
 * frame type and opens its frames and backgrounds.
 */
public class ChooseFrameTypeActivity extends Activity {
    /**
     * Filled only in onCreate and never changed afterwards, so the adapter's count stays fixed for
     * this screen.
     */
    ArrayList<MultiApp> frameTypes = new ArrayList<>();
    GridView gridView;
    TextView emptyText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_frame_type);
        gridView = (GridView) findViewById(R.id.gridview_frame_types);
        emptyText = (TextView) findViewById(R.id.txtNoFrameType);

        // Both lists are null, not empty, when nothing matches.
        ArrayList<MultiApp> trending = Global.dbHelper.getTrendingMultiApps();
        ArrayList<MultiApp> others = Global.dbHelper.getNonTrendingMultiApps();
        // Appending trending first puts those types at the top of the grid. A null part is
        // skipped, so if both are null the list stays empty and the text is shown.
        if (trending != null) frameTypes.addAll(trending);
        if (others != null) frameTypes.addAll(others);
        emptyText.setVisibility(frameTypes.isEmpty() ? View.VISIBLE : View.GONE);

        gridView.setAdapter(new FrameTypeAdapter());
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The id names the type's folders; the name and package go to the server.
                MultiApp frameType = frameTypes.get(position);
                // The choice reaches the next screen only through these static fields; the intent
                // carries no extras.
                AppConfig.frameCategory = String.valueOf(frameType.getId());
                AppConfig.title = frameType.getAppName();
                AppConfig.packageName = frameType.getAppPackage();
                startActivity(new Intent(ChooseFrameTypeActivity.this, ChoosePhotoFramesActivity.class));
            }
        });
    }

    class FrameTypeAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return frameTypes.size();
        }

        @Override
        public Object getItem(int position) {
            return frameTypes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as it is, and both its name and its icon are set again, so
            // it never keeps another type's values.
            View v = convertView != null ? convertView : LayoutInflater.from(ChooseFrameTypeActivity.this).inflate(R.layout.item_frame_type, parent, false);
            MultiApp frameType = frameTypes.get(position);
            ((TextView) v.findViewById(R.id.txt_frame_type_name)).setText(frameType.getAppName());
            // The icon is a local file named by appIcon inside Global.iconDir; the logo is shown
            // while it loads.
            Glide.with(ChooseFrameTypeActivity.this).load(new File(Global.iconDir, frameType.getAppIcon())).placeholder(R.drawable.logo).into((ImageView) v.findViewById(R.id.img_frame_type));
            return v;
        }
    }
}
