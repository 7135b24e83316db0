/*
 * Seeds three orders for one user at different ages and checks the order history's tracking for
 * each state: the delivered order shows no track row, the processing one answers the track tap
 * with an error alert, and the shipped one opens a tracking page in a web view, from which back
 * returns to the history. Ages come from the clock the server stamps orders with, which is set
 * before each order is made.
 */
package com.solronix.acneintelligence.reorder;

import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;

import com.solronix.acneintelligence.AppDriver;
import com.solronix.acneintelligence.R;
import com.solronix.acneintelligence.StandInUser;
import com.solronix.acneintelligence.fragments.OrderHistoryFragment;
import com.solronix.acneintelligence.fragments.TrackPackageFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Clock;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Track a package from the order history; an order gets its tracking number when it ships. */
@RunWith(RobolectricTestRunner.class)
public class TrackPackageTest {

    private final AppDriver driver = new AppDriver();

    @After
    public void tearDown() {
        driver.stop();
    }

    @Test
    public void shippedOrderOpensTrackingProcessingOneAlertsDeliveredOneHasNoTrackRow() {
        // The clock is set before each order, so the first order is dated ten days back and the
        // second two days back.
        driver.server.setOrderClock(daysAgo(10));
        StandInUser customer = new StandInUser(driver, "track@example.com").analysed().subscribe().seedLogin(); // #70001, delivered
        driver.server.setOrderClock(daysAgo(2));
        customer.reorder("107");                                                          // #70002, shipped
        // With the clock cleared, the third order is made at the current time.
        driver.server.setOrderClock(null);
        customer.reorder("108");                                                          // #70003, processing
        driver.launch();
        driver.tab(R.id.navigation_settings);
        Steps.tap(driver, R.id.order_history);

        View delivered = Steps.row(driver, R.id.order_history_recycler, R.id.product_name, "Order # 70001");
        assertEquals(View.GONE, delivered.findViewById(R.id.track_package_rl).getVisibility());
        // Rows are found by their title text, and the current order is titled differently from the
        // older ones.
        Steps.tap(driver, Steps.row(driver, R.id.order_history_recycler, R.id.product_name, "Current Order # 70003")
                .findViewById(R.id.track_package));
        assertEquals(AppDriver.string(R.string.error_tracking), Steps.alert());
        driver.dialogButton(DialogInterface.BUTTON_POSITIVE);

        Steps.tap(driver, Steps.row(driver, R.id.order_history_recycler, R.id.product_name, "Order # 70002")
                .findViewById(R.id.track_package));
        assertTrue(driver.screen(), driver.topFragment() instanceof TrackPackageFragment);
        WebView page = Steps.view(driver, R.id.track_package_web_view);
        // Only the shape of the URL is pinned, loopback at any port, since the port is not fixed.
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().matches("http://127\\.0\\.0\\.1:\\d+/Track/9400\\d+"));
        Steps.tap(driver, R.id.back_icon_btn);
        assertTrue(driver.screen(), driver.topFragment() instanceof OrderHistoryFragment);
    }

    /**
     * Shifts the system clock by a negative duration, so daysAgo(10) reads ten days before now.
     */
    private static Clock daysAgo(int days) {
        return Clock.offset(Clock.systemDefaultZone(), Duration.ofDays(-days));
    }
}
