package com.solronix.acneintelligence.wiring;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.solronix.acneintelligence.AppDriver;
import com.solronix.acneintelligence.R;
import com.solronix.acneintelligence.StandInUser;
import com.solronix.acneintelligence.activities.SplashScreenActivity;
import com.solronix.acneintelligence.fragments.PaymentFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import torveren.CommonClasses.SharedPreferenceUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Deep links into the first order. */
@RunWith(RobolectricTestRunner.class)
public class OrderLinkTest {

    private final AppDriver driver = new AppDriver();

    @After
    public void tearDown() {
        driver.stop();
    }

    /**
     * A user who got to the card step and left comes back through an "order" link on a fresh start: the payment
     * screen loads the country list itself and must then fill in what the user entered before.
     */
    @Test
    public void orderLinkReopensPaymentWithTheSavedCard() {
        new StandInUser(driver, "link@example.com").analysed().seedLogin();
        SharedPreferenceUtils.setSharedPreferenceValue(AppDriver.app(), "purchase_info", "{\"shippingAddress\":{"
                + "\"firstName\":\"Ann\",\"lastName\":\"Lee\",\"addressLine1\":\"12 Oak St\",\"city\":\"Austin\","
                + "\"state\":\"TX\",\"country\":\"US\",\"zipCode\":\"78701\",\"phoneNumber\":\"5125550100\"},"
                + "\"billingSameAsShipping\":true,"
                + "\"creditCardDetails\":{\"cardNumber\":\"4111111111111111\",\"nameOnCard\":\"Ann Lee\",\"cardType\":\"\"}}");

        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://acneintelligence.example/order"));
        link.setClass(AppDriver.app(), SplashScreenActivity.class);
        driver.start(link);

        assertTrue(driver.screen(), driver.topFragment() instanceof PaymentFragment);
        assertEquals("4111111111111111", ((EditText) driver.top().findViewById(R.id.card_number)).getText().toString());
        assertEquals("Ann Lee", ((EditText) driver.top().findViewById(R.id.card_holder_name)).getText().toString());
    }
}
