/*
 * Checks the latest-analysis screen that a user with two consultations and no order reaches from
 * the launcher. The photo, the three grades, every description line, the morning routine, the
 * subscription button and the cued video must all match the latest result the server returned. The
 * links to the analysis and treatment explanations and to the zoomable photo each open a screen,
 * and back returns. A second test hands HomeActivity a missing-results error and checks that the
 * alert's positive button starts a new consultation.
 */
package com.solronix.acneintelligence.results;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solronix.acneintelligence.AppDriver;
import com.solronix.acneintelligence.R;
import com.solronix.acneintelligence.StandInUser;
import com.solronix.acneintelligence.activities.ConsultationActivity;
import com.solronix.acneintelligence.activities.HomeActivity;
import com.solronix.acneintelligence.activities.HowAnalysisWorksActivity;
import com.solronix.acneintelligence.activities.HowOurTreatmentWorksActivity;
import com.solronix.acneintelligence.activities.ImageViewActivity;
import com.solronix.acneintelligence.fragments.AnalysisResultsFragment;
import com.solronix.acneintelligence.fragments.OrderSummaryFragment;

import org.elrilin.torveren.CustomViews.TouchImageView;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The latest analysis, as a user with history and no order reaches it from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class LatestAnalysisTest {

    private final AppDriver driver = new AppDriver();

    @After
    public void tearDown() {
        driver.stop();
    }

    @Test
    public void latestAnalysisShowsPhotoGradesTipsRoutineAndItsLinks() {
        StandInUser user = new StandInUser(driver, "latest@example.com");
        user.consult(0.05);
        // Only the second, latest consultation drives the expected values; the first gives the
        // user a history.
        JsonObject latest = user.consult(0.2);
        user.seedLogin();

        Screens.launchToResults(driver);
        assertTrue(driver.screen(), driver.topFragment() instanceof AnalysisResultsFragment);
        // A drawable on the image view shows that the photo has been loaded.
        assertNotNull(((ImageView) Screens.view(driver, R.id.imageView)).getDrawable());
        assertEquals(latest.getAsJsonObject("acne").get("severity").getAsString(), driver.text(R.id.acne_grade_text));
        assertEquals(latest.getAsJsonObject("dryness").get("grade").getAsString(), driver.text(R.id.dryness_grade_text));
        assertEquals(latest.getAsJsonObject("acneInflamation").get("grade").getAsString(), driver.text(R.id.inflammation_grade_text));
        List<String> texts = driver.visibleTexts();
        // Each line of resultDescription must appear among the visible texts, in any order.
        for (JsonElement line : latest.getAsJsonArray("resultDescription")) {
            assertTrue(texts.toString(), texts.contains(line.getAsJsonObject().get("content").getAsString()));
        }
        RecyclerView morning = Screens.view(driver, R.id.mrng_recycler_view);
        // The morning list holds one row per morningProducts entry of the result.
        assertEquals(latest.getAsJsonArray("morningProducts").size(), morning.getAdapter().getItemCount());
        // Without an order, the button asks the user to start a subscription.
        assertEquals("Start your subscription", ((Button) Screens.view(driver, R.id.start_subscription_btn)).getText().toString());
        // The player view logs its calls under the YouTubePlayerView tag, and the video must have
        // been cued from 0.0 s.
        assertTrue(youTubeCalls().toString(), youTubeCalls().contains("cueVideo ZrV1ZeNsA8E at 0.0 s"));

        driver.click(R.id.how_analysis_works_rl);
        assertTrue(driver.screen(), driver.top() instanceof HowAnalysisWorksActivity);
        driver.back();
        driver.click(R.id.how_treatment_works_rl);
        assertTrue(driver.screen(), driver.top() instanceof HowOurTreatmentWorksActivity);
        driver.back();
        // The expand button opens the photo in a zoomable view, which must also hold a drawable.
        driver.click(R.id.expand_button);
        assertTrue(driver.screen(), driver.top() instanceof ImageViewActivity);
        TouchImageView zoomable = Screens.view(driver, R.id.touch_image_view);
        assertNotNull(zoomable.getDrawable());
        driver.back();

        driver.click(R.id.start_subscription_btn);
        assertTrue(driver.screen(), driver.topFragment() instanceof OrderSummaryFragment);
    }

    @Test
    public void aMissingResultOffersANewConsultation() {
        StandInUser user = new StandInUser(driver, "noresult@example.com");
        user.consult(0.1);
        user.seedLogin();
        Screens.launchToResults(driver);

        ((HomeActivity) driver.top()).onResponseError("null analysis results", HomeActivity.NULL_RESULTS);
        // The error handler is called directly with NULL_RESULTS, and settle lets the alert it
        // raises show.
        driver.settle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The alert's message is read through its shadow and must be unable_to_process_image.
        assertEquals(driver.top().getString(R.string.unable_to_process_image), ((ShadowAlertDialog) Shadow.extract(dialog)).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        driver.settle();
        assertTrue(driver.screen(), driver.top() instanceof ConsultationActivity);
    }

    /**
     * Collects the messages logged under the player view's tag, in the order they were logged.
     */
    private static List<String> youTubeCalls() {
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("YouTubePlayerView")) {
            calls.add(item.msg);
        }
        return calls;
    }
}
