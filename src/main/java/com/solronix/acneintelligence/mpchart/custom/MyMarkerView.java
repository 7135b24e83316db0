package com.solronix.acneintelligence.mpchart.custom;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.solronix.acneintelligence.R;
import com.solronix.acneintelligence.mpchart.components.MarkerView;
import com.solronix.acneintelligence.mpchart.data.Entry;
import com.solronix.acneintelligence.mpchart.highlight.Highlight;

/**
 * The chart marker of the progress charts: the selected session's image and its date.
 * Each entry's data is Object[]{Drawable marker, String date ("MMM dd"), String image URL}; the
 * marker drawable stands in for the image while it loads or when it can't be loaded.
 */
public class MyMarkerView extends MarkerView {

    private final TextView dateText;
    private final ImageView image;
    private Entry shownEntry;

    public MyMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        dateText = findViewById(R.id.marker_date);
        image = findViewById(R.id.marker_image);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        if (e.getData() instanceof Object[]) {
            Object[] data = (Object[]) e.getData();
            Drawable marker = data.length > 0 ? (Drawable) data[0] : null;
            String date = data.length > 1 ? (String) data[1] : null;
            String url = data.length > 2 ? (String) data[2] : null;
            dateText.setText(date);
            // The chart refreshes the marker on every draw: load only when the point changed.
            if (e != shownEntry) {
                shownEntry = e;
                Glide.with(getContext()).load(url).placeholder(marker).error(marker)
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException ex, Object model, Target<Drawable> target, boolean isFirstResource) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                // The marker is drawn onto the chart, not attached: redraw the chart.
                                if (getChartView() != null)
                                    getChartView().postInvalidate();
                                return false;
                            }
                        })
                        .into(image);
            }
        }
        super.refreshContent(e, highlight);
    }
}
