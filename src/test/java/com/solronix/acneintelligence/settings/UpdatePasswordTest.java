/*
 * Changes the password from Settings and checks the result both in the app's stored login and in
 * later sign-ins. The enter helper types the fields and moves the focus away twice, as tapping
 * elsewhere would, before tapping the submit button. It can be called again on the same screen,
 * and the refusal test does so three times. Success shows a message and stores the new value under
 * "password" in shared preferences. The relaunch and pause tests check that later sign-ins send
 * that new value.
 */
package com.solronix.acneintelligence.settings;

import android.content.DialogInterface;
import android.view.View;

import com.solronix.acneintelligence.AppDriver;
import com.solronix.acneintelligence.R;
import com.solronix.acneintelligence.StandInUser;
import com.solronix.acneintelligence.activities.HomeActivity;
import com.solronix.acneintelligence.fragments.SettingsFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import torveren.CommonClasses.SharedPreferenceUtils;

import static com.solronix.acneintelligence.AppDriver.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Settings → update password (UpdatePasswordFragment), saved through UpdatePassword. */
@RunWith(RobolectricTestRunner.class)
public class UpdatePasswordTest {

    private final AppDriver driver = new AppDriver();

    @After
    public void tearDown() {
        driver.stop();
    }

    /**
     * Read straight from shared preferences, where the app keeps the password it signs in with.
     */
    private static String storedPassword() {
        return SharedPreferenceUtils.getSharedPreferenceString(AppDriver.app(), "password", "");
    }

    private void enter(String current, String password, String confirm) {
        // Passing null skips the current-password field, which is hidden for a Google sign-in.
        if (current != null) {
            driver.type(R.id.current_password, current);
        }
        driver.type(R.id.new_password, password);
        driver.type(R.id.confirm_password, confirm);
        // Focus goes first to the new-password field and then to the back button. This way the
        // confirm field, then the new-password field, each lose focus before submit is tapped.
        SettingsSetup.leave(driver, R.id.new_password);
        SettingsSetup.leave(driver, R.id.back_icon_btn);
        // The submit button on this screen carries the id login.
        driver.click(R.id.login);
    }

    @Test
    public void newPasswordIsStoredAndTheNextLaunchSignsInWithIt() {
        new StandInUser(driver, "password@example.com").analysed().subscribe().seedLogin();
        SettingsSetup.launchToSettings(driver);
        driver.click(R.id.update_password);
        enter(StandInUser.PASSWORD, "NewSecret1", "NewSecret1");
        assertTrue(driver.visibleTexts().toString(), driver.visibleTexts().contains(string(R.string.update_password_success_message)));
        // Checked before the dialog is closed: the stored value has already changed once the
        // success message shows.
        assertEquals("NewSecret1", storedPassword());
        // Confirming the success dialog returns to Settings, which the next line checks.
        driver.dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(driver.screen(), driver.topFragment() instanceof SettingsFragment);

        // The stand-in now refuses the old password: reaching Home again means the new one was sent.
        SettingsSetup.relaunch(driver);
        assertTrue(driver.screen(), driver.top() instanceof HomeActivity);
    }

    @Test
    public void reLoginLaterInTheSameSessionUsesTheNewPassword() {
        new StandInUser(driver, "session@example.com").analysed().subscribe().seedLogin();
        SettingsSetup.launchToSettings(driver);
        driver.click(R.id.update_password);
        enter(StandInUser.PASSWORD, "NewSecret1", "NewSecret1");
        driver.dialogButton(DialogInterface.BUTTON_POSITIVE);
        // Pausing signs in again to load the new status; the next tap then offers to resume.
        driver.click(R.id.pause_subscription);
        // Confirms the pause in the dialog that the first tap opened.
        driver.clickInDialog(R.id.btnPauseSubscription);
        driver.click(R.id.pause_subscription);
        // Seeing the resume label shows that the sign-in made after pausing succeeded with the new
        // password.
        assertTrue(driver.visibleTexts().toString(), driver.visibleTexts().contains("Resume Order"));
    }

    @Test
    public void mismatchShortAndWrongCurrentPasswordsAreRefused() {
        new StandInUser(driver, "refused@example.com").analysed().subscribe().seedLogin();
        SettingsSetup.launchToSettings(driver);
        driver.click(R.id.update_password);
        enter(StandInUser.PASSWORD, "NewSecret1", "NewSecret2");
        // A mismatch is flagged on the confirm box.
        assertEquals(string(R.string.password_missmatch_string), driver.error(R.id.confirm_password_box));

        enter(StandInUser.PASSWORD, "short", "short");
        // A value this short is refused on the new-password box with the reason text.
        assertEquals(string(R.string.please_enter_valid_new_password_reason), driver.error(R.id.new_password_box));

        enter("WrongPass1", "NewSecret1", "NewSecret1");
        // This text is the server's refusal of a wrong current password, shown on screen.
        assertTrue(driver.visibleTexts().toString(), driver.visibleTexts().contains("Your current password is incorrect."));
        // After all three refusals, the stored password is still the original one.
        assertEquals(StandInUser.PASSWORD, storedPassword());
    }

    @Test
    public void googleUserIsNotAskedForACurrentPassword() {
        new StandInUser(driver, "google@example.com").analysed().subscribe().seedLogin();
        // Clearing the stored password and setting login type 2 makes the app sign in this user as
        // a Google user.
        SharedPreferenceUtils.setSharedPreferenceValue(AppDriver.app(), "password", "");
        SharedPreferenceUtils.setSharedPreferenceValue(AppDriver.app(), "login_type_id", 2);
        SettingsSetup.launchToSettings(driver);
        driver.click(R.id.update_password);
        assertEquals(View.GONE, driver.top().findViewById(R.id.current_password_box).getVisibility());
        enter(null, "NewSecret1", "NewSecret1");
        // Without a current password the server still accepts the change, because it compares the
        // current password only for login type 1.
        assertTrue(driver.visibleTexts().toString(), driver.visibleTexts().contains(string(R.string.update_password_success_message)));
    }
}
