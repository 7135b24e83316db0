/*
 * Opens product links as the system would, through a browsable VIEW intent sent to this package. A
 * link whose last segment names a known product shows that product's image, name and directions,
 * and its other tabs show the ingredients and other content. Back from the product starts the
 * splash, which ends on login because no login is stored. An unknown id shows the server's
 * message, and Cancel also leads to login.
 */
package com.solronix.acneintelligence.reorder;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.solronix.acneintelligence.AppDriver;
import com.solronix.acneintelligence.R;
import com.solronix.acneintelligence.StandInUser;
import com.solronix.acneintelligence.activities.LoginActivity;
import com.solronix.acneintelligence.activities.ProductActivity;
import com.solronix.acneintelligence.activities.SplashScreenActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A link whose last path segment is a product id opens the product page; back goes to the splash. */
@RunWith(RobolectricTestRunner.class)
public class ProductDeepLinkTest {

    /**
     * A fresh driver is built for each test, so no login or product state carries over.
     */
    private final AppDriver driver = new AppDriver();

    @After
    public void tearDown() {
        driver.stop();
    }

    @Test
    public void productLinkShowsImageAndTabsThenBackGoesToTheSplash() {
        // The last segment "0103" resolves to product "103", the same id whose data and drawable
        // are checked below.
        open("https://acneintelligence.example/products/0103");
        assertTrue(driver.screen(), driver.top() instanceof ProductActivity);
        JsonObject product = StandInUser.product("103");
        ImageView image = driver.top().findViewById(R.id.product_img);
        // Checks which resource the displayed drawable was created from, not just that an image is
        // shown.
        assertEquals(R.drawable.product_103_large, shadowOf(image.getDrawable()).getCreatedFromResId());
        assertTrue(driver.visibleTexts().containsAll(java.util.Arrays.asList(
                product.get("product_name").getAsString(), product.get("product_directions").getAsString())));
        TabLayout tabs = driver.top().findViewById(R.id.product_tab_layout_product_routine);
        // Tab 1 holds the ingredients; settle lets the tab switch finish before the texts are
        // read.
        tabs.getTabAt(1).select();
        driver.settle();
        assertTrue(driver.visibleTexts().contains(product.get("product_ingredients").getAsString()));
        tabs.getTabAt(2).select();
        driver.settle();
        assertTrue(driver.visibleTexts().contains(product.get("product_other_content").getAsString()));

        driver.top().onBackPressed();
        // peekNextStartedActivity reads the started intent without consuming it, so settle can
        // still launch the splash.
        assertEquals(SplashScreenActivity.class.getName(), shadowOf(AppDriver.app()).peekNextStartedActivity().getComponent().getClassName());
        driver.settle();
        assertTrue(driver.screen(), driver.top() instanceof LoginActivity);
    }

    @Test
    public void unknownProductShowsTheServerMessageAndCancelGoesToTheSplash() {
        // Only the last segment is used, so the "shop" path still opens the product screen with
        // the unknown id 999.
        open("https://acneintelligence.example/shop/999");
        assertTrue(driver.screen(), driver.top() instanceof ProductActivity);
        assertEquals("This product is no longer available.", Steps.alert());
        // The negative button leads from the error alert through the splash to login.
        driver.dialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(driver.screen(), driver.top() instanceof LoginActivity);
    }

    /** Opens a VIEW link as the system does: the activity whose intent filter takes it. */
    private void open(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // BROWSABLE and the package limit resolution to this app's activities that accept links
        // from a browser.
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setPackage(AppDriver.app().getPackageName());
        driver.open(intent);
    }
}
