package com.solronix.acneintelligence.activities;

import Models.TrackHistory;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import torveren.CommonClasses.AnalyticsUtils;
import torveren.CommonClasses.ScreenCodes;
import torveren.CommonClasses.StaticValues;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.solronix.acneintelligence.R;

/**
 * Side by side: the first (baseline) session image and the latest one, both from
 * StaticValues.trackHistory. Opened from PhotosActivity without extras; back returns there.
 */
public class CompareActivity extends AppCompatActivity {

    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compare);
        context = this;
        init();
    }

    private void init() {
        // The code is set before the hit call, which is passed its value; the previous screen's
        // code is logged first.
        StaticValues.currentScreenCode = ScreenCodes.compare;
        AnalyticsUtils.addAnalytic(context, AnalyticsUtils.previousScreenCode, "");
        AnalyticsUtils.addHitAnalytic(context, StaticValues.currentScreenCode, "");

        ImageView backButton = findViewById(R.id.back_icon_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // A missing history still runs the loads, which then show the error image.
        TrackHistory trackHistory = StaticValues.trackHistory;
        if (trackHistory == null)
            trackHistory = new TrackHistory();

        RequestOptions requestOptions = new RequestOptions()
                .timeout(30000)
                .placeholder(R.drawable.ic_baseline_person_24)
                .error(R.drawable.ic_baseline_cloud_off_24)
                .skipMemoryCache(false);
        ImageView baselineImage = findViewById(R.id.compare_baseline_img);
        ImageView latestImage = findViewById(R.id.compare_latest_img);
        Glide.with(context).setDefaultRequestOptions(requestOptions).load(trackHistory.getBaselineSessionImageURl()).into(baselineImage);
        Glide.with(context).setDefaultRequestOptions(requestOptions).load(trackHistory.getLatestSessionImageURl()).into(latestImage);

        // The layout's caption stays unless the latest session has a non-empty display name.
        if (trackHistory.getLatestSessionDisplayName() != null && !trackHistory.getLatestSessionDisplayName().equalsIgnoreCase("")) {
            TextView latestImageText = findViewById(R.id.compare_latest_text);
            latestImageText.setText(trackHistory.getLatestSessionDisplayName());
        }
    }

    @Override
    public void onBackPressed() {
        // Going back records the photos screen's code (1041) before this screen finishes.
        StaticValues.currentScreenCode = ScreenCodes.photosActivity;
        AnalyticsUtils.addAnalytic(context, AnalyticsUtils.previousScreenCode, "");
        AnalyticsUtils.addHitAnalytic(context, StaticValues.currentScreenCode, "");
        finish();
    }
}
