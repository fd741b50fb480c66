/*
 * onCreate either starts LoadAssetsTask at once or asks for the three permissions;
 * onRequestPermissionsResult starts the same task once all are granted. Both paths set appDir and
 * dataDir first, because copyAssets and onPostExecute read them. In the background, the task loads
 * the app list when online, copies icons and stores the screen size in AppConfig. On the main
 * thread, it makes sure the folders exist, waits, sets the banner flag, opens the home screen and
 * finishes.
 */
package app.calroren.photoframes.loveheartphotoframe;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.ads.NetworkChecker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Splash screen. It gets storage and internet permissions, loads data in the background, records
 * the screen size, then opens MainOptionChoiceActivity.
 */
public class QuickSplashActivity extends AppCompatActivity {

	/**
	 * appDir is the app-named folder in the storage root. For dataDir, no slash is added between
	 * the root and the folder_path resource; the package name follows directly after that
	 * resource.
	 */
	public String appDir;
	public String dataDir;
	NetworkChecker networkChecker = null;

	/**
	 * Copies in 1024-byte chunks until read returns -1. On error it prints and passes the error on,
	 * so the caller can remove the partial file. It never closes either stream, so the caller must.
	 */
	private void copyStream(InputStream input, OutputStream output) throws IOException {
		
		try {
			
			byte[] buffer = new byte[1024];
			int read;

			while ((read = input.read(buffer)) != -1) {

				output.write(buffer, 0, read);
			}
		} catch (Exception e) {
			
			e.printStackTrace();
			throw new IOException(e);
		}
	}
	
	// Copies the bundled .webp icons into the hidden picture folder, skipping files already present.
	private void copyAssets() {
		AssetManager assetManager = getAssets();
		File dir = new File(dataDir);
		String[] files = null;
		try {
			if (!dir.isDirectory())
				dir.mkdirs();

			// dir now points at the dot-prefixed subfolder, and the copy loop below writes into
			// it.
			dir = new File(dataDir + "/" + "." + getResources().getString(R.string.dir_picture));

			if (!dir.isDirectory())
				dir.mkdirs();

			// If listing or folder creation throws, files stays null and nothing is copied, but
			// appDir is still created afterwards.
			files = assetManager.list(getResources().getString(R.string.icon_path));
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		if (files != null)
			for (String filename : files) {
				InputStream in = null;
				OutputStream out = null;

				try {

					File outFile = new File(dir, filename);

					// Files without the .webp extension are skipped. An existing file is never
					// overwritten, so a changed asset with the same name is not refreshed.
					if (outFile.getName().endsWith(".webp")) {
						if (!outFile.exists()) {
							in = assetManager.open(getResources().getString(R.string.icon_path) + "/" + filename);
							out = new FileOutputStream(outFile);
							copyStream(in, out);
						}
					}
					

				} catch (IOException e) {
					e.printStackTrace();
					// Removes the partial file so that the exists check on a later launch does not
					// skip it.
					new File(dir, filename).delete();
				} finally {


					
					// The streams are closed here because copyStream leaves them open; errors
					// while closing are ignored.
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
						}
					}
					if (out != null) {
						try {
							out.close();
						} catch (IOException e) {
						}
					}
				}
			}
		
		try {
			File folder = new File(appDir);
			if (!folder.isDirectory())
				folder.mkdirs();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void requestPermissions() {
		// The order matters: onRequestPermissionsResult reads the results by index 0, 1 and 2 in
		// this same order.
		String[] permissions = { "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.INTERNET" };
		ActivityCompat.requestPermissions(this, permissions, 1);
	}

	/**
	 * Returns false at the first permission that is not granted, and true only when all three are
	 * granted.
	 */
	public boolean hasPermissions() {
		int res = 0;
		String[] permissions = { "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.INTERNET" };

		for (String perms : permissions) {
			res = ContextCompat.checkSelfPermission(getApplicationContext(), perms);
			if (!(res == PackageManager.PERMISSION_GRANTED)) {
				return false;
			}
		}
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		networkChecker = new NetworkChecker(QuickSplashActivity.this);

		if (hasPermissions()) {
			
			appDir = Environment.getExternalStorageDirectory().toString() + "/" + getResources().getString(R.string.app_name);
			dataDir = Environment.getExternalStorageDirectory().toString() + getResources().getString(R.string.folder_path) + getPackageName();
			
			new LoadAssetsTask().execute();
		} else {
			requestPermissions();
		}
	}

	/**
	 * The task is an inner class, so it uses the activity's fields, getResources and
	 * getWindowManager directly.
	 */
	@SuppressLint("StaticFieldLeak")
	private class LoadAssetsTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... arg0) {
			
			// Offline, Global.loadAppList is not called, and only the icons and screen size are
			// handled.
			if (networkChecker.isConnected()) {
				Global.loadAppList(getPackageName());
			}

			copyAssets();
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			// Stores the full display height and width in the static AppConfig fields.
			AppConfig.screenHeight = dm.heightPixels;
			AppConfig.screenWidth = dm.widthPixels;
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Creates the same three folders again on the main thread; each mkdirs runs only when
			// the folder is missing.
			File dir = new File(dataDir);
			if (!dir.isDirectory())
				dir.mkdirs();

			dir = new File(dataDir + "/" + "." + getResources().getString(R.string.dir_picture));

			if (!dir.isDirectory())
				dir.mkdirs();

			dir = new File(appDir);
			if (!dir.isDirectory())
				dir.mkdirs();
			try {
				// Keeps the splash on screen one more second; this sleep runs on the main thread.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			// The isTablet boolean resource decides the Global.useLargeFacebookBanner flag.
			Global.useLargeFacebookBanner = getResources().getBoolean(R.bool.isTablet);
			Intent i = new Intent(QuickSplashActivity.this, MainOptionChoiceActivity.class);
			startActivity(i);
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			// finish removes the splash, so pressing Back from the home screen does not return to
			// it.
			finish();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case 1:
			// Results follow the order of the permissions array. An empty result does nothing. A
			// denial asks again while the system may still show the request, and else closes.
			if (grantResults.length > 0) {
				// Indexing assumes three results in the order of the requested array.
				boolean ReadExternalStorage = grantResults[0] == PackageManager.PERMISSION_GRANTED;
				boolean WriteExternalStorage = grantResults[1] == PackageManager.PERMISSION_GRANTED;
				boolean InternetService = grantResults[2] == PackageManager.PERMISSION_GRANTED;

				if (ReadExternalStorage && WriteExternalStorage && InternetService) {
					// Repeats the granted branch of onCreate: the paths are set before the task
					// reads them.
					appDir = Environment.getExternalStorageDirectory().toString() + "/" + getResources().getString(R.string.app_name);
					dataDir = Environment.getExternalStorageDirectory().toString() + getResources().getString(R.string.folder_path) + getPackageName();
					new LoadAssetsTask().execute();
				} else if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])
						|| ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[1])) {
					requestPermissions();
				} else {
					finish();
				}
			}
			break;
		}
	}

}
