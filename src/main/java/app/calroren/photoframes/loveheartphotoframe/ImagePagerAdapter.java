/*
 * Serves ViewPager pages, each an ImageView filling the page with one image file from the static
 * imagePaths list. Each file is decoded at reduced resolution with the bitmap decoder's sampling
 * option. Because imagePaths is static, constructing a new adapter replaces the list for every
 * instance.
 */
package app.calroren.photoframes.loveheartphotoframe;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class ImagePagerAdapter extends PagerAdapter {
    public static ArrayList<String> imagePaths;
    Activity activity;
    public  ImagePagerAdapter(Activity activity,ArrayList<String> arraylist_images){
        imagePaths =arraylist_images;
        this.activity=activity;
    }
    /**
     * First reads only the image size, then doubles scale while both halved dimensions still meet
     * the request. For example, a 2400×1800 file with a 600×600 request gives scale 2, since 600 ≥
     * 600 but 450 < 600, so a 1200×900 bitmap is decoded.
     */
    public static Bitmap decodeSampledBitmap(String path, int requestWidth, int requestHeight) {
        try {
            // First decode with inJustDecodeBounds=true to check dimensions
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (FileInputStream in = new FileInputStream(path)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            // Calculate inSampleSize
            int scale = 1;
            while (options.outWidth / scale / 2 >= requestWidth
                    && options.outHeight / scale / 2 >= requestHeight) {
                scale *= 2;
            }
            // Decode bitmap with inSampleSize set
            options = new BitmapFactory.Options();
            options.inSampleSize = scale;
            try (FileInputStream in = new FileInputStream(path)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached when either stream cannot be opened or read.
        return null;
    }

    @Override
    public int getCount() {
        return imagePaths.size();
    }

    @Override
    public Object instantiateItem(View container,int position) {
        ImageView imageView = new ImageView(activity);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // A missing file still yields an ImageView, but it is not added to the pager.
        if(new File(imagePaths.get(position)).exists()){
            Bitmap bt= decodeSampledBitmap(imagePaths.get(position), 600, 600);
            imageView.setImageBitmap(bt);
            ((ViewPager) container).addView(imageView, 0);
        }
        return imageView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page key returned by instantiateItem is the view itself, so identity comparison
        // matches them.
        return view == object;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public Parcelable saveState() {
        // Returning null means the adapter keeps no saved state.
        return null;
    }
}
