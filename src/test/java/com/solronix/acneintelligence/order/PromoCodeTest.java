/*
 * Covers the promo code box on the order summary for three cases: an empty code, a code the server
 * rejects, and a valid one. For each it checks the error or success message, the icons and the
 * totals. The valid code then goes through shipping, payment and review. A recording billing
 * callback proves that the single amount charged includes both the code's discount and the tax.
 */
package com.solronix.acneintelligence.order;

import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import com.solronix.acneintelligence.AppDriver;
import com.solronix.acneintelligence.R;
import com.solronix.acneintelligence.StandInUser;
import com.solronix.acneintelligence.fragments.ThankYouFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A promo code on the order summary, priced by CalculateOrderTotal and carried into the order. */
@RunWith(RobolectricTestRunner.class)
public class PromoCodeTest {

    /**
     * A fresh driver for each test instance, so the recorded charges and the server state are not
     * shared between tests.
     */
    private final AppDriver driver = new AppDriver();

    @After
    public void tearDown() {
        driver.stop();
    }

    /**
     * Reads the visibility of a view in the current top activity, so callers can compare it with
     * View.VISIBLE.
     */
    private int visibility(int id) {
        return driver.top().findViewById(id).getVisibility();
    }

    @Test
    public void emptyUnknownAndValidCodes() {
        new StandInUser(driver, "promo@example.com").analysed().seedLogin();
        OrderSetup.openOrderSummary(driver);
        // Before any code, the struck field holds 74.00, while the discounted field holds 74.00
        // less 11.10, which is 62.90.
        assertEquals("the struck-through total is the one before the first-order discount", "$74.00", driver.text(R.id.total_kit_price));

        // Applying with the field still empty shows a local error and does not send a code.
        driver.click(R.id.apply_text);
        assertEquals(View.VISIBLE, visibility(R.id.error_text_promo));
        assertEquals(AppDriver.string(R.string.please_enter_coupen_code), driver.text(R.id.error_text_promo));

        // An unknown code: the server's message in the error style, the total unchanged.
        OrderSetup.type(driver, R.id.promocode_edit_text, "NOPE");
        driver.click(R.id.apply_text);
        // The message is the server's text, which names the code that was tried.
        assertEquals("The promo code NOPE is not valid.", driver.text(R.id.promo_message));
        assertEquals(View.VISIBLE, visibility(R.id.error_promo_img_txt));
        // The rejected code leaves the total at 62.90, shown as "$62.9", and the assertion relies
        // on that one-decimal format.
        assertEquals("$62.9", driver.text(R.id.total_kit_price_discounted));

        // Clear, then a valid code: $5 off the 74.00 kit before the first-order discount (11.10).
        driver.click(R.id.clear_text);
        // After clear_text, the apply container must be visible again before a new code can be
        // typed.
        assertEquals(View.VISIBLE, visibility(R.id.promo_apply_container));
        OrderSetup.type(driver, R.id.promocode_edit_text, "SAVE5");
        driver.click(R.id.apply_text);
        assertEquals("SAVE5 applied: $5 off.", driver.text(R.id.promo_message));
        assertEquals(View.VISIBLE, visibility(R.id.success_img));
        // Checks only the strike-through bit of the paint flags, so other flags do not matter.
        assertTrue((((TextView) driver.top().findViewById(R.id.total_kit_price)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        // 74.00 − 11.10 − 5.00 = 57.90: the 15 % discount is still taken on the full 74.00, and
        // then the $5 is subtracted.
        assertEquals("$57.9", driver.text(R.id.total_kit_price_discounted));

        // The code goes with the order: the review shows the discount and the charge includes it (plus Texas tax).
        List<Double> charged = new ArrayList<>();
        // Records every amount it is asked to charge and accepts each one, so the test can see
        // what was billed.
        driver.server.setBilling((email, amount) -> {
            charged.add(amount);
            return true;
        });
        driver.click(R.id.checkout);
        OrderSetup.fillShipping(driver);
        driver.click(R.id.save_continue_btn);
        OrderSetup.fillCard(driver, "4111111111111111");
        driver.click(R.id.review_order);
        assertEquals("$5.00", driver.text(R.id.discount_txt));
        // 57.90 plus the Texas tax of 3.62 gives 61.52.
        assertEquals("$61.52", driver.text(R.id.total_cost_txt));
        driver.click(R.id.place_order_btn);
        assertTrue(driver.screen(), driver.topFragment() instanceof ThankYouFragment);
        // Comparing with a one-element list proves there was exactly one charge, and that it was
        // 61.52.
        assertEquals(Collections.singletonList(61.52), charged);
    }
}
