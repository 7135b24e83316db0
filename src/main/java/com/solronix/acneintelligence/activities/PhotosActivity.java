/*
 * Shows a signed-in user's past analysis sessions as a horizontal image list that snaps one item
 * at a time, with a row of date tabs and acne, dryness and inflammation bars for the chosen
 * session. All session data is read from the shared StaticValues.trackHistory, and tab index i and
 * list position i refer to the same session. Swiping and tapping keep each other in step through
 * currentPosition: the snap helper reports the settled position, which selects the matching tab,
 * and a tab selection scrolls the list and refreshes the bars. Without a login response the screen
 * hands off to the splash screen.
 */
package com.solronix.acneintelligence.activities;

import Models.Product;
import Models.SessionHistory;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import torveren.CommonClasses.AnalyticsUtils;
import torveren.CommonClasses.ScreenCodes;
import torveren.CommonClasses.StaticValues;

import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.tabs.TabLayout;
import com.solronix.acneintelligence.R;
import com.solronix.acneintelligence.adapters.SessionImageAdapter;
import com.solronix.acneintelligence.adapters.SnapHelperOneByOne;
import com.solronix.acneintelligence.fragments.AddOnFragment;
import com.solronix.acneintelligence.fragments.AnalysisResultsFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.elrilin.torveren.CustomViews.CustomTFSpan;
import org.elrilin.torveren.CustomViews.TypeFaces;

