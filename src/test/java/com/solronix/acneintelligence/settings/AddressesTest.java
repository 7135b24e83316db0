package com.solronix.acneintelligence.settings;

import com.solronix.acneintelligence.AppDriver;
import com.solronix.acneintelligence.R;
import com.solronix.acneintelligence.fragments.SettingsFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.solronix.acneintelligence.settings.SettingsSetup.dialogShowing;
import static com.solronix.acneintelligence.settings.SettingsSetup.error;
import static com.solronix.acneintelligence.settings.SettingsSetup.string;
import static com.solronix.acneintelligence.settings.SettingsSetup.text;
import static com.solronix.acneintelligence.settings.SettingsSetup.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 26: Settings → shipping and billing addresses (AddressesFragment), saved through UpdateAddressForSubscription. */
@RunWith(RobolectricTestRunner.class)
public class AddressesTest {

    private final AppDriver driver = new AppDriver();

    @After
    public void tearDown() {
        driver.stop();
    }

    @Test
    public void editedAddressIsSavedAndShownAgainAfterReLogin() {
        SettingsSetup.orderedUser(driver, "addresses@example.com");
        SettingsSetup.launchToSettings(driver);
        driver.click(R.id.s_b_addresses);
        assertEquals("12 Oak St", text(driver, R.id.addr1));
        assertEquals("Texas", text(driver, R.id.state));

        type(driver, R.id.addr1, "99 Elm Road");
        type(driver, R.id.city, "Dallas");
        SettingsSetup.leave(driver, R.id.zipcode);
        driver.click(R.id.review_order);
        assertTrue(driver.visibleTexts().toString(), driver.visibleTexts().contains(string(R.string.updated_your_address)));
        SettingsSetup.ok(driver);
        assertTrue(driver.screen(), driver.topFragment() instanceof SettingsFragment);

        SettingsSetup.relaunch(driver);
        SettingsSetup.openSettings(driver);
        driver.click(R.id.s_b_addresses);
        assertEquals("99 Elm Road", text(driver, R.id.addr1));
        assertEquals("Dallas", text(driver, R.id.city));
        assertEquals("addresses@example.com", text(driver, R.id.email_addr));
        // Nothing edited: back leaves without asking to save.
        driver.click(R.id.back_icon_btn);
        assertFalse(dialogShowing());
        assertTrue(driver.screen(), driver.topFragment() instanceof SettingsFragment);
    }

    @Test
    public void differentBillingAddressIsSavedWithTheCountryAndStatePicked() {
        SettingsSetup.orderedUser(driver, "billing@example.com");
        SettingsSetup.launchToSettings(driver);
        driver.click(R.id.s_b_addresses);
        driver.click(R.id.use_different_address);
        type(driver, R.id.b_first_name, "Ann");
        type(driver, R.id.b_last_name, "Lee");
        type(driver, R.id.b_addr1, "5 Pine Ave");
        type(driver, R.id.b_city, "Sacramento");
        driver.click(R.id.b_country);
        SettingsSetup.pick(driver, 0); // United States
        driver.click(R.id.b_state);
        SettingsSetup.pick(driver, 4); // California
        type(driver, R.id.b_zipcode, "95814");
        type(driver, R.id.b_phone, "9165550100");
        SettingsSetup.leave(driver, R.id.addr1);
        driver.click(R.id.review_order);
        SettingsSetup.ok(driver);

        // The screen loads the saved addresses from GetCurrentOrderDetails each time it opens.
        driver.click(R.id.s_b_addresses);
        assertTrue(((android.widget.RadioButton) driver.top().findViewById(R.id.use_different_address)).isChecked());
        assertEquals("5 Pine Ave", text(driver, R.id.b_addr1));
        assertEquals("California", text(driver, R.id.b_state));
        assertEquals("95814", text(driver, R.id.b_zipcode));
        assertEquals("12 Oak St", text(driver, R.id.addr1));
    }

    @Test
    public void invalidFieldsShowTheirErrorsAndBackDiscardsTheEdits() {
        SettingsSetup.orderedUser(driver, "errors@example.com");
        SettingsSetup.launchToSettings(driver);
        driver.click(R.id.s_b_addresses);
        type(driver, R.id.first_name, "");
        type(driver, R.id.zipcode, "7870");
        type(driver, R.id.phone, "12");
        SettingsSetup.leave(driver, R.id.addr1);
        driver.click(R.id.review_order);
        assertEquals(string(R.string.please_enter_first_name), error(driver, R.id.first_name_box));
        assertEquals(string(R.string.please_enter_valid_zip_code), error(driver, R.id.enter_zip));
        assertEquals(string(R.string.please_enter_valid_phone), error(driver, R.id.enter_phone));
        assertFalse(driver.visibleTexts().contains(string(R.string.updated_your_address)));

        // Back with edits asks; its positive button ("No") leaves without saving.
        driver.click(R.id.back_icon_btn);
        assertTrue(driver.visibleTexts().contains("Do you want to save details"));
        SettingsSetup.ok(driver);
        assertTrue(driver.screen(), driver.topFragment() instanceof SettingsFragment);
        driver.click(R.id.s_b_addresses);
        assertEquals("Ann", text(driver, R.id.first_name));
        assertEquals("78701", text(driver, R.id.zipcode));
    }
}
