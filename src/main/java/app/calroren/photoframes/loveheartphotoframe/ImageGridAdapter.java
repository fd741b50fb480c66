/*
 * BaseAdapter that shows each file path in a caller's list as an ImageView of a fixed cell size.
 * The list is stored by reference, so addPath and clearPaths change the caller's list too. The
 * caller must call notifyDataSetChanged afterwards.
 */
package app.calroren.photoframes.loveheartphotoframe;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Grid of image files, each cell of the given height and width. The paths live in the list it
 * is given, so a click can read the file shown at its position from that list.
 */
public class ImageGridAdapter extends BaseAdapter {
    Context context;
    int cellHeight, cellWidth;
    ArrayList<String> paths;

    /**
     * Takes height before width; DisplayYourWorkActivity passes the same size for both.
     */
    public ImageGridAdapter(Context context, int cellHeight, int cellWidth, ArrayList<String> paths) {
        this.context = context;
        this.cellHeight = cellHeight;
        this.cellWidth = cellWidth;
        this.paths = paths;
    }

    public void addPath(String path) {
        paths.add(path);
    }

    public void clearPaths() {
        paths.clear();
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public Object getItem(int position) {
        return paths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused only when it is an ImageView, and its size, scale type and
        // bitmap are all set again.
        ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
        imageView.setLayoutParams(new AbsListView.LayoutParams(cellWidth, cellHeight));
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Every bind reads the file from disk again, sized to the cell's width and height.
        imageView.setImageBitmap(ImagePagerAdapter.decodeSampledBitmap(paths.get(position), cellWidth, cellHeight));
        return imageView;
    }
}