public class PhotosActivity extends AppCompatActivity {
    private Context context;
    private ImageView backButton;
    private TabLayout dayTabLayout;
    private RecyclerView sessionRecyclerView;
    private SessionImageAdapter sessionImageAdapter;
    private ProgressDialog progressDialog;
    private LinearLayoutManager sessionLinearLayout;
    private List<Product> addOnProducts;
    private RequestOptions requestOptions;
    private TextView analysisTimeTxt, analysisDateTxt, acneSeverity, drynessGradeTxt, inflammationGradeText;
    private LinearLayout compareLL, noDataLayout;
    private ProgressBar acnePb, drynessPb, inflammationPb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photos);
        // context is assigned before init() because the dialog, the analytics calls and every
        // helper below read this field.
        context = this;
        init();
    }

    /**
     * Everything here needs a logged-in session; when StaticValues.loginResponse is null, no view
     * is wired and the splash screen replaces this activity.
     */
    private void init() {
        if (StaticValues.loginResponse != null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(false);
            Typeface typeface = TypeFaces.getTypeFace(context, "fonts/Roboto-Medium.ttf");
            CustomTFSpan mTypefaceSpan = new CustomTFSpan(typeface);
            SpannableString s = new SpannableString(getResources().getString(R.string.app_name));
            s.setSpan(mTypefaceSpan, 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            s.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.indigo_blue)), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // This plain title is overwritten on the next line by the styled span, so the Roboto
            // Medium font and indigo colour are what the dialog shows.
            progressDialog.setTitle(context.getResources().getString(R.string.app_name));
            progressDialog.setTitle(s);
            progressDialog.setMessage(context.getResources().getString(R.string.loading_history));
            // The current screen code is set before the two analytics calls so that the hit is
            // recorded against this screen.
            StaticValues.currentScreenCode = ScreenCodes.photosActivity;
            AnalyticsUtils.addAnalytic(context, AnalyticsUtils.previousScreenCode, "");
            AnalyticsUtils.addHitAnalytic(context, StaticValues.currentScreenCode, "");
            backButton = findViewById(R.id.back_icon_btn);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Back records the progress screen as the destination before finishing, so
                    // analytics see the return there.
                    StaticValues.currentScreenCode = ScreenCodes.progress;
                    AnalyticsUtils.addAnalytic(context, AnalyticsUtils.previousScreenCode, "");
                    AnalyticsUtils.addHitAnalytic(context, StaticValues.currentScreenCode, "");
                    finish();
                    System.gc();
                    Runtime.getRuntime().gc();
                }
            });
            compareLL = findViewById(R.id.compare_ll);
            compareLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    moveToCompareScreen();
                }
            });
            // Glide options: a 30000 ms timeout, a person icon while loading, a cloud-off icon on
            // failure, and the memory cache left in use.
            requestOptions = new RequestOptions()
                    .timeout(30000)
                    .placeholder(R.drawable.ic_baseline_person_24)
                    .error(R.drawable.ic_baseline_cloud_off_24)
                    .skipMemoryCache(false);
            setupImages();
        } else {
            moveToSplashScreen();
        }

    }

    /**
     * Builds one tab per session and an adapter over the same list, then links swipes and tab taps
     * and shows the first session's scores.
     */
    private void setupImages() {
        sessionRecyclerView = findViewById(R.id.session_recycler_view);
        sessionLinearLayout = new LinearLayoutManager(context);
        sessionLinearLayout.setOrientation(LinearLayoutManager.HORIZONTAL);
        sessionRecyclerView.setLayoutManager(sessionLinearLayout);
        sessionRecyclerView.setNestedScrollingEnabled(true);
        dayTabLayout = findViewById(R.id.day_tab_layout);
        noDataLayout = findViewById(R.id.no_data_layout);
        noDataLayout.setVisibility(View.GONE);
        if (StaticValues.trackHistory != null && StaticValues.trackHistory.getSessionsHistory() != null) {
            for (SessionHistory sessionHistory : StaticValues.trackHistory.getSessionsHistory()) {
                TabLayout.Tab tab = dayTabLayout.newTab();
                // A value in the pattern yyyy-MM-dd HH:mm:ss.SSS becomes an abbreviated month plus
                // a two-digit day; if parsing fails, date stays null and the raw string is used as
                // the tab label.
                SimpleDateFormat inSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                SimpleDateFormat outSdf = new SimpleDateFormat("MMM dd");
                Date date = null;
                try {
                    date = inSdf.parse(sessionHistory.getDateTime());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                tab.setText(date != null ? outSdf.format(date) : sessionHistory.getDateTime());
                dayTabLayout.addTab(tab);
            }
        }
        // With no history, the adapter is given null instead of a list.
        sessionImageAdapter = new SessionImageAdapter(context, StaticValues.trackHistory != null ? StaticValues.trackHistory.getSessionsHistory() : null);
        // When addOnProducts holds at most one entry, the horizontal manager is replaced by one
        // that reports no vertical scrolling.
        if (addOnProducts != null && addOnProducts.size() <= 1) {
            LinearLayoutManager manager = new LinearLayoutManager(context) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            };
            sessionRecyclerView.setLayoutManager(manager);
        }
        sessionRecyclerView.setAdapter(sessionImageAdapter);
        // The snap helper calls back with the position the list settled on, which then selects the
        // matching tab.
        AddOnFragment.onViewFlippedListener mListener = new AddOnFragment.onViewFlippedListener() {
            @Override
            public void getCurrentPosition(int currentPos) {
                updateScoresAndTitleByPos(currentPos);
            }
        };
        SnapHelperOneByOne mSnapHelperOneByOne = new SnapHelperOneByOne(mListener);
        mSnapHelperOneByOne.attachToRecyclerView(sessionRecyclerView);
        dayTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Log.d("TAG", "onTabSelected: " + tab.getTag());
                // The list is scrolled only when the tab differs from currentPosition, so a tab
                // selected because of a swipe does not scroll the list again.
                if (tab.getPosition() != currentPosition) {
                    Log.d("TAG", "onTabSelected: currentPos" + currentPosition + " tabPos" + tab.getPosition());
                    sessionRecyclerView.smoothScrollToPosition(tab.getPosition());
                }
                if (StaticValues.trackHistory != null && StaticValues.trackHistory.getSessionsHistory() != null && StaticValues.trackHistory.getSessionsHistory().get(tab.getPosition()) != null) {
                    setupResults(StaticValues.trackHistory.getSessionsHistory().get(tab.getPosition()));
                }
                // currentPosition is updated after the scroll check so that check compares against
                // the previously shown session.
                currentPosition = tab.getPosition();
                if (tab.getPosition() == StaticValues.trackHistory.getSessionsHistory().size() - 1) {
                    Log.d("TAG", "onTabSelected: " + tab.getPosition() + "-" + (StaticValues.trackHistory.getSessionsHistory().size() - 1));
                } else {
                    Log.d("TAG", "onTabSelected: " + tab.getPosition() + "-" + (StaticValues.trackHistory.getSessionsHistory().size() - 1));
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // TabLayout already selects the first tab added, before this listener exists, so selecting
        // it again goes to onTabReselected, which does nothing; the first session's scores are
        // therefore filled in explicitly below.
        if (dayTabLayout.getTabAt(0) != null) {
            dayTabLayout.getTabAt(0).select();
        }
        // A missing or empty history shows the no-data layout instead.
        if (StaticValues.trackHistory != null && StaticValues.trackHistory.getSessionsHistory() != null && StaticValues.trackHistory.getSessionsHistory().size() > 0 && StaticValues.trackHistory.getSessionsHistory().get(0) != null) {
            setupResults(StaticValues.trackHistory.getSessionsHistory().get(0));
        } else {
            noDataLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the three severity bars and their grade texts for one session; a null session sends
     * the user to the splash screen.
     */
    private void setupResults(SessionHistory sessionHistory) {
        try {
            if (sessionHistory == null) {
                moveToSplashScreen();
                return;
            }
            acneSeverity = findViewById(R.id.acne_grade_text);
            acnePb = findViewById(R.id.acne_pb);

            drynessGradeTxt = findViewById(R.id.dryness_grade_text);
            drynessPb = findViewById(R.id.dryness_pb);

            inflammationGradeText = findViewById(R.id.inflammation_grade_text);
            inflammationPb = findViewById(R.id.inflammation_pb);

            analysisTimeTxt = findViewById(R.id.analysis_time_txt);
            analysisDateTxt = findViewById(R.id.analysis_date_txt);

            // For each feature, progress is the session's severity and the maximum comes from the
            // matching HomeActivity.Features value; setColorDrawable then styles the bar and its
            // text.
            if (sessionHistory.getAcne() != null) {
                acnePb.setProgress(sessionHistory.getAcne().getSeverity());
                acnePb.setMax(HomeActivity.Features.ACNE.getMaxSeverity());
                AnalysisResultsFragment.setColorDrawable(context, sessionHistory.getAcne().getSeverity(), HomeActivity.Features.ACNE, acnePb, acneSeverity);
            } else {
                acnePb.setProgress(0);
                acnePb.setMax(HomeActivity.Features.ACNE.getMaxSeverity());
                // A missing acne result shows a dash, while missing dryness or inflammation
                // results show the unable_to_load string.
                acneSeverity.setText("-");
            }
            if (sessionHistory.getDryness() != null) {
                drynessPb.setProgress(sessionHistory.getDryness().getSeverity());
                drynessPb.setMax(HomeActivity.Features.DRYNESS.getMaxSeverity());
                AnalysisResultsFragment.setColorDrawable(context, sessionHistory.getDryness().getSeverity(), HomeActivity.Features.DRYNESS, drynessPb, drynessGradeTxt);
            } else {
                drynessPb.setProgress(0);
                drynessPb.setMax(HomeActivity.Features.DRYNESS.getMaxSeverity());
                drynessGradeTxt.setText(context.getResources().getString(R.string.unable_to_load));
            }
            if (sessionHistory.getAcneInflamation() != null) {
                inflammationPb.setProgress(sessionHistory.getAcneInflamation().getSeverity());
                inflammationPb.setMax(HomeActivity.Features.INFLAMMATION.getMaxSeverity());
                AnalysisResultsFragment.setColorDrawable(context, sessionHistory.getAcneInflamation().getSeverity(), HomeActivity.Features.INFLAMMATION, inflammationPb, inflammationGradeText);
            } else {
                inflammationPb.setProgress(0);
                inflammationPb.setMax(HomeActivity.Features.INFLAMMATION.getMaxSeverity());
                inflammationGradeText.setText(context.getResources().getString(R.string.unable_to_load));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * currentPosition is set before the tab is selected so the tab listener sees no change and
     * does not scroll the list. For example, a swipe to position 2 sets it to 2, and tab 2's
     * selection then only refreshes the bars. A position with no tab is ignored.
     */
    private void updateScoresAndTitleByPos(int pos) {
        currentPosition = pos;
        Log.d("TAG", "updateScoresAndTitleByPos: " + pos);
        if (dayTabLayout.getTabAt(pos) != null) {
            dayTabLayout.getTabAt(pos).select();
        }
    }
    /**
     * -1 means no session is shown yet, so the first selection of any tab counts as a change.
     */
    int currentPosition = -1;

    /**
     * The compare screen is started on top, leaving this activity on the back stack.
     */
    public void moveToCompareScreen() {
        startActivity(new Intent(context, CompareActivity.class));
    }

    /**
     * Starts the splash screen with isBack set to true and finishes this activity so the user
     * cannot return to it.
     */
    public void moveToSplashScreen() {
        Intent intent = new Intent(context, SplashScreenActivity.class);
        intent.putExtra("isBack", true);
        startActivity(intent);
        finish();
        System.gc();
        Runtime.getRuntime().gc();
    }
}
