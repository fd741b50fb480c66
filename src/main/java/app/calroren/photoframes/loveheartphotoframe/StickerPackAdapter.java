/*
 * Binds the store's packs to cards by reading StickerStoreActivity.stickerPacks at each position.
 * Each card's image is half as tall as the column is wide. The pack's package name goes on the
 * name view's tag and its id on the id view's tag, so the shared click listener set on every card
 * can tell packs apart. The list and the listener are static fields of the store, so they must be
 * set before this adapter binds or creates views.
 */
package app.calroren.photoframes.loveheartphotoframe;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ads.StickerPack;

import java.io.File;

/**
 * The sticker store's grid of packs, from StickerStoreActivity.stickerPacks: each shows its
 * banner (or its icon) from Global.packIconDirectory and its name. The name view carries the
 * pack's package and the id view its id, which StickerStoreActivity's click reads.
 */
public class StickerPackAdapter extends RecyclerView.Adapter<StickerPackAdapter.PackViewHolder> {
    Context context;
    /**
     * The image width in pixels for every card. The height is always half of it.
     */
    int columnWidth;

    public StickerPackAdapter(Context context, int columnWidth) {
        this.context = context;
        this.columnWidth = columnWidth;
    }

    @Override
    public PackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cards_layout_store_pack, parent, false);
        // One shared static listener serves every card. It tells cards apart through the tags set
        // in onBindViewHolder.
        v.setOnClickListener(StickerStoreActivity.itemClickListener);
        return new PackViewHolder(v);
    }

    @Override
    public void onBindViewHolder(PackViewHolder holder, int position) {
        StickerPack pack = StickerStoreActivity.stickerPacks.get(position);
        holder.nameText.setText(pack.getName());
        holder.nameText.setTag(pack.getPackName());
        holder.idText.setTag(pack.getId());
        holder.imageView.getLayoutParams().width = columnWidth;
        // Example: a column of 540 pixels gives a 540x270 image.
        holder.imageView.getLayoutParams().height = columnWidth / 2;
        File image = new File(Global.packIconDirectory, pack.getBannerFileName());
        // Falls back to the icon when the banner file is not on disk. If neither file can be
        // decoded, BitmapFactory gives null and the image view is left empty.
        if (!image.exists()) image = new File(Global.packIconDirectory, pack.getIconFileName());
        // Decodes the full file on every bind, with no caching.
        holder.imageView.setImageBitmap(BitmapFactory.decodeFile(image.getAbsolutePath()));
    }

    @Override
    public int getItemCount() {
        // The store's refresh leaves the list null when the server sent no free pack.
        return StickerStoreActivity.stickerPacks == null ? 0 : StickerStoreActivity.stickerPacks.size();
    }

    public static class PackViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView nameText, idText;

        public PackViewHolder(View v) {
            super(v);
            imageView = (ImageView) v.findViewById(R.id.img_frame_type);
            nameText = (TextView) v.findViewById(R.id.txt_category_name);
            idText = (TextView) v.findViewById(R.id.txt_category_id);
        }
    }
}
