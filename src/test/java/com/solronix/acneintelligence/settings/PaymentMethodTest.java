/*
 * Covers the payment methods screen. The seeded card is shown masked as its last four digits after
 * three groups of X. The first test saves a valid 16-digit number starting with 5 and expects
 * "XXXX-XXXX-XXXX-4444" both at once and after reopening. The second test checks the error under
 * each field's box, then sends a number that passes the app's own checks but that the server
 * refuses, and confirms the old card stays. The expiry date is always set by confirming the
 * month-year picker's default.
 */
package com.solronix.acneintelligence.settings;

import android.content.DialogInterface;

import com.solronix.acneintelligence.AppDriver;
import com.solronix.acneintelligence.R;
import com.solronix.acneintelligence.StandInUser;
import com.solronix.acneintelligence.fragments.SettingsFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.solronix.acneintelligence.AppDriver.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Settings → payment methods (PaymentMethodFragment), saved through UpdatePaymentMethod. */
@RunWith(RobolectricTestRunner.class)
public class PaymentMethodTest {

    /**
     * JUnit makes a new test instance per method, so each test gets its own driver.
     */
    private final AppDriver driver = new AppDriver();

    @After
    public void tearDown() {
        // Runs after each test, pass or fail.
        driver.stop();
    }

    @Test
    public void newCardIsSavedAndItsMaskedNumberShownAfterwards() {
        new StandInUser(driver, "card@example.com").analysed().subscribe().seedLogin();
        SettingsSetup.launchToSettings(driver);
        driver.click(R.id.payment_methods);
        assertEquals("XXXX-XXXX-XXXX-1111", driver.text(R.id.previous_card_txt));

        driver.type(R.id.card_number, "5555555555554444");
        driver.type(R.id.card_holder_name, "Ann Lee");
        driver.click(R.id.exp_date);
        driver.dialogButton(DialogInterface.BUTTON_POSITIVE); // the month-year picker opens four years ahead
        driver.type(R.id.cvv, "321");
        // Focus leaves the form before saving.
        SettingsSetup.leave(driver, R.id.card_number);
        driver.click(R.id.save_continue_btn);
        // The masked number updates on this screen before the success alert is dismissed.
        assertEquals("XXXX-XXXX-XXXX-4444", driver.text(R.id.previous_card_txt));
        assertTrue(driver.visibleTexts().contains(string(R.string.update_paymentMethod_success_message)));
        driver.dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(driver.screen(), driver.topFragment() instanceof SettingsFragment);

        driver.click(R.id.payment_methods);
        // Reopening shows the saved card, not just the screen's own text.
        assertEquals("XXXX-XXXX-XXXX-4444", driver.text(R.id.previous_card_txt));
    }

    @Test
    public void badFieldsShowTheirErrorsAndACardTheServerRefusesIsNotSaved() {
        new StandInUser(driver, "badcard@example.com").analysed().subscribe().seedLogin();
        SettingsSetup.launchToSettings(driver);
        driver.click(R.id.payment_methods);
        driver.type(R.id.card_number, "41111"); // a Visa number must have 13 or 16 digits
        driver.type(R.id.card_holder_name, "Ann Lee");
        driver.type(R.id.cvv, "12");
        SettingsSetup.leave(driver, R.id.card_number);
        driver.click(R.id.save_continue_btn);
        assertEquals(string(R.string.please_enter_valid_card_number), driver.error(R.id.card_number_box));
        // No expiry was picked in this test, so the date error appears.
        assertEquals(string(R.string.please_select_card_date), driver.error(R.id.expiry_date_box));
        // A two-digit CVV is refused.
        assertEquals(string(R.string.please_enter_valid_cvv), driver.error(R.id.cvv_box));
        // A name was typed, so that box has no error.
        assertNull(driver.error(R.id.card_holder_box));
        assertFalse(driver.visibleTexts().contains(string(R.string.update_paymentMethod_success_message)));
        // The failed save leaves the old card shown.
        assertEquals("XXXX-XXXX-XXXX-1111", driver.text(R.id.previous_card_txt));

        // The app checks only prefix and length; the stand-in also checks the digits (Luhn) and answers 400.
        driver.type(R.id.card_number, "4111111111111112");
        // The expiry is picked now, so only the server can refuse this attempt.
        driver.click(R.id.exp_date);
        driver.dialogButton(DialogInterface.BUTTON_POSITIVE);
        driver.type(R.id.cvv, "123");
        SettingsSetup.leave(driver, R.id.card_number);
        driver.click(R.id.save_continue_btn);
        // The server's refusal text is shown in an alert.
        assertTrue(driver.visibleTexts().toString(), driver.visibleTexts().contains("The card number is not valid."));
        driver.dialogButton(DialogInterface.BUTTON_POSITIVE);
        driver.click(R.id.back_icon_btn);
        driver.click(R.id.payment_methods);
        // After leaving and reopening, the old card is still the one shown.
        assertEquals("XXXX-XXXX-XXXX-1111", driver.text(R.id.previous_card_txt));
    }
}
