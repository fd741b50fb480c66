/*
 * Abstract base for the editors: it loads the shared layout, wires the sticker and save buttons,
 * and offers the steps subclasses call to place a base image and a photo in the PhotoEditorView.
 * Subclasses must call super.onCreate before showBase or showPhoto, because editorView is found
 * there. A sticker returned from the other screen is decoded at full size and added. Saving
 * renders the picture to a new JPEG and passes its path to the share screen.
 */
package app.calroren.photoframes.loveheartphotoframe;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * What both editors share: the picture, the sticker button (ChooseStickerPackActivity returns the
 * sticker's path in "imgPath") and the save button, which writes the picture into the app folder
 * and opens SharePhotoActivity on it.
 */
public abstract class PhotoEditorActivity extends Activity {
    /**
     * PhotoBgEditorActivity uses request codes 1 and 2 for its own results, so this code must stay
     * distinct from them.
     */
    static final int REQUEST_STICKER = 3;
    PhotoEditorView editorView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_editor);
        editorView = (PhotoEditorView) findViewById(R.id.editor_view);
        findViewById(R.id.btn_sticker).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(PhotoEditorActivity.this, ChooseStickerPackActivity.class), REQUEST_STICKER);
            }
        });
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                savePicture();
            }
        });
    }

    /**
     * Puts the image file at path under (below) or over (above) the photo as the picture's base;
     * false, with a message, when it can't be read.
     */
    boolean showBase(String path, boolean below) {
        Bitmap base = decode(path);
        if (base == null) {
            Toast.makeText(this, R.string.error_msg, Toast.LENGTH_SHORT).show();
            return false;
        }
        // One bitmap fills one of two slots: below true gives setPicture(base, null), and below
        // false gives setPicture(null, base).
        editorView.setPicture(below ? base : null, below ? null : base);
        return true;
    }

    /** The image file at path, or null when it is missing or no image. */
    static Bitmap decode(String path) {
        // A null path, a missing file or an unreadable stream gives null, and BitmapFactory also
        // returns null for data that is not an image.
        if (path == null) return null;
        try (InputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Places the photo at path, read at about the picture's size; a message if it can't be read. */
    void showPhoto(String path) {
        // Decoded for the picture's width and height, unlike decode, which reads at full size.
        Bitmap photo = path == null ? null : ImagePagerAdapter.decodeSampledBitmap(path, editorView.getPictureWidth(), editorView.getPictureHeight());
        if (photo == null) {
            Toast.makeText(this, R.string.error_msg, Toast.LENGTH_SHORT).show();
        } else {
            editorView.setPhoto(photo);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data is checked because the result intent may be null; a path that fails to decode adds
        // nothing.
        if (requestCode == REQUEST_STICKER && resultCode == RESULT_OK && data != null) {
            Bitmap sticker = decode(data.getStringExtra("imgPath"));
            if (sticker != null) {
                editorView.addSticker(sticker);
            }
        }
    }

    /** Saves into the app folder, where DisplayYourWorkActivity lists the saved work. */
    void savePicture() {
        File folder = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name));
        folder.mkdirs();
        // The millisecond time keeps names distinct between saves, so an earlier picture is not
        // overwritten.
        File file = new File(folder, "photo_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            // Written as JPEG at quality 100. A write error shows a message and returns before the
            // share screen opens.
            editorView.renderPicture().compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.msg_failed_operation, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(this, SharePhotoActivity.class);
        intent.putExtra("ImagePath", file.getAbsolutePath());
        // choice 1 keeps the share screen off its pager over DisplayYourWorkActivity.imagePaths,
        // so it works from ImagePath.
        intent.putExtra("choice", 1);
        startActivity(intent);
    }
}
