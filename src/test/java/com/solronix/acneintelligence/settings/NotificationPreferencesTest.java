/*
 * Tests the notification preferences screen: reminder times chosen through a TimePickerDialog, the
 * reminder switches, and whether they persist. saveAndReopenAfterReLogin is the shared tail. It
 * saves, dismisses the success alert, starts a new session and reopens the screen, so assertions
 * after it read reloaded values. The seeded defaults seen here are morning 07:00am, evening
 * 09:00pm, and consultation reminders and tips on. Times show as a two-digit 12-hour clock with a
 * lowercase suffix, so 18:45 reads "06:45pm" and 6:30 reads "06:30am".
 */
package com.solronix.acneintelligence.settings;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CompoundButton;

import com.solronix.acneintelligence.AppDriver;
import com.solronix.acneintelligence.R;
import com.solronix.acneintelligence.StandInUser;
import com.solronix.acneintelligence.fragments.SettingsFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.solronix.acneintelligence.AppDriver.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Settings → notification preferences (NotificationPreferencesFragment), saved through UpdateNotificationPreferences. */
@RunWith(RobolectricTestRunner.class)
public class NotificationPreferencesTest {

    /**
     * JUnit makes a new test instance per method, so each test gets its own driver.
     */
    private final AppDriver driver = new AppDriver();

    @After
    public void tearDown() {
        // Runs after each test, pass or fail.
        driver.stop();
    }

    /**
     * Must be called with the preferences screen open; it ends with that screen open again in a
     * new session.
     */
    private void saveAndReopenAfterReLogin() {
        driver.click(R.id.save_btn);
        // The visible texts are the failure message, so a missing confirmation shows what was on
        // screen.
        assertTrue(driver.visibleTexts().toString(), driver.visibleTexts().contains(string(R.string.update_notification_pref_success_message)));
        driver.dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(driver.screen(), driver.topFragment() instanceof SettingsFragment);
        SettingsSetup.relaunch(driver);
        driver.tab(R.id.navigation_settings);
        driver.click(R.id.notification_prefs);
    }

    @Test
    public void morningTimeAndReminderChoiceAreSavedAndReturnedOnTheNextLogin() {
        new StandInUser(driver, "prefs@example.com").analysed().subscribe().seedLogin();
        SettingsSetup.launchToSettings(driver);
        driver.click(R.id.notification_prefs);
        assertEquals("07:00am", driver.text(R.id.morning_routine_time));
        assertEquals(string(R.string.notification_on_text), driver.text(R.id.consultation_status));

        // Switches consultation reminders off; the change is checked only after the reload, as the
        // off text.
        driver.click(R.id.consultation_status_check);
        driver.click(R.id.morning_routine_ll);
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(6, 30);
        // The positive button reports the picker's hour and minute to the screen, so 6:30 becomes
        // "06:30am".
        driver.dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("06:30am", driver.text(R.id.morning_routine_time));
        saveAndReopenAfterReLogin();

        assertEquals("06:30am", driver.text(R.id.morning_routine_time));
        // The evening time and the tips switch were not touched, so they keep their defaults after
        // the save.
        assertEquals("09:00pm", driver.text(R.id.evening_routine_time));
        assertEquals(string(R.string.notification_off_text), driver.text(R.id.consultation_status));
        assertEquals(string(R.string.notification_on_text), driver.text(R.id.skin_care_tips));
    }

    @Test
    public void theEveningPickerReopensAtThePickedEveningTime() {
        new StandInUser(driver, "evening@example.com").analysed().subscribe().seedLogin();
        SettingsSetup.launchToSettings(driver);
        driver.click(R.id.notification_prefs);
        driver.click(R.id.evening_routine_ll);
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(18, 45);
        driver.dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("06:45pm", driver.text(R.id.evening_routine_time));
        // Confirming without changing anything keeps 18:45, so the reopened picker started at the
        // picked time, not the 21:00 default.
        driver.click(R.id.evening_routine_ll);
        driver.dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("06:45pm", driver.text(R.id.evening_routine_time));
    }

    @Test
    public void aMorningTimeIsRefusedInTheEveningPicker() {
        new StandInUser(driver, "evening-am@example.com").analysed().subscribe().seedLogin();
        SettingsSetup.launchToSettings(driver);
        driver.click(R.id.notification_prefs);
        driver.click(R.id.evening_routine_ll);
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(9, 15);
        // 9:15 is a morning hour, so the evening picker refuses it with an alert.
        driver.dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(driver.visibleTexts().toString(), driver.visibleTexts().contains("please select the evening hours"));
        // This press dismisses the refusal alert; the evening time stays at its default.
        driver.dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("09:00pm", driver.text(R.id.evening_routine_time));
    }

    @Test
    public void aPickerOpenWhileTheScreenTurnsClosesAndPickingWorksAgain() {
        new StandInUser(driver, "turn@example.com").analysed().subscribe().seedLogin();
        SettingsSetup.launchToSettings(driver);
        driver.click(R.id.notification_prefs);
        driver.click(R.id.morning_routine_ll);
        // Rotating recreates the activity while the picker is open.
        driver.rotate();
        driver.settle();
        // Passes if the latest dialog is another type or is no longer showing.
        assertFalse(ShadowDialog.getLatestDialog() instanceof TimePickerDialog && ShadowDialog.getLatestDialog().isShowing());
        // The test navigates again from the settings tab before reopening the picker.
        driver.tab(R.id.navigation_settings);
        driver.click(R.id.notification_prefs);
        driver.click(R.id.morning_routine_ll);
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(6, 30);
        driver.dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("06:30am", driver.text(R.id.morning_routine_time));
    }

    @Test
    public void switchedOffNotificationsAndEveningReminderStayOff() {
        new StandInUser(driver, "off@example.com").analysed().subscribe().seedLogin();
        SettingsSetup.launchToSettings(driver);
        driver.click(R.id.notification_prefs);
        ((CompoundButton) driver.top().findViewById(R.id.evening_routine_check)).setChecked(false);
        assertEquals(string(R.string.notification_off_text), driver.text(R.id.evening_routine_time));
        driver.click(R.id.show_notifications);
        // Turning the main switch off hides the whole block of per-reminder rows.
        assertEquals(View.GONE, driver.top().findViewById(R.id.labellayout).getVisibility());
        saveAndReopenAfterReLogin();

        assertFalse(((CompoundButton) driver.top().findViewById(R.id.show_notifications)).isChecked());
        assertEquals(View.GONE, driver.top().findViewById(R.id.labellayout).getVisibility());
        assertFalse(((CompoundButton) driver.top().findViewById(R.id.evening_routine_check)).isChecked());
        assertEquals(string(R.string.notification_off_text), driver.text(R.id.evening_routine_time));
        // The morning reminder was never touched, so it keeps 07:00am.
        assertEquals("07:00am", driver.text(R.id.morning_routine_time));
    }
}
