package com.solronix.acneintelligence.settings;

import android.view.View;

import com.solronix.acneintelligence.AppDriver;
import com.solronix.acneintelligence.R;
import com.solronix.acneintelligence.activities.HomeActivity;
import com.solronix.acneintelligence.fragments.SettingsFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import torveren.CommonClasses.SharedPreferenceUtils;

import static com.solronix.acneintelligence.settings.SettingsSetup.error;
import static com.solronix.acneintelligence.settings.SettingsSetup.string;
import static com.solronix.acneintelligence.settings.SettingsSetup.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 28: Settings → update password (UpdatePasswordFragment), saved through UpdatePassword. */
@RunWith(RobolectricTestRunner.class)
public class UpdatePasswordTest {

    private final AppDriver driver = new AppDriver();

    @After
    public void tearDown() {
        driver.stop();
    }

    private static String storedPassword() {
        return SharedPreferenceUtils.getSharedPreferenceString(AppDriver.app(), "password", "");
    }

    private void enter(String current, String password, String confirm) {
        if (current != null) {
            type(driver, R.id.current_password, current);
        }
        type(driver, R.id.new_password, password);
        type(driver, R.id.confirm_password, confirm);
        SettingsSetup.leave(driver, R.id.new_password);
        SettingsSetup.leave(driver, R.id.back_icon_btn);
        driver.click(R.id.login);
    }

    @Test
    public void newPasswordIsStoredAndTheNextLaunchSignsInWithIt() {
        SettingsSetup.orderedUser(driver, "password@example.com");
        SettingsSetup.launchToSettings(driver);
        driver.click(R.id.update_password);
        enter(SettingsSetup.PASSWORD, "NewSecret1", "NewSecret1");
        assertTrue(driver.visibleTexts().toString(), driver.visibleTexts().contains(string(R.string.update_password_success_message)));
        assertEquals("NewSecret1", storedPassword());
        SettingsSetup.ok(driver);
        assertTrue(driver.screen(), driver.topFragment() instanceof SettingsFragment);

        // The stand-in now refuses the old password: reaching Home again means the new one was sent.
        SettingsSetup.relaunch(driver);
        assertTrue(driver.screen(), driver.top() instanceof HomeActivity);
    }

    @Test
    public void reLoginLaterInTheSameSessionUsesTheNewPassword() {
        SettingsSetup.orderedUser(driver, "session@example.com");
        SettingsSetup.launchToSettings(driver);
        driver.click(R.id.update_password);
        enter(SettingsSetup.PASSWORD, "NewSecret1", "NewSecret1");
        SettingsSetup.ok(driver);
        // Pausing signs in again to load the new status; the next tap then offers to resume.
        driver.click(R.id.pause_subscription);
        SettingsSetup.clickDialogButton(driver, R.id.btnPauseSubscription);
        driver.click(R.id.pause_subscription);
        assertTrue(driver.visibleTexts().toString(), driver.visibleTexts().contains("Resume Order"));
    }

    @Test
    public void mismatchShortAndWrongCurrentPasswordsAreRefused() {
        SettingsSetup.orderedUser(driver, "refused@example.com");
        SettingsSetup.launchToSettings(driver);
        driver.click(R.id.update_password);
        enter(SettingsSetup.PASSWORD, "NewSecret1", "NewSecret2");
        assertEquals(string(R.string.password_missmatch_string), error(driver, R.id.confirm_password_box));

        enter(SettingsSetup.PASSWORD, "short", "short");
        assertEquals(string(R.string.please_enter_valid_new_password_reason), error(driver, R.id.new_password_box));

        enter("WrongPass1", "NewSecret1", "NewSecret1");
        assertTrue(driver.visibleTexts().toString(), driver.visibleTexts().contains("Your current password is incorrect."));
        assertEquals(SettingsSetup.PASSWORD, storedPassword());
    }

    @Test
    public void googleUserIsNotAskedForACurrentPassword() {
        SettingsSetup.orderedUser(driver, "google@example.com");
        SharedPreferenceUtils.setSharedPreferenceValue(AppDriver.app(), "password", "");
        SharedPreferenceUtils.setSharedPreferenceValue(AppDriver.app(), "login_type_id", 2);
        SettingsSetup.launchToSettings(driver);
        driver.click(R.id.update_password);
        assertEquals(View.GONE, driver.top().findViewById(R.id.current_password_box).getVisibility());
        enter(null, "NewSecret1", "NewSecret1");
        assertTrue(driver.visibleTexts().toString(), driver.visibleTexts().contains(string(R.string.update_password_success_message)));
    }
}
