/*
 * Frame editor: the chosen frame image is the top layer and the base. If showBase reports false,
 * the screen finishes before any photo is loaded, and "index" is not read here.
 */
package app.calroren.photoframes.loveheartphotoframe;

import android.os.Bundle;

/**
 * Puts the photo in "pic" under the chosen frame, AppConfig.selectedFramePath, a PNG whose middle
 * is transparent. "index" (0 camera, 1 gallery) tells where the photo came from.
 */
public class PhotoFrameEditorActivity extends PhotoEditorActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!showBase(AppConfig.selectedFramePath, false)) {
            finish();
            return;
        }
        showPhoto(getIntent().getStringExtra("pic"));
    }
}
