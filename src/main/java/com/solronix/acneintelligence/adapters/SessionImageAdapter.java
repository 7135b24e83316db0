/*
 * Loads each SessionHistory's original image URL into a full-width ImageView with Glide. The
 * RequestOptions are built once in the constructor and applied on every bind. As a result, the
 * placeholder, error image and timeout are the same for all pages.
 */
package com.solronix.acneintelligence.adapters;

import Models.SessionHistory;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.solronix.acneintelligence.R;

import java.util.List;

/**
 * One full-width page per analysis session, showing the session's original image loaded from its
 * URL.
 */
public class SessionImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    List<SessionHistory> sessionHistories;
    /**
     * Built once and shared by every bind, not rebuilt per page.
     */
    private RequestOptions requestOptions;

    public SessionImageAdapter(Context context, List<SessionHistory> sessionHistories) {
        this.context = context;
        this.sessionHistories = sessionHistories;
        // Same options as the other session image loads: 30 s timeout, a person placeholder and a
        // cloud-off image on failure.
        requestOptions = new RequestOptions()
                .timeout(30000)
                .placeholder(R.drawable.ic_baseline_person_24)
                .error(R.drawable.ic_baseline_cloud_off_24)
                .skipMemoryCache(false);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no page is created.
        return sessionHistories == null ? 0 : sessionHistories.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Glide.with(context) ties the request to that context's lifecycle. Loading into a reused
        // ImageView replaces any request still pending for that view, so a recycled page shows its
        // own session's image rather than the earlier one.
        Glide.with(context).setDefaultRequestOptions(requestOptions)
                .load(sessionHistories.get(position).getOriginalImage())
                .into(((SessionImageViewHolder) holder).sessionImage);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with the parent but not attached, so the layout's full-width params apply.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_session_image, parent, false);
        return new SessionImageViewHolder(view);
    }

    public class SessionImageViewHolder extends RecyclerView.ViewHolder {

        ImageView sessionImage;

        public SessionImageViewHolder(View itemView) {
            super(itemView);
            sessionImage = itemView.findViewById(R.id.session_img);
        }
    }
}
