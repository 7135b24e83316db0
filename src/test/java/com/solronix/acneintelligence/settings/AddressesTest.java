/*
 * Checks the settings addresses screen against the requests the driver's server records. Each test
 * builds an analysed, subscribed user, opens settings, then the addresses screen. Fields are
 * typed, focus is moved off the form with SettingsSetup.leave, and review_order saves. Results are
 * checked by relaunching or reopening the screen, so the values shown are reloaded rather than
 * left over. The back button's save prompt is checked both with and without edits. The starting
 * values asserted ("12 Oak St", "Texas", "Ann", "78701") are the seeded user's address.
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
import static com.solronix.acneintelligence.settings.SettingsSetup.dialogShowing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Settings → shipping and billing addresses (AddressesFragment), saved through UpdateAddressForSubscription. */
@RunWith(RobolectricTestRunner.class)
public class AddressesTest {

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
    public void editedAddressIsSavedAndShownAgainAfterReLogin() {
        // The chain ends with seedLogin, after the analysis and subscription exist.
        new StandInUser(driver, "addresses@example.com").analysed().subscribe().seedLogin();
        SettingsSetup.launchToSettings(driver);
        driver.click(R.id.s_b_addresses);
        assertEquals("12 Oak St", driver.text(R.id.addr1));
        assertEquals("Texas", driver.text(R.id.state));

        driver.type(R.id.addr1, "99 Elm Road");
        driver.type(R.id.city, "Dallas");
        // Focus leaves the form before saving, as it does before every save in this class.
        SettingsSetup.leave(driver, R.id.zipcode);
        driver.click(R.id.review_order);
        // The visible texts are the failure message, so a missing confirmation shows what was on
        // screen instead.
        assertTrue(driver.visibleTexts().toString(), driver.visibleTexts().contains(string(R.string.updated_your_address)));
        // Dismisses the confirmation, which returns to settings.
        driver.dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(driver.screen(), driver.topFragment() instanceof SettingsFragment);

        // A new session, so the fields below are filled from the saved address and not from the
        // screen just left.
        SettingsSetup.relaunch(driver);
        driver.tab(R.id.navigation_settings);
        driver.click(R.id.s_b_addresses);
        assertEquals("99 Elm Road", driver.text(R.id.addr1));
        assertEquals("Dallas", driver.text(R.id.city));
        // The email field holds the account's address, not a typed one.
        assertEquals("addresses@example.com", driver.text(R.id.email_addr));
        // Nothing edited: back leaves without asking to save.
        driver.click(R.id.back_icon_btn);
        assertFalse(dialogShowing());
        assertTrue(driver.screen(), driver.topFragment() instanceof SettingsFragment);
    }

    @Test
    public void differentBillingAddressIsSavedWithTheCountryAndStatePicked() {
        new StandInUser(driver, "billing@example.com").analysed().subscribe().seedLogin();
        SettingsSetup.launchToSettings(driver);
        driver.click(R.id.s_b_addresses);
        // A same-address save that fails validation first: the later billing must not land in the shipping address.
        driver.type(R.id.zipcode, "7870");
        driver.click(R.id.review_order);
        driver.type(R.id.zipcode, "78701");
        driver.click(R.id.use_different_address);
        driver.type(R.id.b_first_name, "Ann");
        driver.type(R.id.b_last_name, "Lee");
        driver.type(R.id.b_addr1, "5 Pine Ave");
        driver.type(R.id.b_city, "Sacramento");
        driver.click(R.id.b_country);
        SettingsSetup.pick(driver, 0); // United States
        driver.click(R.id.b_state);
        SettingsSetup.pick(driver, 4); // California
        driver.type(R.id.b_zipcode, "95814");
        driver.type(R.id.b_phone, "9165550100");
        SettingsSetup.leave(driver, R.id.addr1);
        // With the ZIP fixed, this save goes through and its confirmation is dismissed on the next
        // line.
        driver.click(R.id.review_order);
        driver.dialogButton(DialogInterface.BUTTON_POSITIVE);

        // The screen loads the saved addresses from GetCurrentOrderDetails each time it opens.
        driver.click(R.id.s_b_addresses);
        // The different-address choice is restored as checked when the screen reopens.
        assertTrue(((android.widget.RadioButton) driver.top().findViewById(R.id.use_different_address)).isChecked());
        assertEquals("5 Pine Ave", driver.text(R.id.b_addr1));
        assertEquals("California", driver.text(R.id.b_state));
        assertEquals("95814", driver.text(R.id.b_zipcode));
        // The shipping line is still the seeded one, showing the billing fields did not overwrite
        // it.
        assertEquals("12 Oak St", driver.text(R.id.addr1));

        // A billing ZIP edit alone: back asks to save.
        driver.type(R.id.b_zipcode, "95815");
        driver.click(R.id.back_icon_btn);
        // Editing one billing field is enough to count as unsaved changes.
        assertTrue(driver.visibleTexts().contains("Do you want to save details"));
    }

    @Test
    public void invalidFieldsShowTheirErrorsAndBackDiscardsTheEdits() {
        new StandInUser(driver, "errors@example.com").analysed().subscribe().seedLogin();
        SettingsSetup.launchToSettings(driver);
        driver.click(R.id.s_b_addresses);
        // Three separate checks fail at once: an empty first name, a four-digit ZIP and a
        // two-digit phone.
        driver.type(R.id.first_name, "");
        driver.type(R.id.zipcode, "7870");
        driver.type(R.id.phone, "12");
        SettingsSetup.leave(driver, R.id.addr1);
        driver.click(R.id.review_order);
        // error reads the message from the enclosing box ids, not from the edit fields themselves.
        assertEquals(string(R.string.please_enter_first_name), driver.error(R.id.first_name_box));
        assertEquals(string(R.string.please_enter_valid_zip_code), driver.error(R.id.enter_zip));
        assertEquals(string(R.string.please_enter_valid_phone), driver.error(R.id.enter_phone));
        // No success message, so nothing was saved.
        assertFalse(driver.visibleTexts().contains(string(R.string.updated_your_address)));

        // Back with edits asks; its positive button ("No") leaves without saving.
        driver.click(R.id.back_icon_btn);
        assertTrue(driver.visibleTexts().contains("Do you want to save details"));
        driver.dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(driver.screen(), driver.topFragment() instanceof SettingsFragment);
        driver.click(R.id.s_b_addresses);
        // Reopening shows the seeded values, proving the edits were discarded, not saved.
        assertEquals("Ann", driver.text(R.id.first_name));
        assertEquals("78701", driver.text(R.id.zipcode));
    }
}
