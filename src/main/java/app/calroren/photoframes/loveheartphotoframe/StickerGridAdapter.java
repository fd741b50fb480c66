/*
 * Square grid cells a quarter of the screen wide. The adapter works on
 * ChooseStickerPackActivity.imagePaths directly, so addImage and clearImages change the list the
 * click handler reads.
 */
package app.calroren.photoframes.loveheartphotoframe;

import android.content.Context;

/**
 * Grid of the current pack's sticker files, four to a row. The paths live in
 * ChooseStickerPackActivity.imagePaths, which the grid's click reads by position.
 */
public class StickerGridAdapter extends ImageGridAdapter {

    public StickerGridAdapter(Context context) {
        super(context, AppConfig.screenWidth / 4, AppConfig.screenWidth / 4, ChooseStickerPackActivity.imagePaths);
    }

    public void addImage(String path) {
        addPath(path);
    }

    public void clearImages() {
        clearPaths();
    }
}
