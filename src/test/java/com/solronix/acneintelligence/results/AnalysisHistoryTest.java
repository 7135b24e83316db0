/*
 * Checks the Analysis tab for a user with two consultations and no order. The current tab lists
 * only the latest result. The history tab loads both results newest first, with titles, dates and
 * severities taken from the results the server stores, and its continue button leads to the order
 * summary. The expected strings come from the JSON each consultation call returns, so the test
 * fixes no dates.
 */
package com.solronix.acneintelligence.results;

import android.view.View;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.solronix.acneintelligence.AppDriver;
import com.solronix.acneintelligence.R;
import com.solronix.acneintelligence.StandInUser;
import com.solronix.acneintelligence.fragments.CurrentAnalysisFragment;
import com.solronix.acneintelligence.fragments.OrderSummaryFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.util.Arrays;

import torveren.CommonClasses.StaticValues;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The Analysis tab, its current analysis and the history loaded from the stand-in (getHistoryChunk). */
@RunWith(RobolectricTestRunner.class)
public class AnalysisHistoryTest {

    private final AppDriver driver = new AppDriver();

    @After
    public void tearDown() {
        driver.stop();
    }

    @Test
    public void historyTabLoadsEveryAnalysisNewestFirst() {
        StandInUser user = new StandInUser(driver, "history@example.com");
        // The older result is dated eight days back, and the latest is made after it.
        JsonObject older = user.consultOn(LocalDate.now().minusDays(8), 0.05);
        JsonObject latest = user.consult(0.3);
        user.seedLogin();
        Screens.launchToResults(driver);
        // Putting the order off leaves the user without one, which the continue-order step at the
        // end relies on.
        driver.click(R.id.finish_order_later_txt);

        driver.tab(R.id.navigation_analysis);
        assertTrue(driver.screen(), driver.topFragment() instanceof CurrentAnalysisFragment);
        assertEquals(Arrays.asList(driver.top().getString(R.string.latest_skin_analysis)),
                Screens.rows(driver, R.id.current_recycler_view, R.id.history_result_title_text));
        assertEquals(Arrays.asList(date(latest)), Screens.rows(driver, R.id.current_recycler_view, R.id.history_result_date_text));

        TabLayout tabs = Screens.view(driver, R.id.analysis_tab_layout);
        // Tab 1 is the history; the load it starts finishes inside settle, after which
        // historyLoadingDone must be set.
        tabs.getTabAt(1).select();
        driver.settle();
        assertTrue(StaticValues.historyLoadingDone);
        assertEquals(View.VISIBLE, Screens.view(driver, R.id.history_recycler_view).getVisibility());
        // The newest row's title joins the current-analysis string, a colon and its date, while
        // older rows show only the date.
        assertEquals(Arrays.asList(driver.top().getString(R.string.current_analysis) + ": " + date(latest), date(older)),
                Screens.rows(driver, R.id.history_recycler_view, R.id.history_result_title_text));
        assertEquals(Arrays.asList(severity(latest), severity(older)),
                Screens.rows(driver, R.id.history_recycler_view, R.id.history_acne_grade_text));

        // without an order the tab offers to continue it
        driver.click(R.id.continue_with_order_btn);
        assertTrue(driver.screen(), driver.topFragment() instanceof OrderSummaryFragment);
    }

    /**
     * Both helpers read, from a returned consultation, the fields the screen is expected to show.
     */
    private static String date(JsonObject result) {
        return result.get("consultationDate").getAsString();
    }

    private static String severity(JsonObject result) {
        return result.getAsJsonObject("acne").get("severity").getAsString();
    }
}
