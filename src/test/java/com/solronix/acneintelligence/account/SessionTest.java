/*
 * Exercises the stored-login path. A launch with a seeded login signs in by itself, and a refused
 * one lands on the login screen. An unreachable server brings up a retry dialog, and a 401 on a
 * request sends the app back through the splash to sign in again. Signing out clears the stored
 * email and password. Each test seeds a StandInUser, drives the app through the AppDriver, and
 * checks the screen it reached and the request lines counted in serverLog.
 */
package com.solronix.acneintelligence.account;

import com.solronix.acneintelligence.AppDriver;
import com.solronix.acneintelligence.R;
import com.solronix.acneintelligence.StandInUser;
import com.solronix.acneintelligence.activities.ConsultationActivity;
import com.solronix.acneintelligence.activities.HomeActivity;
import com.solronix.acneintelligence.activities.LoginActivity;
import com.solronix.acneintelligence.activities.PrivacyActivity;
import com.solronix.acneintelligence.activities.SplashScreenActivity;
import com.solronix.acneintelligence.activities.TermsActivity;
import com.solronix.acneintelligence.fragments.AnalysisResultsFragment;
import com.solronix.acneintelligence.fragments.AppIntoFragment;
import com.solronix.acneintelligence.fragments.SettingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import torveren.CommonClasses.SharedPreferenceUtils;
import torveren.CommonClasses.StaticValues;

import static com.solronix.acneintelligence.AppDriver.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** Sessions and the 401 path: the splash's automatic sign-in, its retry, renewing an expired session, signing out. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest extends AccountTestBase {

    @Test
    public void storedLoginsSignInAtLaunchAndARefusedOneOpensTheLoginScreen() {
        // A user with an analysis and a stored login: the launch goes straight to Home, which asks
        // about a new session.
        new StandInUser(driver, "auto@example.com").analysed().seedLogin();
        driver.launch();
        assertTrue(driver.screen(), driver.top() instanceof HomeActivity);
        assertTrue(driver.visibleTexts().contains(string(R.string.take_session_alert)));

        // Same email, login type 1, and a password the server does not accept for this user, so
        // the launch ends on the login fragment.
        StandInUser.seedLogin("auto@example.com", "OldSecret1", 1);
        driver.launch();
        assertTrue(driver.screen(), driver.topFragment() instanceof AppIntoFragment);

        // Login type 2 with an empty password still reaches Home, as the assertion message
        // explains.
        StandInUser.seedLogin("auto@example.com", "", 2);
        driver.launch();
        assertTrue("a Google login needs no stored password", driver.top() instanceof HomeActivity);
    }

    @Test
    public void unreachableServerOffersARetryThatSignsIn() {
        new StandInUser(driver, "retry@example.com").seedLogin();
        // Points requests at a port where the launch's sign-in fails to connect, as the asserted
        // connection message shows.
        StaticValues.SERVICE_BASE_URL = "http://127.0.0.1:1/Service.svc/";
        driver.launch();
        assertTrue(driver.screen(), driver.top() instanceof SplashScreenActivity);
        assertTrue(driver.visibleTexts().contains(string(R.string.please_check_your_internet_connection)));

        // Restored before Retry is tapped, so the retried sign-in reaches the test server.
        StaticValues.SERVICE_BASE_URL = driver.server.baseUrl();
        tapDialogButton(string(R.string.retry));
        assertTrue(serverLog().contains("POST LoginUser -> 200"));
        // This user has no analysis, unlike the others here, so Home forwards into the
        // consultation.
        assertTrue("Home sends a user without a history on into the consultation", driver.top() instanceof ConsultationActivity);
    }

    @Test
    public void expiredSessionIsRenewedThroughTheSplashAndTheUserSignedInAgain() {
        new StandInUser(driver, "late@example.com").analysed().seedLogin();
        driver.launch();
        // Declining the new-session question leaves the user on the analysis results.
        tapDialogButton(string(R.string.no));
        assertTrue(driver.screen(), driver.topFragment() instanceof AnalysisResultsFragment);

        // A session id the server answers with 401.
        StaticValues.sessionID = "expired-session";
        driver.click(R.id.start_subscription_btn);

        assertTrue(serverLog().contains("POST CalculateOrderTotal -> 401"));
        assertNotEquals("expired-session", StaticValues.sessionID);
        // Splitting on the line and subtracting one counts how often it occurs. For "a X b X c",
        // split gives three parts, so the count is 2: here one sign-in at launch and one after the
        // 401.
        assertEquals(2, serverLog().split("POST LoginUser -> 200").length - 1);
        assertTrue(driver.screen(), driver.top() instanceof HomeActivity);
        assertTrue(driver.visibleTexts().contains(string(R.string.take_session_alert)));
    }

    @Test
    public void signOutFromSettingsReturnsToTheLoginScreenAndClearsTheStoredLogin() {
        new StandInUser(driver, "out@example.com").analysed().subscribe().seedLogin();
        driver.launch();
        // Terms and Privacy are opened and left with back before the sign-out, each time returning
        // to settings.
        driver.tab(R.id.navigation_settings);
        assertTrue(driver.screen(), driver.topFragment() instanceof SettingsFragment);
        driver.click(R.id.terms);
        assertTrue(driver.screen(), driver.top() instanceof TermsActivity);
        driver.back();
        driver.click(R.id.p_policy);
        assertTrue(driver.screen(), driver.top() instanceof PrivacyActivity);
        driver.back();

        driver.click(R.id.sign_out);
        assertTrue(driver.visibleTexts().contains(string(R.string.do_you_want_to_logout)));
        tapDialogButton(string(R.string.yes));
        driver.waitFor(200);

        assertTrue(driver.screen(), driver.top() instanceof LoginActivity);
        assertTrue(driver.screen(), driver.topFragment() instanceof AppIntoFragment);
        // The "?" default tells a missing key from a stored empty string: both keys must still
        // exist and hold "".
        assertEquals("", SharedPreferenceUtils.getSharedPreferenceString(AppDriver.app(), "email_id", "?"));
        assertEquals("", SharedPreferenceUtils.getSharedPreferenceString(AppDriver.app(), "password", "?"));
        // The last customer session is the one the login screen created after sign-out. No
        // LoginUser may follow it, so the cleared login is not tried again. The log must contain
        // at least one createCustomerSession line, or substring fails.
        assertFalse(serverLog().substring(serverLog().lastIndexOf("POST createCustomerSession")).contains("LoginUser"));
    }
}
