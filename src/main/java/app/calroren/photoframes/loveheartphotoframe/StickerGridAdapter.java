package app.calroren.photoframes.loveheartphotoframe;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * Grid of the current pack's sticker files. The paths live in ChooseStickerPackActivity.imagePaths,
 * which the grid's click reads by position.
 */
public class StickerGridAdapter extends BaseAdapter {
    Context context;

    public StickerGridAdapter(Context context) {
        this.context = context;
    }

    public void addImage(String path) {
        ChooseStickerPackActivity.imagePaths.add(path);
    }

    public void clearImages() {
        ChooseStickerPackActivity.imagePaths.clear();
    }

    @Override
    public int getCount() {
        return ChooseStickerPackActivity.imagePaths.size();
    }

    @Override
    public Object getItem(int position) {
        return ChooseStickerPackActivity.imagePaths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int size = AppConfig.screenWidth / 4;
        ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
        imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageBitmap(ImagePagerAdapter.decodeSampledBitmap(ChooseStickerPackActivity.imagePaths.get(position), size, size));
        return imageView;
    }
}
