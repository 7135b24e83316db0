/*
 * Checks the Profile dashboard in four states. With an order it greets the user by name, charts
 * each session and offers the how-it-works carousel; without one it asks for the order and answers
 * progress taps with a subscription message. The last two tests mark the week and month data stale
 * through StaticValues.updateWeekMonthData and check that returning to Profile reloads the data
 * and clears the flag, including when the screen turns while the reload requests hang. Expected
 * values come from the JSON the server returns.
 */
package com.solronix.acneintelligence.results;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solronix.acneintelligence.AppDriver;
import com.solronix.acneintelligence.R;
import com.solronix.acneintelligence.StandInUser;
import com.solronix.acneintelligence.activities.HowAcneIntelligenceWorksActivity;
import com.solronix.acneintelligence.fragments.CurrentAnalysisFragment;
import com.solronix.acneintelligence.fragments.ProfileFragment;
import com.solronix.acneintelligence.mpchart.charts.LineChart;
import com.solronix.acneintelligence.mpchart.data.Entry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import Models.SessionHistory;
import torveren.CommonClasses.StaticValues;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Profile dashboard, its progress chart (drawn by the chart stand-in) and the "how it works" carousel. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    private final AppDriver driver = new AppDriver();

    @After
    public void tearDown() {
        driver.stop();
    }

    @Test
    public void withAnOrderTheDashboardChartsEverySession() throws Exception {
        StandInUser user = new StandInUser(driver, "dashboard@example.com");
        // The first session comes three days before the subscription and the second after it; the
        // name given to subscribe feeds the greeting.
        JsonObject first = user.consultOn(LocalDate.now().minusDays(3), 0.05);
        user.subscribe("Dana");
        JsonObject second = user.consult(0.3);
        user.seedLogin();
        driver.launch();

        assertTrue(driver.screen(), driver.topFragment() instanceof ProfileFragment);
        assertTrue(driver.visibleTexts().toString(), driver.visibleTexts().contains("Hi Dana"));
        LineChart chart = Screens.view(driver, R.id.chart1);
        assertEquals(View.VISIBLE, chart.getVisibility());
        // two sessions of a 7-slot chart sit in the middle: two empty slots before them
        assertEquals(Arrays.asList(2f, severity(first), 3f, severity(second)), points(chart));
        // The chart's x labels are dates in MM/dd/yy, so the first session's stored MMM dd, yyyy
        // date is reformatted to compare with the label at x = 2.
        String firstDay = new SimpleDateFormat("MM/dd/yy", Locale.US)
                .format(new SimpleDateFormat("MMM dd, yyyy", Locale.US).parse(first.get("consultationDate").getAsString()));
        assertEquals(firstDay, chart.getXAxis().getValueFormatter().getFormattedValue(2f, chart.getXAxis()));

        RecyclerView carousel = Screens.view(driver, R.id.how_acne_works_rv);
        // The carousel holds three pages, and its first row shows the first heading of
        // image_headings.
        assertEquals(3, carousel.getAdapter().getItemCount());
        assertEquals(driver.top().getResources().getStringArray(R.array.image_headings)[0],
                Screens.rows(driver, R.id.how_acne_works_rv, R.id.how_it_works_heading_text).get(0));
        driver.click(R.id.link_how_it_works_rl);
        assertTrue(driver.screen(), driver.top() instanceof HowAcneIntelligenceWorksActivity);
        // The how-it-works screen shows the same three-page carousel, and there the second row is
        // checked against the second heading.
        assertEquals(3, ((RecyclerView) Screens.view(driver, R.id.how_acne_works_rv)).getAdapter().getItemCount());
        assertEquals(driver.top().getResources().getStringArray(R.array.image_headings)[1],
                Screens.rows(driver, R.id.how_acne_works_rv, R.id.how_it_works_heading_text).get(1));
    }

    @Test
    public void withoutAnOrderTheDashboardAsksForTheOrder() {
        StandInUser user = new StandInUser(driver, "dashboard-unordered@example.com");
        user.consult(0.1);
        user.consult(0.2);
        user.seedLogin();
        Screens.launchToResults(driver);
        driver.click(R.id.finish_order_later_txt);

        assertTrue(driver.screen(), driver.topFragment() instanceof ProfileFragment);
        assertEquals(driver.top().getString(R.string.click_here_to_continue_order), driver.text(R.id.header_button_text_consult));
        // Without an order the chart is hidden behind an empty progress view, and tapping progress
        // only toasts the subscription message.
        assertEquals(View.VISIBLE, Screens.view(driver, R.id.empty_progress_ll).getVisibility());
        assertEquals(View.GONE, Screens.view(driver, R.id.chart1).getVisibility());
        driver.click(R.id.full_progress_container);
        assertEquals(driver.top().getString(R.string.subscription_msg), ShadowToast.getTextOfLatestToast());
        // Consulting still works and opens the current analysis.
        driver.click(R.id.consult_now_ll);
        assertTrue(driver.screen(), driver.topFragment() instanceof CurrentAnalysisFragment);
    }

    @Test
    public void afterAConsultationTheDashboardReloadsTheWeekAndMonthData() {
        StandInUser user = new StandInUser(driver, "dashboard-reload@example.com");
        // Days 1 and 28 exist in every month, so both sessions fall in the current month whatever
        // today is.
        user.consultOn(LocalDate.now().withDayOfMonth(1), 0.05);
        user.subscribe();
        user.seedLogin();
        driver.launch();

        // a consultation finishes (as ConsultationActivity ends one): a new result and the graph data marked stale
        user.consultOn(LocalDate.now().withDayOfMonth(28), 0.3);
        // Switching away from Profile and back is what prompts the reload of the data marked stale
        // here.
        StaticValues.updateWeekMonthData = true;
        driver.tab(R.id.navigation_settings);
        driver.tab(R.id.navigation_profile);

        // After the reload the flag is cleared, and the app's login response holds the same
        // sessions, in the same imageID order, as the server's answer.
        assertFalse(StaticValues.updateWeekMonthData);
        JsonObject standIn = user.askFor("getWeeklyAndMonthlyVisualizationHistory");
        assertEquals(imageIds(standIn.getAsJsonArray("monthlyConsultationsInfo")),
                imageIds(StaticValues.loginResponse.getMonthlyConsultationsInfo()));
        assertEquals(imageIds(standIn.getAsJsonArray("last7ConsultationsInfo")),
                imageIds(StaticValues.loginResponse.getLast7ConsultationsInfo()));
    }

    @Test
    public void aTurnWhileTheWeekAndMonthDataLoadLeavesThemToTheTurnedScreen() throws Exception {
        StandInUser user = new StandInUser(driver, "dashboard-turn@example.com");
        user.consultOn(LocalDate.now().withDayOfMonth(1), 0.05);
        user.subscribe();
        user.seedLogin();
        driver.launch();
        StaticValues.updateWeekMonthData = true;
        driver.tab(R.id.navigation_settings);

        // the requests go to a port that takes them and never answers, until it closes
        String standIn = StaticValues.SERVICE_BASE_URL;
        // Port 0 takes any free port on loopback, with a backlog of 50; connections are queued but
        // never read, so requests hang until the socket closes at the end of the try.
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            // Only the port in the base URL changes, from the server's port to the silent one.
            StaticValues.SERVICE_BASE_URL = standIn.replace(":" + driver.server.port() + "/", ":" + silent.getLocalPort() + "/");
            // A direct click plus one idle of the main looper starts the reload without settling,
            // so the turn happens while the requests are still open.
            driver.top().findViewById(R.id.navigation).findViewById(R.id.navigation_profile).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            driver.rotate();
        }
        // Closing the socket ends the open requests, and the real URL goes back before settle so
        // the retry below reaches the server.
        StaticValues.SERVICE_BASE_URL = standIn;
        driver.settle();
        // The failure surfaces on the turned screen as the internet-connection alert.
        assertTrue(driver.visibleTexts().toString(),
                driver.visibleTexts().contains(AppDriver.string(R.string.please_check_your_internet_connection)));
        driver.dialogButton(DialogInterface.BUTTON_NEGATIVE); // Retry
        // Retry reloads the data, so the flag ends cleared and Profile stays in front.
        assertFalse(StaticValues.updateWeekMonthData);
        assertTrue(driver.screen(), driver.topFragment() instanceof ProfileFragment);
    }

    private static float severity(JsonObject result) {
        return result.getAsJsonObject("acne").get("severity").getAsFloat();
    }

    /**
     * Flattens the first data set into x, y pairs in entry order; two sessions at slots 2 and 3
     * give [2, s1, 3, s2]. ProgressTest uses it too.
     */
    static List<Float> points(LineChart chart) {
        List<Float> points = new ArrayList<>();
        for (Entry entry : chart.getData().getDataSetByIndex(0).getValues()) {
            points.add(entry.getX());
            points.add(entry.getY());
        }
        return points;
    }

    /**
     * Both imageIds overloads reduce a session list to its imageIDs in order, one from the
     * server's JSON and one from the parsed login response, so the two can be compared as lists.
     */
    private static List<Integer> imageIds(JsonArray sessions) {
        List<Integer> ids = new ArrayList<>();
        for (JsonElement session : sessions) {
            ids.add(session.getAsJsonObject().get("imageID").getAsInt());
        }
        return ids;
    }

    private static List<Integer> imageIds(List<SessionHistory> sessions) {
        List<Integer> ids = new ArrayList<>();
        for (SessionHistory session : sessions) {
            ids.add(session.getImageID());
        }
        return ids;
    }
}
