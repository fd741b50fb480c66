/*
 * RecyclerView adapter over a list of AppItem values. Each bound row gets a square picture
 * itemWidth on a side, with the image loaded from the item's image URL and its name below. A click
 * opens the item's url with a view intent.
 */
package app.calroren.photoframes.loveheartphotoframe;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ads.AppItem;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * Home screen's row of promoted apps: each item shows the app's image and name, and a tap opens
 * the app's url.
 */
public class FrameGridAdapter extends RecyclerView.Adapter<FrameGridAdapter.AppViewHolder> {
    /**
     * Kept by reference, so later changes to it appear only after the caller notifies the adapter.
     */
    ArrayList<AppItem> apps;
    Context context;
    int itemWidth;

    public FrameGridAdapter(ArrayList<AppItem> apps, Context context, int itemWidth) {
        this.apps = apps;
        this.context = context;
        this.itemWidth = itemWidth;
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AppViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_our_app, parent, false));
    }

    @Override
    public void onBindViewHolder(AppViewHolder holder, int position) {
        final AppItem app = apps.get(position);
        holder.nameText.setText(app.getName());
        // Width and height are both set to itemWidth on every bind, so a recycled row stays square
        // whatever size it had before.
        holder.imageView.getLayoutParams().width = itemWidth;
        holder.imageView.getLayoutParams().height = itemWidth;
        Glide.with(context).load(app.getImage()).placeholder(R.drawable.logo).into(holder.imageView);
        // The listener captures this row's item, and each bind replaces the old listener, so a
        // recycled row opens the right link.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A url that cannot be parsed, or that no app can open, is caught and logged, and
                // the tap does nothing.
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(app.getUrl())));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    public static class AppViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView nameText;

        public AppViewHolder(View v) {
            super(v);
            imageView = (ImageView) v.findViewById(R.id.img_app);
            nameText = (TextView) v.findViewById(R.id.txt_app_name);
        }
    }
}
