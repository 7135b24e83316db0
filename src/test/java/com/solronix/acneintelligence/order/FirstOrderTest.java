/*
 * Drives a first order from the analysis results through the order summary, shipping, payment and
 * review to the thank-you screen, using Robolectric and one AppDriver per test. The first attempt
 * is made while the server's billing refuses the charge. The test then switches billing to accept,
 * goes back to payment and places the order again. Prices are checked at each step: 74.00 before
 * the first-order discount, 62.90 after it, and 66.83 with tax.
 */
package com.solronix.acneintelligence.order;

import android.content.DialogInterface;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.solronix.acneintelligence.AppDriver;
import com.solronix.acneintelligence.R;
import com.solronix.acneintelligence.StandInUser;
import com.solronix.acneintelligence.fragments.OrderSummaryFragment;
import com.solronix.acneintelligence.fragments.PaymentFragment;
import com.solronix.acneintelligence.fragments.ReviewOrderFragment;
import com.solronix.acneintelligence.fragments.ShippingAddressFragment;
import com.solronix.acneintelligence.fragments.ThankYouFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import torveren.CommonClasses.StaticValues;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The first order, from Results through summary, shipping, payment and review to subscribeUser. */
@RunWith(RobolectricTestRunner.class)
public class FirstOrderTest {

    /**
     * The exact message the review screen shows when billing refuses the charge. It is asserted by
     * full-string equality, so any change in wording breaks the test.
     */
    private static final String REFUSED = "Your payment could not be processed, so the order was not placed. "
            + "Please check your payment details or try again later.";

    /**
     * JUnit creates a new instance for each test method, so each test gets a fresh driver and its
     * server.
     */
    private final AppDriver driver = new AppDriver();

    @After
    public void tearDown() {
        // Stops the driver after each test, including a failed one.
        driver.stop();
    }

    @Test
    public void firstOrderIsRefusedUnpaidAndPlacedOncePaid() {
        // An analysed user with a stored login, so the launch skips sign-in and lands on the
        // results.
        new StandInUser(driver, "first@example.com").analysed().seedLogin();
        OrderSetup.openOrderSummary(driver);
        assertTrue(driver.screen(), driver.topFragment() instanceof OrderSummaryFragment);
        // CalculateOrderTotal: 74.00 for the four routine products less the 15 % first-order discount.
        assertTrue(driver.visibleTexts().contains("$62.90"));

        driver.click(R.id.checkout);
        assertTrue(driver.screen(), driver.topFragment() instanceof ShippingAddressFragment);
        // Texas is picked here, and that choice is what adds the tax seen on review.
        OrderSetup.fillShipping(driver);
        driver.click(R.id.save_continue_btn);
        // The stand-in has no card for this user, so it asks for one.
        assertTrue(driver.screen(), driver.topFragment() instanceof PaymentFragment);
        OrderSetup.fillCard(driver, "4111111111111111");
        driver.click(R.id.review_order);
        assertTrue(driver.screen(), driver.topFragment() instanceof ReviewOrderFragment);
        List<String> review = driver.visibleTexts();
        // The address is one text, with its lines joined by ",\n" and the state after the country.
        assertTrue(review.toString(), review.contains("Jane Doe,\n1 Main Street,\nAustin,\nUnited States,\nTexas,\n73301."));
        // The review total is the discounted 62.90 plus this tax: 62.90 + 3.93 = 66.83.
        assertTrue(review.toString(), review.contains("$3.93")); // Texas tax on 62.90
        assertTrue(review.toString(), review.contains("$66.83"));

        // Billing has not been replaced yet, so this first attempt must fail.
        driver.click(R.id.place_order_btn);
        assertTrue(driver.visibleTexts().toString(), driver.visibleTexts().contains(REFUSED));
        assertTrue(driver.screen(), driver.topFragment() instanceof ReviewOrderFragment);
        // The static flag stays false after a refused order; it only becomes true after the
        // accepted one.
        assertFalse(StaticValues.isOrderedItems);

        // Billing is switched to accept every email and amount before the retry, so the second
        // place_order succeeds.
        driver.server.setBilling((email, amount) -> true);
        // "Verify info" returns to the payment screen with the card kept.
        driver.dialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(driver.screen(), driver.topFragment() instanceof PaymentFragment);
        // Going back through review is needed because the dialog left the app on the payment
        // screen.
        driver.click(R.id.review_order);
        driver.click(R.id.place_order_btn);

        assertTrue(driver.screen(), driver.topFragment() instanceof ThankYouFragment);
        assertTrue(StaticValues.isOrderedItems);
        List<String> thanks = driver.visibleTexts();
        assertTrue(thanks.toString(), thanks.contains("Jane Doe,\n1 Main Street,\nAustin,\nUnited States,\nTexas,\n73301."));
        assertTrue(thanks.toString(), thanks.contains("Same as shipping address"));
        assertTrue(thanks.toString(), thanks.contains("Card ending with 1111"));
        // The thank-you screen shows the undiscounted 74.00 next to the charged 66.83.
        assertTrue(thanks.toString(), thanks.contains("$74.00"));
        assertTrue(thanks.toString(), thanks.contains("$66.83"));
        RecyclerView products = driver.top().findViewById(R.id.product_recycler_view);
        // One row for each of the four routine products that make up the 74.00.
        assertEquals(4, products.getAdapter().getItemCount());
        // The bottom navigation is only checked after a 300 ms wait, so any delayed work that
        // shows it has time to run.
        driver.waitFor(300);
        assertEquals(View.VISIBLE, driver.top().findViewById(R.id.navigation).getVisibility());
    }
}
