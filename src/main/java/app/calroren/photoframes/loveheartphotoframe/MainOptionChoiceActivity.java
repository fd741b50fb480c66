/*
 * Home screen that creates the app's folders on external storage and offers three buttons: start,
 * rate, and saved photos. When NetworkChecker reports a connection, it uses Global.ourAppsList,
 * filling it from Global.dbHelper if it is empty, and shows it in a horizontal one-row grid.
 * Offline, the list is neither loaded nor shown.
 */
package app.calroren.photoframes.loveheartphotoframe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.NetworkChecker;

import java.io.File;
import java.util.ArrayList;

public class MainOptionChoiceActivity extends Activity {

	private Context context;
	File appFolder;
	private RecyclerView recyclerView;
	private RecyclerView.Adapter adapter;

	/**
	 * Both are set by setupGrid from the display width.
	 */
	int screenWidth, itemWidth;

	NetworkChecker networkChecker = null;

	/**
	 * Must run after setContentView and after context is assigned, because it looks up the
	 * RecyclerView and passes context to the adapter. Any exception is printed, and the grid stays
	 * as far as it got.
	 */
	public void setupGrid() {
		try {
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);

			int screenHeight = dm.heightPixels;
			screenWidth = dm.widthPixels;

			int base = screenWidth;
			// Each item is two fifths of the screen width. For example, 1080 px / 2.5 = 432.0,
			// which is cast to 432.
			itemWidth = (int) (base / 2.5);

			recyclerView = (RecyclerView) findViewById(R.id.recycler_view_our_apps);
			recyclerView.setHasFixedSize(true);
			DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
			recyclerView.setItemAnimator(itemAnimator);
			// A span count of 1 with horizontal orientation gives a single row that scrolls
			// sideways.
			GridLayoutManager lLayout = new GridLayoutManager(this.getApplicationContext(), 1);
			lLayout.setOrientation(LinearLayoutManager.HORIZONTAL);
			recyclerView.setLayoutManager(lLayout);

			adapter = new FrameGridAdapter(Global.ourAppsList, context, itemWidth);
			recyclerView.setAdapter(adapter);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_option_choice);
		context = this;

		// If mkdir fails, for example because a parent is missing, mkdirs retries and creates the
		// parents too.
		appFolder = new File(Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name));
		if (!appFolder.exists()) {
			if (!appFolder.mkdir()) {
				appFolder.mkdirs();

			}
		}

		File appFolder2 = new File(Global.appFolderPath);
		if (!appFolder2.exists())
			appFolder2.mkdir();

		networkChecker = new NetworkChecker(this);

		if (networkChecker.isConnected()) {
			if (Global.ourAppsList == null)
				Global.ourAppsList = new ArrayList<>();
			// The database is read only when the list is empty, so a list already filled earlier
			// in the process is reused.
			if (Global.ourAppsList != null && Global.ourAppsList.size() <= 0) {
				Global.ourAppsList = Global.dbHelper.getApps();
			}
			// getApps may return null or an empty list; the grid is built only when there is at
			// least one item.
			if (Global.ourAppsList != null && Global.ourAppsList.size() > 0) {
				setupGrid();
			}
		}

		findViewById(R.id.btn_start).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(MainOptionChoiceActivity.this, ChooseFrameTypeActivity.class);
				startActivity(intent);
			}
		});

		findViewById(R.id.btn_rate_us).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					// Opens the store page for this app's own package. If starting the intent
					// throws, for example when no activity can handle it, the error is only
					// printed.
					startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		findViewById(R.id.btn_saved_photo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(MainOptionChoiceActivity.this, DisplayYourWorkActivity.class);
				// Recreates the app folder if it has been removed since onCreate, before the
				// saved-work screen opens.
				if (!appFolder.isDirectory()) {
					appFolder.mkdir();
				}
				startActivity(intent);
			}
		});
	}

}
