/*
 * Walks from Settings to order history and into an existing order's details, then reorders the kit
 * there. The first reorder is refused by billing; the second is accepted once billing is switched.
 * After the delayed reload, the history lists the new order as current and the old one as a past
 * order. A second test checks that an unsubscribed user's order rows in Settings can neither be
 * enabled nor clicked.
 */
package com.solronix.acneintelligence.reorder;

import android.content.DialogInterface;
import android.widget.TextView;

import com.solronix.acneintelligence.AppDriver;
import com.solronix.acneintelligence.R;
import com.solronix.acneintelligence.StandInUser;
import com.solronix.acneintelligence.fragments.OrderDetailsFragment;
import com.solronix.acneintelligence.fragments.OrderHistoryFragment;
import com.solronix.acneintelligence.fragments.SettingsFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Order history, order details and reordering a kit; the order rows stay off without an order. */
@RunWith(RobolectricTestRunner.class)
public class OrderHistoryTest {

    /**
     * A fresh driver is built for each test method.
     */
    private final AppDriver driver = new AppDriver();

    @After
    public void tearDown() {
        driver.stop();
    }

    @Test
    public void kitReorderFromOrderDetailsIsRefusedUnpaidThenPlacedAndListed() {
        // Subscribing gives the user one existing order, which the history lists as 70001.
        new StandInUser(driver, "history@example.com").analysed().subscribe().seedLogin();
        driver.launch();
        driver.tab(R.id.navigation_settings);
        Steps.tap(driver, R.id.order_history);
        assertTrue(driver.screen(), driver.topFragment() instanceof OrderHistoryFragment);
        // Taps the details control inside the row for the current order, not the row itself.
        Steps.tap(driver, Steps.row(driver, R.id.order_history_recycler, R.id.product_name, "Current Order # 70001")
                .findViewById(R.id.order_details));
        assertTrue(driver.screen(), driver.topFragment() instanceof OrderDetailsFragment);
        // The saved card used for the subscription is shown on the details screen.
        assertTrue(driver.visibleTexts().toString(), driver.visibleTexts().contains("Card ending with 1111"));
        Steps.row(driver, R.id.product_recycler_view, R.id.product_name_text, "Gentle Foaming Cleanser");

        // The reorder asks for confirmation first; nothing is charged until the positive button is
        // pressed.
        Steps.tap(driver, R.id.place_reorder_btn);
        assertEquals(AppDriver.string(R.string.reorder_kit_confirmation_message), Steps.alert());
        // The confirmation goes through while billing still refuses, so a payment error alert
        // follows.
        driver.dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(Steps.alert(), Steps.alert().startsWith("Your payment could not be processed"));
        driver.dialogButton(DialogInterface.BUTTON_POSITIVE);

        // From here on billing accepts every charge, so the same two taps now place the order.
        driver.server.setBilling((email, amount) -> true);
        Steps.tap(driver, R.id.place_reorder_btn);
        driver.dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(AppDriver.string(R.string.placed_order_successfully), Steps.alert());
        driver.dialogButton(DialogInterface.BUTTON_POSITIVE);
        Steps.afterDelay(driver, 500); // the history reloads half a second after the details close
        assertTrue(driver.screen(), driver.topFragment() instanceof OrderHistoryFragment);
        // The new order becomes the current one, and 70001 drops its "Current" label.
        Steps.row(driver, R.id.order_history_recycler, R.id.product_name, "Current Order # 70002");
        Steps.row(driver, R.id.order_history_recycler, R.id.product_name, "Order # 70001");
    }

    @Test
    public void withoutAnOrderTheOrderRowsOfSettingsAreOff() {
        // This user is analysed but has no subscription, so there is no order.
        new StandInUser(driver, "unordered@example.com").analysed().seedLogin();
        driver.launch();
        driver.dialogButton(DialogInterface.BUTTON_NEGATIVE); // "take a new analysis now?" No: the results
        // Leaves the results without ordering, so the Settings tab can be reached.
        Steps.tap(driver, R.id.finish_order_later_txt);
        driver.tab(R.id.navigation_settings);
        assertTrue(driver.screen(), driver.topFragment() instanceof SettingsFragment);
        for (int row : new int[]{R.id.order_single_product, R.id.order_history}) {
            TextView text = Steps.view(driver, row);
            // Each row must be both disabled and not clickable; the row's text serves as the
            // failure message.
            assertFalse(text.getText().toString(), text.isEnabled() || text.isClickable());
        }
    }
}
