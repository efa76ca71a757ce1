/*
 * Fills a RecyclerView grid from a list of ImageItem paths. onCreateViewHolder gives each cell a
 * height of a quarter of the screen width. onBindViewHolder reads the file's size, picks a
 * power-of-two sample that keeps the bitmap at least that side, and decodes it into the cell.
 * Clicks go out by position to the listener, which is read on each click and so can be set at any
 * time. taggle swaps the whole list.
 */
package com.talvalia.myphototext.image;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talvalia.myphototext.R;

import java.util.List;

/**
 * Square thumbnails of photos, four to a row, each decoded small from its path.
 */
public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ViewHolder> {

    private final Context context;
    private List<ImageItem> list;
    private OnImageItemClickListener onImageItemClickListener;

    public interface OnImageItemClickListener {
        void onItemClick(int position);
    }

    public ImageAdapter(Context context, List<ImageItem> list) {
        this.context = context;
        this.list = list;
    }

    public void setOnRvItemClickListener(OnImageItemClickListener listener) {
        this.onImageItemClickListener = listener;
    }

    /**
     * Replaces the photos and redraws the grid.
     */
    public void taggle(List<ImageItem> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_image, parent, false);
        view.getLayoutParams().height = context.getResources().getDisplayMetrics().widthPixels / 4;
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        String path = list.get(position).path;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int side = holder.itemView.getLayoutParams().height;
        int sample = 1;
        // Doubles while the image halved once more would still cover the cell on both sides. For
        // example, a 4000x3000 photo in a 270-pixel cell stops at 8, giving 500x375. An unreadable
        // file reports negative sizes and keeps 1.
        while (options.outWidth / (sample * 2) >= side && options.outHeight / (sample * 2) >= side) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        holder.image.setImageBitmap(BitmapFactory.decodeFile(path, options));
        holder.itemView.setOnClickListener(v -> {
            if (onImageItemClickListener != null) {
                // The position is read at click time, so it follows moves; it can be
                // RecyclerView.NO_POSITION while the item is being removed.
                onImageItemClickListener.onItemClick(holder.getBindingAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        ViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView;
        }
    }
}
