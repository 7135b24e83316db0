/*
 * Checks the full-progress screen, and the two screens it leads to, for a subscribed user. The
 * first test compares the progress header, the per-session photo tabs and the comparison against
 * the track history the server returns. The second checks that the six week and month charts plot
 * the same x values and severities as the server's week and month answer. A Before step clears the
 * cached track history so that each test loads it anew.
 */
package com.solronix.acneintelligence.results;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solronix.acneintelligence.AppDriver;
import com.solronix.acneintelligence.R;
import com.solronix.acneintelligence.StandInUser;
import com.solronix.acneintelligence.activities.CompareActivity;
import com.solronix.acneintelligence.activities.PhotosActivity;
import com.solronix.acneintelligence.activities.ProgressActivity;
import com.solronix.acneintelligence.mpchart.charts.LineChart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import torveren.CommonClasses.StaticValues;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Full progress (ProgressActivity), the session photos (PhotosActivity) and the comparison (CompareActivity). */
@RunWith(RobolectricTestRunner.class)
public class ProgressTest {

    private final AppDriver driver = new AppDriver();

    /**
     * StaticValues fields are static, so a history left by an earlier test in the same process
     * would be shown instead of this test's own.
     */
    @Before
    public void freshProcess() {
        StaticValues.trackHistory = null;
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    @Test
    public void fullProgressOpensThePhotoOfEachSessionAndTheComparison() {
        StandInUser user = new StandInUser(driver, "progress@example.com");
        // One session two days back before subscribing, and the latest after it, give two photo
        // tabs.
        JsonObject first = user.consultOn(LocalDate.now().minusDays(2), 0.05);
        user.subscribe();
        JsonObject latest = user.consult(0.3);
        user.seedLogin();
        driver.launch();

        driver.click(R.id.full_progress_container);
        assertTrue(driver.screen(), driver.top() instanceof ProgressActivity);
        // The server's answer to the same call gives the display name that the header must show.
        JsonObject track = user.askFor("GetTrackHistoryForVisualization");
        assertEquals(track.get("latestSessionDisplayName").getAsString(), driver.text(R.id.today_txt));
        // Both the first and the latest session image must show a picture.
        assertTrue(Screens.showsPicture(driver, Screens.view(driver, R.id.first_time_image)));
        assertTrue(Screens.showsPicture(driver, Screens.view(driver, R.id.today_session_img)));

        driver.click(R.id.see_photos_container_rl);
        assertTrue(driver.screen(), driver.top() instanceof PhotosActivity);
        TabLayout days = Screens.view(driver, R.id.day_tab_layout);
        assertEquals(2, days.getTabCount());
        // Tabs are labelled MMM dd, oldest first, one per session.
        assertEquals(tabDate(first), days.getTabAt(0).getText().toString());
        assertEquals(tabDate(latest), days.getTabAt(1).getText().toString());
        assertEquals(2, ((RecyclerView) Screens.view(driver, R.id.session_recycler_view)).getAdapter().getItemCount());
        assertEquals(severity(first), driver.text(R.id.acne_grade_text));
        // Selecting the second tab moves the grade to the latest session's, and that page's image
        // must show a picture.
        days.getTabAt(1).select();
        driver.settle();
        assertEquals(severity(latest), driver.text(R.id.acne_grade_text));
        RecyclerView.ViewHolder page = ((RecyclerView) Screens.view(driver, R.id.session_recycler_view)).findViewHolderForAdapterPosition(1);
        assertTrue(Screens.showsPicture(driver, page.itemView.findViewById(R.id.session_img)));

        driver.click(R.id.compare_ll);
        assertTrue(driver.screen(), driver.top() instanceof CompareActivity);
        assertEquals(track.get("latestSessionDisplayName").getAsString(), driver.text(R.id.compare_latest_text));
        assertTrue(Screens.showsPicture(driver, Screens.view(driver, R.id.compare_baseline_img)));
        assertTrue(Screens.showsPicture(driver, Screens.view(driver, R.id.compare_latest_img)));
    }

    @Test
    public void weekChartsPlotEachDayAndMonthChartsEachWeek() {
        StandInUser user = new StandInUser(driver, "progress-charts@example.com");
        LocalDate today = LocalDate.now();
        // Monday and Sunday of the current ISO week give the week charts two days, and days 1 and
        // 28 give the month charts two more sessions.
        user.consultOn(today.with(DayOfWeek.MONDAY), 0.05);
        user.subscribe();
        user.consultOn(today.with(DayOfWeek.SUNDAY), 0.3);
        user.consultOn(today.withDayOfMonth(1), 0.1);
        user.consultOn(today.withDayOfMonth(28), 0.2);
        user.seedLogin();
        driver.launch();
        driver.click(R.id.full_progress_container);

        JsonObject standIn = user.askFor("getWeeklyAndMonthlyVisualizationHistory");
        JsonArray week = standIn.getAsJsonArray("last7ConsultationsInfo");
        JsonArray month = standIn.getAsJsonArray("monthlyConsultationsInfo");
        // Each chart must plot, in the server's order, the x field (weekDayNumber or weekNumber)
        // paired with the severity of its feature.
        assertEquals(points(week, "weekDayNumber", "acne"), DashboardTest.points(chart(R.id.chart_severity_week)));
        assertEquals(points(week, "weekDayNumber", "dryness"), DashboardTest.points(chart(R.id.chart_dryness_week)));
        assertEquals(points(week, "weekDayNumber", "acneInflamation"), DashboardTest.points(chart(R.id.chart_inflammation_week)));
        assertEquals(points(month, "weekNumber", "acne"), DashboardTest.points(chart(R.id.chart_severity_month)));
        assertEquals(points(month, "weekNumber", "dryness"), DashboardTest.points(chart(R.id.chart_dryness_month)));
        assertEquals(points(month, "weekNumber", "acneInflamation"), DashboardTest.points(chart(R.id.chart_inflammation_month)));
        LineChart weekChart = chart(R.id.chart_severity_week);
        // x = 0 is labelled MON on the week chart, and x = 1 is labelled WEEK 1 on the month
        // chart.
        assertEquals("MON", weekChart.getXAxis().getValueFormatter().getFormattedValue(0f, weekChart.getXAxis()));
        LineChart monthChart = chart(R.id.chart_severity_month);
        assertEquals("WEEK 1", monthChart.getXAxis().getValueFormatter().getFormattedValue(1f, monthChart.getXAxis()));
    }

    /**
     * Looks a chart up on the screen in front and fails unless it is visible and has data.
     */
    private LineChart chart(int id) {
        LineChart chart = Screens.view(driver, id);
        assertEquals(View.VISIBLE, chart.getVisibility());
        assertNotNull(chart.getData());
        return chart;
    }

    /**
     * Builds the expected x, y pairs from the server's sessions: x from the given field and y from
     * that feature's severity; a session gives, for example, its weekDayNumber followed by its
     * acne severity.
     */
    private static List<Float> points(JsonArray sessions, String x, String feature) {
        List<Float> points = new ArrayList<>();
        for (JsonElement session : sessions) {
            points.add(session.getAsJsonObject().get(x).getAsFloat());
            points.add(session.getAsJsonObject().getAsJsonObject(feature).get("severity").getAsFloat());
        }
        return points;
    }

    private static String severity(JsonObject result) {
        return result.getAsJsonObject("acne").get("severity").getAsString();
    }

    /**
     * Reformats the stored MMM dd, yyyy date to the tab label's MMM dd; a ParseException is
     * wrapped so that callers need no throws clause.
     */
    private static String tabDate(JsonObject result) {
        try {
            return new SimpleDateFormat("MMM dd", Locale.US)
                    .format(new SimpleDateFormat("MMM dd, yyyy", Locale.US).parse(result.get("consultationDate").getAsString()));
        } catch (java.text.ParseException e) {
            throw new IllegalStateException(e);
        }
    }
}
