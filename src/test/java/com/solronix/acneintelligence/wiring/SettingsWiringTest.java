/*
 * Walks a subscriber's Settings screens and reads back what was saved. Each test seeds a user and
 * launches through subscriberInSettings, then drives one screen. Saved notification times are
 * checked in the notificationPreferences of user.login(). The password test reads the value the
 * app stored in shared preferences. The card test points StaticValues.SERVICE_BASE_URL at an
 * unreachable port for a single tap, so that load fails and the retry path runs.
 */
package com.solronix.acneintelligence.wiring;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;

import com.google.gson.JsonObject;
import com.solronix.acneintelligence.AppDriver;
import com.solronix.acneintelligence.R;
import com.solronix.acneintelligence.StandInUser;
import com.solronix.acneintelligence.fragments.PaymentMethodFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import torveren.CommonClasses.SharedPreferenceUtils;
import torveren.CommonClasses.StaticValues;

import static com.solronix.acneintelligence.AppDriver.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Settings screens of a subscriber, from a seeded login through the Settings tab: notification preferences,
 * payment card, change password.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsWiringTest {

    private final AppDriver driver = new AppDriver();

    @After
    public void tearDown() {
        driver.stop();
    }

    // Notification preferences

    @Test
    public void changingTheEveningTimeKeepsTheNewMorningTime() {
        StandInUser user = subscriberInSettings("prefs1@example.com");
        driver.click(R.id.notification_prefs);
        driver.click(R.id.morning_routine_ll);
        // Sets 8:15 in the time dialog that tapping the morning row opened.
        pickTime(8, 15);
        driver.click(R.id.evening_routine_ll);
        // 20:30 in the picker. The "08:30" expected below shows the evening time is saved on a
        // twelve-hour clock, while the morning must stay 08:15.
        pickTime(20, 30);
        driver.click(R.id.save_btn);

        // Both slots come from the saved preferences, so a morning value overwritten during the
        // evening pick would show up here.
        JsonObject routine = user.login().getAsJsonObject("notificationPreferences").getAsJsonObject("routinePreferences");
        assertEquals("08:15", routine.getAsJsonObject("morning").get("time").getAsString());
        assertEquals("08:30", routine.getAsJsonObject("evening").get("time").getAsString());
    }

    @Test
    public void anAfternoonMorningTimeIsRefused() {
        StandInUser user = subscriberInSettings("prefs2@example.com");
        driver.click(R.id.notification_prefs);
        driver.click(R.id.morning_routine_ll);
        // 15:10 is an afternoon time for the morning slot, so the screen refuses it with a
        // message.
        pickTime(15, 10);

        assertTrue(driver.visibleTexts().toString(), driver.visibleTexts().contains("please select the morning hours"));
        // The shown time stays at its default, and after saving, the stored morning stays 07:00.
        assertEquals("07:00am", driver.text(R.id.morning_routine_time));
        driver.click(R.id.save_btn);
        JsonObject routine = user.login().getAsJsonObject("notificationPreferences").getAsJsonObject("routinePreferences");
        assertEquals("07:00", routine.getAsJsonObject("morning").get("time").getAsString());
    }

    // Payment card

    @Test
    public void retryAfterAFailedLoadShowsTheCardWithoutASaveMessage() {
        subscriberInSettings("card@example.com");
        String backend = StaticValues.SERVICE_BASE_URL;
        // Sends the card-loading request to port 1 on the loopback address, so this one load
        // fails.
        StaticValues.SERVICE_BASE_URL = "http://127.0.0.1:1/Service.svc/";
        driver.click(R.id.payment_methods);
        // Restored right after the tap, so the retry goes to the test server again.
        StaticValues.SERVICE_BASE_URL = backend;
        AlertDialog failed = (AlertDialog) ShadowDialog.getLatestDialog();
        // The failure dialog's negative button is the retry.
        assertEquals(string(R.string.retry), failed.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        driver.dialogButton(DialogInterface.BUTTON_NEGATIVE);

        assertTrue(driver.screen(), driver.topFragment() instanceof PaymentMethodFragment);
        // After the retry, the seeded card shows masked down to its last four digits.
        assertEquals("XXXX-XXXX-XXXX-1111", driver.text(R.id.previous_card_txt));
        // A retried load must not show the message meant for saving a card.
        assertFalse(driver.visibleTexts().contains(string(R.string.update_paymentMethod_success_message)));
    }

    // Change password

    @Test
    public void oneSaveTapUpdatesThePassword() {
        subscriberInSettings("password@example.com");
        driver.click(R.id.update_password);
        driver.type(R.id.current_password, StandInUser.PASSWORD);
        driver.type(R.id.new_password, "NewSecret456");
        driver.type(R.id.confirm_password, "NewSecret456");
        // Unlike UpdatePasswordTest, no focus moves happen before submit: a single tap right after
        // typing must be enough.
        driver.click(R.id.login);

        assertTrue(driver.visibleTexts().toString(), driver.visibleTexts().contains(string(R.string.update_password_success_message)));
        assertEquals("NewSecret456", SharedPreferenceUtils.getSharedPreferenceString(AppDriver.app(), "password", ""));
    }

    private StandInUser subscriberInSettings(String email) {
        StandInUser user = new StandInUser(driver, email).analysed().subscribe().seedLogin();
        // Launching signs in from the splash with the seeded login before the Settings tab is
        // opened.
        driver.launch();
        driver.tab(R.id.navigation_settings);
        return user;
    }

    private void pickTime(int hour, int minute) {
        // Takes the latest dialog, which must be the time picker that the previous click opened.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // updateTime sets the picker's fields; the positive button then reports that time to the
        // app.
        picker.updateTime(hour, minute);
        driver.dialogButton(DialogInterface.BUTTON_POSITIVE);
    }
}
