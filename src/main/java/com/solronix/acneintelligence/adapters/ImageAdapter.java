/*
 * Binds ImageDto pages to a RecyclerView. onCreateViewHolder picks one of two layouts from
 * isHorizontal, and ImageViewHolder looks up the four views once per inflated item.
 * onBindViewHolder then copies the item's drawable, heading and two description strings into those
 * views. Both layouts must carry the same four view ids, because one holder type serves both.
 */
package com.solronix.acneintelligence.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solronix.acneintelligence.Models.ImageDto;
import com.solronix.acneintelligence.R;

import java.util.List;

/**
 * The "how it works" pages: an image, a heading and two description lines each. Horizontal shows
 * them as cards of a carousel (the caller's layout manager sets the card width), otherwise as a
 * vertical list of full-width rows.
 */
public class ImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Read on every bind and item count. The adapter holds the caller's list reference, so later
     * edits to it appear only after the adapter is notified.
     */
    List<ImageDto> images;
    Context context;
    /**
     * Fixed at construction and applied to the whole adapter, not per item, so every holder uses
     * the same layout and the view type is never consulted.
     */
    boolean isHorizontal;

    public ImageAdapter(List<ImageDto> images, Context context, boolean isHorizontal) {
        this.images = images;
        this.context = context;
        this.isHorizontal = isHorizontal;
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only returns ImageViewHolder.
        ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
        ImageDto imageDto = images.get(position);
        imageViewHolder.image.setImageResource(imageDto.getDrawableRes());
        imageViewHolder.headingText.setText(imageDto.getHeading());
        imageViewHolder.descOneText.setText(imageDto.getDesc1());
        imageViewHolder.descTwoText.setText(imageDto.getDesc2());
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout = isHorizontal ? R.layout.item_how_it_works_card : R.layout.item_how_it_works_row;
        // Passing the parent with attachToRoot false lets the layout's own size params apply,
        // while RecyclerView adds the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return new ImageViewHolder(view);
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder {

        ImageView image;
        TextView headingText, descOneText, descTwoText;

        public ImageViewHolder(View itemView) {
            super(itemView);
            // Lookups run once per inflated view and are reused on every later bind of this
            // holder.
            image = itemView.findViewById(R.id.how_it_works_img);
            headingText = itemView.findViewById(R.id.how_it_works_heading_text);
            descOneText = itemView.findViewById(R.id.how_it_works_desc_one_text);
            descTwoText = itemView.findViewById(R.id.how_it_works_desc_two_text);
        }
    }
}
