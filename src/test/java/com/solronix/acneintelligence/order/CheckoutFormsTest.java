/*
 * A Robolectric test of the shipping and payment forms of a first order, walked from the order
 * summary to the review. The shipping form is sent empty, then with malformed values and a change
 * of country; each field's error is checked, and so is the form staying on screen. A valid fill
 * then moves to payment. There, empty and malformed card fields and an empty billing address are
 * refused before corrected values reach the review. OrderSetup types and picks the values, and
 * string() reads the expected error messages from resources.
 */
package com.solronix.acneintelligence.order;

import com.solronix.acneintelligence.AppDriver;
import com.solronix.acneintelligence.R;
import com.solronix.acneintelligence.StandInUser;
import com.solronix.acneintelligence.fragments.PaymentFragment;
import com.solronix.acneintelligence.fragments.ReviewOrderFragment;
import com.solronix.acneintelligence.fragments.ShippingAddressFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.List;

import static com.solronix.acneintelligence.AppDriver.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The field rules of the shipping and payment steps of the first order. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutFormsTest {

    private final AppDriver driver = new AppDriver();

    @After
    public void tearDown() {
        driver.stop();
    }

    @Test
    public void shippingAndPaymentShowTheFieldErrorsAndStayPut() {
        new StandInUser(driver, "forms@example.com").analysed().seedLogin();
        OrderSetup.openOrderSummary(driver);
        driver.click(R.id.checkout);

        // Nothing entered: every required field says so; the ZIP code needs a country first.
        driver.click(R.id.state);
        // Tapping the state before any country puts the country error on the country box.
        assertEquals(string(R.string.please_select_country), driver.error(R.id.country_box));
        driver.click(R.id.save_continue_btn);
        assertTrue(driver.screen(), driver.topFragment() instanceof ShippingAddressFragment);
        assertEquals(string(R.string.please_enter_first_name), driver.error(R.id.first_name_box));
        assertEquals(string(R.string.please_enter_last_name), driver.error(R.id.last_name_box));
        assertEquals(string(R.string.please_enter_address), driver.error(R.id.addr1_box));
        assertEquals(string(R.string.please_enter_city), driver.error(R.id.city_box));
        assertEquals(string(R.string.please_enter_state), driver.error(R.id.state_box));
        // The ZIP box asks for a country, not a ZIP code, because its rule depends on the country.
        assertEquals(string(R.string.please_select_country), driver.error(R.id.zip_code_box));
        assertEquals(string(R.string.please_enter_phone), driver.error(R.id.phone_box));

        // Malformed values; a state of another country is dropped and the ZIP code follows the new country's rule.
        OrderSetup.fillShipping(driver);
        // Each typed value overrides one field of the valid fill: an '@' in the first name, a '!'
        // in the city, a two-digit phone.
        OrderSetup.type(driver, R.id.first_name, "J@ne");
        OrderSetup.type(driver, R.id.city, "Austin!");
        OrderSetup.type(driver, R.id.phone, "12");
        OrderSetup.pick(driver, R.id.country_et, "Canada");
        // The state from the valid fill doesn't belong to Canada and is cleared.
        assertEquals("", driver.text(R.id.state));
        assertEquals(string(R.string.please_select_state), driver.error(R.id.state_box));
        // The ZIP code kept from the valid fill fails Canada's rule as soon as the country
        // changes.
        assertEquals(string(R.string.please_enter_valid_zip_code), driver.error(R.id.zip_code_box));
        driver.click(R.id.save_continue_btn);
        assertTrue(driver.screen(), driver.topFragment() instanceof ShippingAddressFragment);
        assertEquals(string(R.string.please_enter_valid_first_name), driver.error(R.id.first_name_box));
        assertEquals(string(R.string.please_enter_valid_city), driver.error(R.id.city_box));
        // After saving, the cleared state reports the enter-state message, not select-state.
        assertEquals(string(R.string.please_enter_state), driver.error(R.id.state_box));
        assertEquals(string(R.string.please_enter_valid_phone), driver.error(R.id.phone_box));

        OrderSetup.fillShipping(driver);
        // With every field valid again, saving moves on to payment.
        driver.click(R.id.save_continue_btn);
        assertTrue(driver.screen(), driver.topFragment() instanceof PaymentFragment);

        // Card fields, then a different billing address left empty.
        driver.click(R.id.review_order);
        // Review with nothing entered: each card field reports its own missing-value message.
        assertEquals(string(R.string.please_enter_card_number), driver.error(R.id.card_number_box));
        assertEquals(string(R.string.please_enter_card_holder_name), driver.error(R.id.card_holder_box));
        assertEquals(string(R.string.please_select_card_date), driver.error(R.id.expiry_date_box));
        assertEquals(string(R.string.please_enter_cvv), driver.error(R.id.cvv_box));
        // Sixteen digits the card check refuses, while 4111111111111111 below is accepted.
        OrderSetup.type(driver, R.id.card_number, "1234567812345678");
        OrderSetup.type(driver, R.id.card_holder_name, "Jane Doe");
        // A typed expiry of 01/20 is refused; the accepted one below is picked through the picker.
        OrderSetup.type(driver, R.id.exp_date, "01/20");
        OrderSetup.type(driver, R.id.cvv, "12");
        // Asks for a different billing address, whose fields start empty.
        driver.click(R.id.billing_radio_btn);
        driver.click(R.id.review_order);
        assertTrue(driver.screen(), driver.topFragment() instanceof PaymentFragment);
        assertEquals(string(R.string.please_enter_valid_card_number), driver.error(R.id.card_number_box));
        assertEquals(string(R.string.please_enter_valid_expiry_date), driver.error(R.id.expiry_date_box));
        assertEquals(string(R.string.please_enter_valid_cvv), driver.error(R.id.cvv_box));
        assertEquals(string(R.string.please_enter_first_name), driver.error(R.id.first_name_box));
        assertEquals(string(R.string.please_enter_address), driver.error(R.id.addr1_box));
        // The billing country reports enter-country where the shipping form reported
        // select-country.
        assertEquals(string(R.string.please_enter_country), driver.error(R.id.country_box));

        // Corrected, with a Canadian billing address: the postal code gets its space, the review shows both addresses.
        OrderSetup.type(driver, R.id.card_number, "4111111111111111");
        // June of next year keeps the expiry in the future whenever the test runs.
        OrderSetup.pickExpiry(driver, 6, Calendar.getInstance().get(Calendar.YEAR) + 1);
        OrderSetup.type(driver, R.id.cvv, "123");
        OrderSetup.type(driver, R.id.first_name, "John");
        OrderSetup.type(driver, R.id.last_name, "Roe");
        OrderSetup.type(driver, R.id.addr1, "2 Queen Street");
        OrderSetup.type(driver, R.id.city, "Ottawa");
        OrderSetup.pick(driver, R.id.country_et, "Canada");
        OrderSetup.pick(driver, R.id.state, "Ontario");
        OrderSetup.type(driver, R.id.zipcode, "K1A0B1");
        // The typed K1A0B1 is shown with its space, as K1A 0B1.
        assertEquals("K1A 0B1", driver.text(R.id.zipcode));
        OrderSetup.type(driver, R.id.phone, "6135550100");
        driver.click(R.id.review_order);
        assertTrue(driver.screen(), driver.topFragment() instanceof ReviewOrderFragment);
        List<String> review = driver.visibleTexts();
        // Each address is one text: its parts joined by a comma and a line break, ending with a
        // full stop. This one is the shipping address from the valid fill.
        assertTrue(review.toString(), review.contains("Jane Doe,\n1 Main Street,\nAustin,\nUnited States,\nTexas,\n73301."));
        // The billing address built from the values entered above.
        assertTrue(review.toString(), review.contains("John Roe,\n2 Queen Street,\nOttawa,\nCanada,\nOntario,\nK1A 0B1."));
    }
}
