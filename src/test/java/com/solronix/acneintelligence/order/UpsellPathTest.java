package com.solronix.acneintelligence.order;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.solronix.acneintelligence.AppDriver;
import com.solronix.acneintelligence.R;
import com.solronix.acneintelligence.StandInUser;
import com.solronix.acneintelligence.fragments.AddOnFragment;
import com.solronix.acneintelligence.fragments.OrderSummaryFragment;
import com.solronix.acneintelligence.fragments.OrderSummaryUpsellFragment;
import com.solronix.acneintelligence.fragments.ProductDetailFragment;
import com.solronix.acneintelligence.fragments.ShippingAddressFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The upsell order summary from the order_summary link, Back from shipping to it, Back to the add-on
 * carousel (SnapHelperOneByOne), and the chosen add-ons priced on the order summary, whose upsell list
 * (UpsellProductAdapter) opens the product details. The add-ons offered follow the photo's grades: the spot
 * treatment (monthly plan) for inflamed spots, the clay mask (sold once) for calm skin or high acne.
 */
@RunWith(RobolectricTestRunner.class)
public class UpsellPathTest {

    private final AppDriver driver = new AppDriver();

    @After
    public void tearDown() {
        driver.stop();
    }

    private static View item(RecyclerView list, int position, int id) {
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /** A user whose photo is redShare red spots opens the order_summary link: the upsell summary. */
    private void openUpsellSummary(String email, double redShare) {
        StandInUser user = new StandInUser(driver, email);
        user.consult(redShare);
        user.seedLogin();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("acneintelligence://open/order_summary"));
        link.setClassName(AppDriver.app(), "com.solronix.acneintelligence.activities.SplashScreenActivity");
        driver.start(link);
        assertTrue(driver.screen(), driver.topFragment() instanceof OrderSummaryUpsellFragment);
    }

    @Test
    public void orderSummaryLinkAddOnsAndProductDetails() {
        openUpsellSummary("upsell@example.com", 0.2);
        assertEquals("$111.0", driver.text(R.id.kit_price));
        assertEquals("$94.35", driver.text(R.id.kit_price_discounted));

        driver.click(R.id.checkout);
        assertTrue(driver.screen(), driver.topFragment() instanceof ShippingAddressFragment);
        driver.click(R.id.back_icon_btn);
        assertTrue(driver.screen(), driver.topFragment() instanceof OrderSummaryUpsellFragment);

        // High acne with inflamed spots: both add-ons; the spot treatment's monthly plan hides the dots and Continue.
        driver.click(R.id.back_icon_btn);
        assertTrue(driver.screen(), driver.topFragment() instanceof AddOnFragment);
        assertEquals(View.GONE, driver.top().findViewById(R.id.checkout_parent).getVisibility());
        assertEquals("Clear stubborn spots faster", driver.text(R.id.toolbar_title));
        RecyclerView carousel = driver.top().findViewById(R.id.add_on_recycler_view);
        carousel.fling(8000, 0);
        driver.waitFor(1000);
        assertEquals("A weekly reset for your skin", driver.text(R.id.toolbar_title));
        item(carousel, 1, R.id.add_product_ll).performClick();
        assertEquals(Arrays.asList("108"), AddOnFragment.addedProduct);

        // Back lands on the order summary with the clay mask added and priced (111 + 17, less 15 %).
        driver.click(R.id.back_icon_btn);
        assertTrue(driver.screen(), driver.topFragment() instanceof OrderSummaryFragment);
        List<String> summary = driver.visibleTexts();
        assertTrue(summary.toString(), summary.contains("Hydrating Clay Mask"));
        assertEquals("$128.00", driver.text(R.id.kit_price));
        assertEquals("$108.80", driver.text(R.id.total_kit_price_discounted));
        RecyclerView upsell = driver.top().findViewById(R.id.upsell_recycler_view);
        assertEquals(1, upsell.getAdapter().getItemCount());

        item(upsell, 0, R.id.upsell_product_name_text).performClick();
        driver.settle();
        assertTrue(driver.screen(), driver.topFragment() instanceof ProductDetailFragment);
        List<String> details = driver.visibleTexts();
        assertTrue(details.toString(), details.contains("Salicylic Spot Treatment"));
        assertTrue(details.toString(), details.contains("Price $12.00"));
        driver.click(R.id.monthly_subscribe_ll);
        assertTrue(driver.screen(), driver.topFragment() instanceof OrderSummaryFragment);
        assertEquals(Arrays.asList("108", "107-M"), AddOnFragment.addedProduct);
        assertEquals("$138.00", driver.text(R.id.kit_price));
        assertEquals("$117.30", driver.text(R.id.total_kit_price_discounted));
        assertEquals(View.GONE, driver.top().findViewById(R.id.upsell_product_container).getVisibility());
    }

    @Test
    public void singleAddOnWithMonthlyPlan() {
        // A few inflamed spots: only the spot treatment, on the once / monthly / no-thanks card.
        openUpsellSummary("spots@example.com", 0.04);
        driver.click(R.id.back_icon_btn);
        assertTrue(driver.screen(), driver.topFragment() instanceof AddOnFragment);
        assertEquals(View.GONE, driver.top().findViewById(R.id.checkout_parent).getVisibility());
        assertEquals("Add monthly for $10.00 (16% OFF)", driver.text(R.id.add_monthly_time_product_text));
        driver.click(R.id.add_monthly_time_product_ll);
        assertTrue(driver.screen(), driver.topFragment() instanceof OrderSummaryUpsellFragment);
        assertEquals(Arrays.asList("107-M"), AddOnFragment.addedProduct);
        assertEquals("$84.0", driver.text(R.id.kit_price)); // the kit's 74 and the monthly 10
    }

    @Test
    public void addOnSoldOnceWithContinue() {
        // Calm skin: only the clay mask, which has no monthly plan: the Add toggle, the dots and Continue.
        openUpsellSummary("calm@example.com", 0);
        driver.click(R.id.back_icon_btn);
        assertTrue(driver.screen(), driver.topFragment() instanceof AddOnFragment);
        assertEquals(View.VISIBLE, driver.top().findViewById(R.id.checkout_parent).getVisibility());
        driver.click(R.id.add_product_ll);
        driver.click(R.id.continue_btn);
        assertTrue(driver.screen(), driver.topFragment() instanceof OrderSummaryFragment);
        assertEquals(Arrays.asList("108"), AddOnFragment.addedProduct);
        assertTrue(driver.visibleTexts().toString(), driver.visibleTexts().contains("Hydrating Clay Mask"));
        assertEquals("$73.00", driver.text(R.id.kit_price));
    }
}
