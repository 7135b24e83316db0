/*
 * Drives the sign-in screen reached from a fresh launch. It covers email and password checks,
 * server refusals shown in dialogs, Facebook sign-in, the forgot and reset password steps, and the
 * Terms and Privacy links. mailedTemporaryPassword pulls the last temporary password the server
 * printed into the captured log, so the reset test can type the value the server made. Outcomes
 * are checked through the top screen, field errors, dialog texts, log lines and the values
 * SharedPreferenceUtils stored.
 */
package com.solronix.acneintelligence.account;

import com.facebook.login.LoginManager;
import com.solronix.acneintelligence.AppDriver;
import com.solronix.acneintelligence.R;
import com.solronix.acneintelligence.StandInUser;
import com.solronix.acneintelligence.activities.ConsultationActivity;
import com.solronix.acneintelligence.activities.HomeActivity;
import com.solronix.acneintelligence.activities.PrivacyActivity;
import com.solronix.acneintelligence.activities.TermsActivity;
import com.solronix.acneintelligence.fragments.CheckEmailFragment;
import com.solronix.acneintelligence.fragments.ResetPasswordFragment;
import com.solronix.acneintelligence.fragments.WelcomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import torveren.CommonClasses.SharedPreferenceUtils;

import static com.solronix.acneintelligence.AppDriver.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Signing in (also with Facebook), the forgotten password and its reset, the Terms and Privacy links. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest extends AccountTestBase {

    /**
     * Every test starts from a fresh launch and then taps the sign-in entry on the intro screen.
     */
    private void openSignIn() {
        driver.launch();
        driver.click(R.id.sign_in_RL);
    }

    /** The last temporary password the stand-in mailed. */
    private String mailedTemporaryPassword() {
        // \S+ takes the run of non-space characters after the fixed phrase. The loop keeps the
        // last match, so after two requests the newer password comes back, and null if none was
        // mailed.
        Matcher m = Pattern.compile("Your temporary password is: (\\S+)").matcher(serverLog());
        String last = null;
        while (m.find()) {
            last = m.group(1);
        }
        return last;
    }

    @Test
    public void emailSignInShowsTheServersMessageForAWrongPasswordAndLandsOnHomeWithTheRightOne() {
        new StandInUser(driver, "ann@example.com").analysed();
        openSignIn();
        // The first tap comes with both fields empty. It must show the empty-email error, and the
        // button is disabled at that point.
        driver.click(R.id.login);
        assertEquals(string(R.string.please_enter_email), driver.error(R.id.text_email_layout));
        assertFalse("disabled until both fields are valid", driver.top().findViewById(R.id.login).isEnabled());

        type(R.id.email_address, "ann@example.com");
        // Both fields now pass the local checks, so the button is enabled, yet the server refuses
        // this password.
        type(R.id.password, "Wrong1234");
        assertTrue(driver.top().findViewById(R.id.login).isEnabled());
        // An email edited into an invalid one is refused on the tap, not sent.
        type(R.id.email_address, "ann@example");
        driver.click(R.id.login);
        assertEquals(string(R.string.please_enter_valid_email), driver.error(R.id.text_email_layout));
        type(R.id.email_address, "ann@example.com");
        driver.click(R.id.login);
        // This text comes from the server's reply, not from a string resource.
        assertTrue(driver.visibleTexts().toString(), driver.visibleTexts().contains("The email or password is incorrect."));
        tapDialogButton(string(R.string.ok));

        // The password this user was created with, which the server accepts.
        type(R.id.password, StandInUser.PASSWORD);
        driver.click(R.id.login);
        assertTrue(driver.screen(), driver.top() instanceof HomeActivity);
        assertTrue("a user with a history is asked about a new analysis",
                driver.visibleTexts().contains(string(R.string.take_session_alert)));
        // The accepted password is stored, which is what the automatic sign-in at a later launch
        // reads.
        assertEquals(StandInUser.PASSWORD, SharedPreferenceUtils.getSharedPreferenceString(AppDriver.app(), "password", ""));
    }

    @Test
    public void facebookSignInLandsOnHomeAndAnAccountWithoutEmailIsRefused() {
        new StandInUser(driver, "fb@example.com").analysed();
        // With no email from the Facebook login, the app shows the not-linked message and sends no
        // LoginUser.
        LoginManager.standInEmail = null;
        openSignIn();
        driver.click(R.id.facebook_ll);
        assertTrue(driver.visibleTexts().toString(), driver.visibleTexts().contains(string(R.string.email_id_not_linked_with_this_account)));
        tapDialogButton(string(R.string.ok));
        assertFalse(serverLog().contains("LoginUser"));

        // With an email supplied, the same tap signs in, and login type 3 is stored.
        LoginManager.standInEmail = "fb@example.com";
        driver.click(R.id.facebook_ll);
        assertTrue(driver.screen(), driver.top() instanceof HomeActivity);
        assertTrue(driver.visibleTexts().contains(string(R.string.take_session_alert)));
        assertEquals(3, SharedPreferenceUtils.getSharedPreferenceInt(AppDriver.app(), "login_type_id", 0));
    }

    @Test
    public void forgottenPasswordIsResetWithTheMailedTemporaryPasswordAndSignsIn() {
        new StandInUser(driver, "lost@example.com");
        openSignIn();
        // The forgotten-password form's send button also has the id login.
        driver.click(R.id.forgot_password);
        type(R.id.email_id, "lost@example.com");
        driver.click(R.id.login);
        assertTrue(driver.screen(), driver.topFragment() instanceof CheckEmailFragment);
        assertTrue(driver.visibleTexts().toString(), driver.visibleTexts().contains("We have sent a temporary password to lost@example.com."));

        driver.click(R.id.email_info);
        assertTrue(driver.visibleTexts().contains(string(R.string.forgot_password_email_link)));
        tapDialogButton(string(R.string.ok));
        driver.click(R.id.return_sign_in);
        assertTrue(driver.screen(), driver.topFragment() instanceof ResetPasswordFragment);

        // Typed from the log, since the server generated the temporary password.
        type(R.id.temp_password, mailedTemporaryPassword());
        assertFalse("disabled until the new password is valid too", driver.top().findViewById(R.id.submit_button).isEnabled());
        type(R.id.new_password, "NewSecret1");
        driver.click(R.id.submit_button);

        assertTrue(serverLog().contains("POST ResetPassword -> 200"));
        // This user has no analysis, so the reset ends in the consultation. The new password
        // replaces the stored one.
        assertTrue(driver.screen(), driver.top() instanceof ConsultationActivity);
        assertEquals("NewSecret1", SharedPreferenceUtils.getSharedPreferenceString(AppDriver.app(), "password", ""));
    }

    @Test
    public void forgotAndResetShowTheServersMessagesAndTheTemporaryPasswordRules() {
        new StandInUser(driver, "kim@example.com");
        openSignIn();
        driver.click(R.id.forgot_password);
        type(R.id.email_id, "nobody@example.com");
        driver.click(R.id.login);
        // An unknown email gets the server's message in a dialog, and the form stays open for a
        // second try.
        assertTrue(driver.visibleTexts().toString(), driver.visibleTexts().contains("No account was found for nobody@example.com."));
        tapDialogButton(string(R.string.ok));

        type(R.id.email_id, "kim@example.com");
        driver.click(R.id.login);
        driver.click(R.id.return_sign_in);
        type(R.id.new_password, "NewSecret1");
        // Focus is moved into the temporary-password field and out again after typing, so its
        // check runs when it loses focus. "1234567" gets the invalid-temp-password error and keeps
        // submit disabled.
        driver.top().findViewById(R.id.temp_password).requestFocus();
        type(R.id.temp_password, "1234567");
        driver.top().findViewById(R.id.new_password).requestFocus();
        assertEquals(string(R.string.please_enter_valid_temp_password), driver.error(R.id.temp_password_TIL));
        assertFalse(driver.top().findViewById(R.id.submit_button).isEnabled());

        // This value is not the mailed one. The server refuses it, and the app stays on the reset
        // fragment.
        type(R.id.temp_password, "NotTheMailedOne");
        driver.click(R.id.submit_button);
        assertTrue(driver.visibleTexts().toString(), driver.visibleTexts()
                .contains("The temporary password is incorrect. Please check your email or ask for a new one."));
        assertTrue(driver.screen(), driver.topFragment() instanceof ResetPasswordFragment);
    }

    @Test
    public void termsAndPrivacyOpenFromTheirLinks() {
        openSignIn();
        // Both links are spans in the same privacy_policy text view, picked by their words.
        tapLink(R.id.privacy_policy, string(R.string.terms_span));
        assertTrue(driver.screen(), driver.top() instanceof TermsActivity);
        driver.back();
        assertTrue(driver.screen(), driver.topFragment() instanceof WelcomeFragment);
        tapLink(R.id.privacy_policy, string(R.string.privacy_policy_span));
        assertTrue(driver.screen(), driver.top() instanceof PrivacyActivity);
    }
}
