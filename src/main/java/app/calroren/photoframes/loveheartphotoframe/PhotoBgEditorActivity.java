/*
 * Background editor built on PhotoEditorActivity: it shows the chosen background under the photo,
 * then gets the photo from the camera or the gallery. From the chooser dialog, the camera path
 * asks for permission when needed and captures into a fixed temp file. The gallery path reads the
 * pick back as a file path. Both paths end in showPhoto. The permission request reuses code 2 but
 * arrives on its own callback, and code 3 is left to the parent's sticker handling.
 */
package app.calroren.photoframes.loveheartphotoframe;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Puts the user's photo, taken with the camera or picked from the gallery, on the chosen
 * background, AppConfig.selectedFrame. The chooser opens at once and again from the photo button.
 */
public class PhotoBgEditorActivity extends PhotoEditorActivity {
    /**
     * Where the current capture is written; set in launchCamera and read when the capture returns.
     */
    String tempPicPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // super.onCreate must run first so that the editor view exists. true puts the background
        // below the photo, and a missing or unreadable background closes the screen.
        if (!showBase(AppConfig.selectedFrame, true)) {
            finish();
            return;
        }
        View photoButton = findViewById(R.id.btn_photo);
        photoButton.setVisibility(View.VISIBLE);
        photoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPhotoChooser();
            }
        });
        // Opens the chooser right away, so the user picks a photo without pressing the button.
        showPhotoChooser();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The parent handles the sticker result, code 3, before the photo codes are checked here.
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the camera capture and 2 the gallery pick, as in the frame chooser.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                showPhoto(tempPicPath);
            } else {
                // A cancelled or failed capture only shows a message, and the picture keeps its
                // previous photo.
                Toast.makeText(this, R.string.msg_failed_operation, Toast.LENGTH_SHORT).show();
            }
        }
        if (requestCode == 2 && resultCode == RESULT_OK) {
            try {
                Uri galleryUri = data.getData();
                // The pick returns a content URI, so its file path is read from the media store's
                // DATA column.
                String[] filePath = {MediaStore.Images.Media.DATA};
                Cursor c = getContentResolver().query(galleryUri, filePath, null, null, null);
                c.moveToFirst();
                String picPath = c.getString(c.getColumnIndex(filePath[0]));
                c.close();
                showPhoto(picPath);
            } catch (Exception e) {
                // A null cursor or an empty result throws; it is logged here and the picture is
                // left unchanged.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a granted camera permission goes on to the camera; a denial does nothing.
        if (requestCode == 2 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            launchCamera();
        }
    }

    private void launchCamera() {
        tempPicPath = Global.tempImageDir + "/temp.jpg";
        File tempFile = new File(tempPicPath);
        // An old capture is removed; without one, the folder is made.
        if (tempFile.exists()) {
            tempFile.delete();
        } else {
            tempFile.getParentFile().mkdirs();
        }
        // The authority must match the FileProvider declared for this package, or getUriForFile
        // throws.
        Uri photoUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", tempFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        // The grant flags let the camera app write the photo to this URI.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(intent, 1);
    }

    private void showPhotoChooser() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View root = LayoutInflater.from(this).inflate(R.layout.choose_photo, null);
        builder.setView(root);
        final AlertDialog alertDialog = builder.create();
        root.findViewById(R.id.btn_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                if (ContextCompat.checkSelfPermission(PhotoBgEditorActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    launchCamera();
                } else {
                    ActivityCompat.requestPermissions(PhotoBgEditorActivity.this, new String[]{Manifest.permission.CAMERA}, 2);
                }
            }
        });
        root.findViewById(R.id.btn_gallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                galleryIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    startActivityForResult(galleryIntent, 2);
                } catch (ActivityNotFoundException e) {
                    // With no gallery app the pick fails quietly and no photo is set.
                    e.printStackTrace();
                }
            }
        });
        alertDialog.show();
    }
}
