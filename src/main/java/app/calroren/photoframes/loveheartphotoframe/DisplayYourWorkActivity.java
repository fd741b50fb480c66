/*
 * Lists the saved pictures and opens the share screen on the tapped one. imagePaths is static and
 * is the same list the grid adapter holds, so readImages refills it in place. SharePhotoActivity
 * can then index it by the position passed in "pos". When the share screen reports a change, the
 * folder is read again.
 */
package app.calroren.photoframes.loveheartphotoframe;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * The photos saved in the app folder, newest first, in a grid. imagePaths holds them in grid
 * order; SharePhotoActivity's pager reads the same list, so a tap opens it at that index.
 */
public class DisplayYourWorkActivity extends Activity {
	/**
	 * Emptied and refilled only through the adapter, so this list and the grid never differ.
	 */
	public static ArrayList<String> imagePaths = new ArrayList<>();

	private static final int REQUEST_SHARE = 12;

	GridView grid;
	TextView noWorkText;
	ImageGridAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_display_your_work);

		grid = (GridView) findViewById(R.id.grid_saved_work);
		noWorkText = (TextView) findViewById(R.id.txt_no_saved_work);

		// Three square cells a row.
		int cellSize = getResources().getDisplayMetrics().widthPixels / 3;
		// The adapter keeps this very list, not a copy, which is why readImages can fill
		// imagePaths through the adapter.
		adapter = new ImageGridAdapter(this, cellSize, cellSize, imagePaths);
		grid.setAdapter(adapter);
		readImages();

		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(DisplayYourWorkActivity.this, SharePhotoActivity.class);
				// Any choice other than 1 opens the share screen's pager over imagePaths.
				intent.putExtra("choice", 0);
				intent.putExtra("pos", position);
				startActivityForResult(intent, REQUEST_SHARE);
			}
		});
	}

	/**
	 * Fills imagePaths from the app folder, newest first, and shows the text when it is empty.
	 */
	void readImages() {
		adapter.clearPaths();
		// This is the same folder PhotoEditorActivity.savePicture writes to. listFiles returns
		// null when the folder is missing, which leaves the list empty.
		File[] files = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name)).listFiles();
		if (files != null) {
			Arrays.sort(files, new Comparator<File>() {
				@Override
				public int compare(File a, File b) {
					// Comparing b before a sorts newest first. If a was changed at 200 and b at
					// 100, Long.compare(100, 200) is -1, so a comes first.
					return Long.compare(b.lastModified(), a.lastModified());
				}
			});
			for (File file : files) {
				// Subfolders are left out, so only files reach the grid.
				if (file.isFile()) {
					adapter.addPath(file.getAbsolutePath());
				}
			}
		}
		adapter.notifyDataSetChanged();
		noWorkText.setVisibility(imagePaths.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The share screen returns RESULT_OK after a delete.
		if (requestCode == REQUEST_SHARE && resultCode == RESULT_OK) {
			readImages();
		}
	}
}
