package com.solronix.acneintelligence.settings;

import com.solronix.acneintelligence.AppDriver;
import com.solronix.acneintelligence.R;
import com.solronix.acneintelligence.fragments.SettingsFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.solronix.acneintelligence.settings.SettingsSetup.error;
import static com.solronix.acneintelligence.settings.SettingsSetup.string;
import static com.solronix.acneintelligence.settings.SettingsSetup.text;
import static com.solronix.acneintelligence.settings.SettingsSetup.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 27: Settings → payment methods (PaymentMethodFragment), saved through UpdatePaymentMethod. */
@RunWith(RobolectricTestRunner.class)
public class PaymentMethodTest {

    private final AppDriver driver = new AppDriver();

    @After
    public void tearDown() {
        driver.stop();
    }

    @Test
    public void newCardIsSavedAndItsMaskedNumberShownAfterwards() {
        SettingsSetup.orderedUser(driver, "card@example.com");
        SettingsSetup.launchToSettings(driver);
        driver.click(R.id.payment_methods);
        assertEquals("XXXX-XXXX-XXXX-1111", text(driver, R.id.previous_card_txt));

        type(driver, R.id.card_number, "5555555555554444");
        type(driver, R.id.card_holder_name, "Ann Lee");
        driver.click(R.id.exp_date);
        SettingsSetup.ok(driver); // the month-year picker opens four years ahead
        type(driver, R.id.cvv, "321");
        SettingsSetup.leave(driver, R.id.card_number);
        driver.click(R.id.save_continue_btn);
        assertEquals("XXXX-XXXX-XXXX-4444", text(driver, R.id.previous_card_txt));
        assertTrue(driver.visibleTexts().contains(string(R.string.update_paymentMethod_success_message)));
        SettingsSetup.ok(driver);
        assertTrue(driver.screen(), driver.topFragment() instanceof SettingsFragment);

        driver.click(R.id.payment_methods);
        assertEquals("XXXX-XXXX-XXXX-4444", text(driver, R.id.previous_card_txt));
    }

    @Test
    public void badFieldsShowTheirErrorsAndACardTheServerRefusesIsNotSaved() {
        SettingsSetup.orderedUser(driver, "badcard@example.com");
        SettingsSetup.launchToSettings(driver);
        driver.click(R.id.payment_methods);
        type(driver, R.id.card_number, "41111"); // a Visa number must have 13 or 16 digits
        type(driver, R.id.card_holder_name, "Ann Lee");
        type(driver, R.id.cvv, "12");
        SettingsSetup.leave(driver, R.id.card_number);
        driver.click(R.id.save_continue_btn);
        assertEquals(string(R.string.please_enter_valid_card_number), error(driver, R.id.card_number_box));
        assertEquals(string(R.string.please_select_card_date), error(driver, R.id.expiry_date_box));
        assertEquals(string(R.string.please_enter_valid_cvv), error(driver, R.id.cvv_box));
        assertNull(error(driver, R.id.card_holder_box));
        assertFalse(driver.visibleTexts().contains(string(R.string.update_paymentMethod_success_message)));
        assertEquals("XXXX-XXXX-XXXX-1111", text(driver, R.id.previous_card_txt));

        // The app checks only prefix and length; the stand-in also checks the digits (Luhn) and answers 400.
        type(driver, R.id.card_number, "4111111111111112");
        driver.click(R.id.exp_date);
        SettingsSetup.ok(driver);
        type(driver, R.id.cvv, "123");
        SettingsSetup.leave(driver, R.id.card_number);
        driver.click(R.id.save_continue_btn);
        assertTrue(driver.visibleTexts().toString(), driver.visibleTexts().contains("The card number is not valid."));
        SettingsSetup.ok(driver);
        driver.click(R.id.back_icon_btn);
        driver.click(R.id.payment_methods);
        assertEquals("XXXX-XXXX-XXXX-1111", text(driver, R.id.previous_card_txt));
    }
}
