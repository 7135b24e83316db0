/*
 * Drives a subscribed user with an analysis through reordering single products from the Settings
 * tab, with every tap made through Steps so it must land on a shown, enabled view. The first test
 * walks the whole path: an empty selection is refused, one product is checked, the order summary
 * and review follow, a refused payment leaves the order open, and once billing accepts, the order
 * is placed and the user lands back on Settings. The second test opens a product's page from its
 * tile and checks that back returns to the same list.
 */
package com.solronix.acneintelligence.reorder;

import android.content.DialogInterface;
import android.widget.Button;

import com.solronix.acneintelligence.AppDriver;
import com.solronix.acneintelligence.R;
import com.solronix.acneintelligence.StandInUser;
import com.solronix.acneintelligence.activities.HomeActivity;
import com.solronix.acneintelligence.activities.ProductActivity;
import com.solronix.acneintelligence.fragments.OrderSummaryFragment;
import com.solronix.acneintelligence.fragments.ReorderSingleFragment;
import com.solronix.acneintelligence.fragments.ReviewOrderFragment;
import com.solronix.acneintelligence.fragments.SettingsFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Reorder single products from Settings (a user without an order: OrderHistoryTest). */
@RunWith(RobolectricTestRunner.class)
public class ReorderSingleTest {

    /**
     * Each test gets its own driver, and tearDown stops it so no app or server outlives the test.
     */
    private final AppDriver driver = new AppDriver();

    @After
    public void tearDown() {
        driver.stop();
    }

    @Test
    public void subscriberReordersAProductRefusedUnpaidThenPlacedBackToSettings() {
        // The user gets an analysis and a subscription before login is seeded, so the app starts
        // signed in.
        new StandInUser(driver, "single@example.com").analysed().subscribe().seedLogin();
        driver.launch();
        driver.tab(R.id.navigation_settings);
        Steps.tap(driver, R.id.order_single_product);
        assertTrue(driver.screen(), driver.topFragment() instanceof ReorderSingleFragment);

        // Tapping reorder with nothing checked must be refused with an alert; the negative button
        // dismisses it so the list can be used.
        Steps.tap(driver, R.id.place_reorder_btn);
        assertEquals(AppDriver.string(R.string.please_select_atleast_one_product), Steps.alert());
        driver.dialogButton(DialogInterface.BUTTON_NEGATIVE);
        Steps.tap(driver, Steps.row(driver, R.id.recommended_product_recycler_view, R.id.product_name_text, "Clarifying Toner")
                .findViewById(R.id.product_checkBox));
        // With only Clarifying Toner checked, the button label carries that single item's total,
        // $14.00.
        assertEquals("Reorder - $14.00", Steps.text(driver, R.id.place_reorder_btn));
        Steps.tap(driver, R.id.place_reorder_btn);
        assertTrue(driver.screen(), driver.topFragment() instanceof OrderSummaryFragment);
        Steps.row(driver, R.id.product_recycler_view, R.id.product_name_text, "Clarifying Toner");

        Steps.tap(driver, R.id.checkout);
        assertTrue(driver.screen(), driver.topFragment() instanceof ReviewOrderFragment);
        Steps.tap(driver, R.id.place_order_btn);
        // Until setBilling below, the charge is refused, so the payment alert shows and its
        // positive button closes it.
        assertTrue(Steps.alert(), Steps.alert().startsWith("Your payment could not be processed"));
        driver.dialogButton(DialogInterface.BUTTON_POSITIVE);
        Button placeOrder = Steps.view(driver, R.id.place_order_btn);
        // The same button is tapped again after billing changes, so it must stay enabled after the
        // refusal.
        assertTrue("place order stays usable after a refusal", placeOrder.isEnabled());

        // From here billing accepts every charge, whatever the email and amount, so the retry
        // succeeds.
        driver.server.setBilling((email, amount) -> true);
        Steps.tap(driver, placeOrder);
        assertEquals(AppDriver.string(R.string.placed_order_successfully), Steps.alert());
        driver.dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(driver.screen(), driver.topFragment() instanceof SettingsFragment);
    }

    @Test
    public void aProductTileOpensItsPageAndBackReturnsToTheList() {
        new StandInUser(driver, "tile@example.com").analysed().subscribe().seedLogin();
        driver.launch();
        driver.tab(R.id.navigation_settings);
        Steps.tap(driver, R.id.order_single_product);
        Steps.tap(driver, Steps.row(driver, R.id.recommended_product_recycler_view, R.id.product_name_text, "Hydrating Clay Mask")
                .findViewById(R.id.product_name_text));
        assertTrue(driver.screen(), driver.top() instanceof ProductActivity);
        assertTrue(driver.visibleTexts().toString(), driver.visibleTexts().contains("Hydrating Clay Mask"));

        driver.back();
        assertTrue(driver.screen(), driver.top() instanceof HomeActivity && driver.topFragment() instanceof ReorderSingleFragment);
    }
}
