package com.solronix.acneintelligence.adapters;

import Models.ContentDescription;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import torveren.CommonClasses.UlTagHandler;

import com.solronix.acneintelligence.R;

import java.util.List;

/**
 * Rows of HTML text (directions, ingredients, tips). A heading row is shown bold and larger; other
 * rows are rendered from HTML, with list items turned into bullet lines by UlTagHandler.
 */
public class TermsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    List<ContentDescription> contentDescriptions;
    Context context;

    public TermsAdapter(List<ContentDescription> contentDescriptions, Context context) {
        this.contentDescriptions = contentDescriptions;
        this.context = context;
    }

    /**
     * Replaces the whole list and redraws every row.
     */
    public void refreshWithText(List<ContentDescription> contentDescriptions) {
        this.contentDescriptions = contentDescriptions;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return contentDescriptions == null ? 0 : contentDescriptions.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ContentDescription contentDescription = contentDescriptions.get(position);
        TextView contentText = ((TermsViewHolder) holder).contentText;
        // A product without this text gives a null content, shown as an empty row.
        String content = contentDescription.getContent() == null ? "" : contentDescription.getContent();
        contentText.setText(Html.fromHtml(content, null, new UlTagHandler()));

        if (contentDescription.isHeading()) {
            contentText.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
            contentText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        } else {
            contentText.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
            contentText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_terms, parent, false);
        return new TermsViewHolder(view);
    }

    public class TermsViewHolder extends RecyclerView.ViewHolder {

        TextView contentText;

        public TermsViewHolder(View itemView) {
            super(itemView);
            contentText = itemView.findViewById(R.id.terms_content_text);
        }
    }
}
