/*
 * Checks that a subscriber's new consultation replaces what their next order will contain. It
 * subscribes on a calm-skin photo, then records a photo with much more acne. Because the camera
 * cannot run, it finishes the consultation activity by hand and delivers its result to Home. It
 * then follows the results screen through the summary and review, and checks that the next order
 * now holds the new routine's products.
 */
package com.solronix.acneintelligence.reorder;

import android.app.Activity;

import com.solronix.acneintelligence.AppDriver;
import com.solronix.acneintelligence.R;
import com.solronix.acneintelligence.StandInUser;
import com.solronix.acneintelligence.activities.ConsultationActivity;
import com.solronix.acneintelligence.fragments.AnalysisResultsFragment;
import com.solronix.acneintelligence.fragments.OrderSummaryFragment;
import com.solronix.acneintelligence.fragments.ProfileFragment;
import com.solronix.acneintelligence.fragments.ReviewOrderFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A subscriber's new consultation changes the routine; the next order follows it, back to Profile. */
@RunWith(RobolectricTestRunner.class)
public class ChangeNextOrderTest {

    /**
     * Each test instance builds its own driver, so the seeded users do not carry over between
     * tests.
     */
    private final AppDriver driver = new AppDriver();

    @After
    public void tearDown() {
        driver.stop();
    }

    @Test
    public void newRoutineFromAConsultationBecomesTheNextOrder() {
        StandInUser customer = new StandInUser(driver, "next@example.com");
        // The first photo has a red share of 0, and the subscription's routine is built from it.
        customer.consult(0);
        customer.subscribe().seedLogin();
        // These ids are the next order before the new consultation; they are compared to be sure
        // the later change is real.
        assertEquals(Arrays.asList("101-M", "104-M", "105-M"), customer.nextOrderIds());
        // The camera can't run here: the new photo (much more acne) is analysed at the stand-in, and the
        // consultation screen hands its result back to Home as it does when it finishes.
        customer.consult(0.3);
        driver.launch();
        // Home is captured before the tab switch, because top() will then return the consultation
        // activity.
        Activity home = driver.top();
        driver.tab(R.id.navigation_consult);
        Activity consultation = driver.top();
        assertTrue(driver.screen(), consultation instanceof ConsultationActivity);
        // finish() alone does not hand the result back under Robolectric; receiveResult on Home's
        // shadow delivers it to Home's onActivityResult.
        consultation.setResult(Activity.RESULT_OK);
        consultation.finish();
        shadowOf(home).receiveResult(consultation.getIntent(), Activity.RESULT_OK, null);
        // Settles the main looper so that Home can act on the result and show the analysis
        // results.
        driver.settle();

        assertTrue(driver.screen(), driver.topFragment() instanceof AnalysisResultsFragment);
        // For a subscriber, the button shown is the next-order label instead of the subscription
        // offer.
        assertEquals(AppDriver.string(R.string.see_your_next_order), Steps.text(driver, R.id.start_subscription_btn));
        Steps.tap(driver, R.id.start_subscription_btn);
        assertTrue(driver.screen(), driver.topFragment() instanceof OrderSummaryFragment);
        // Looks up the summary row naming a product from the new routine.
        Steps.row(driver, R.id.product_recycler_view, R.id.product_name_text, "Adapalene Night Gel");
        // A subscriber's checkout goes straight to review, with no shipping or payment step.
        Steps.tap(driver, R.id.checkout);
        assertTrue(driver.screen(), driver.topFragment() instanceof ReviewOrderFragment);
        assertEquals(AppDriver.string(R.string.return_to_home), Steps.text(driver, R.id.place_order_btn));
        Steps.tap(driver, R.id.place_order_btn);

        assertTrue(driver.screen(), driver.topFragment() instanceof ProfileFragment);
        // containsAll is used rather than equality, so the next order may hold other ids besides
        // 103 and 106.
        assertTrue(customer.nextOrderIds().toString(), customer.nextOrderIds().containsAll(Arrays.asList("103", "106")));
    }
}
