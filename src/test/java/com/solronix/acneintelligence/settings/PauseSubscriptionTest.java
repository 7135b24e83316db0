/*
 * Pauses and resumes a subscription from settings. The expected resume date is today plus one
 * month plus one day, in MM/dd/yyyy. The same date must appear in the pause prompt and, after a
 * new session, in the resume prompt. The settings label switches between "Pause subscription" and
 * "Resume order". Resuming returns the stored subscription status to RecentlyPlaced.
 */
package com.solronix.acneintelligence.settings;

import com.solronix.acneintelligence.AppDriver;
import com.solronix.acneintelligence.R;
import com.solronix.acneintelligence.StandInUser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import torveren.CommonClasses.StaticValues;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Settings → pause / resume the subscription (PauseOrCancelSubscription, ReactiveSubscription, then a re-login). */
@RunWith(RobolectricTestRunner.class)
public class PauseSubscriptionTest {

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
    public void pausedSubscriptionShowsItsResumeDateAfterReLoginAndResumes() {
        new StandInUser(driver, "pause@example.com").analysed().subscribe().seedLogin();
        SettingsSetup.launchToSettings(driver);
        assertEquals("Pause subscription", driver.text(R.id.pause_subscription));
        // The order just placed is "RecentlyPlaced": the order due after it is the one put on hold.
        String resume = LocalDate.now().plusMonths(1).plusDays(1).format(DateTimeFormatter.ofPattern("MM/dd/yyyy"));
        driver.click(R.id.pause_subscription);
        assertTrue(driver.visibleTexts().toString(), driver.visibleTexts().contains(
                "Your current order has already been placed. Would you like to pause your order due on " + resume));
        driver.clickInDialog(R.id.btnPauseSubscription);
        // The label flips as soon as the pause is accepted.
        assertEquals("Resume order", driver.text(R.id.pause_subscription));

        SettingsSetup.relaunch(driver);
        // After the new login, the home screen carries the pause notice.
        assertTrue(driver.visibleTexts().toString(), driver.visibleTexts().contains("Your next order is on pause"));
        driver.tab(R.id.navigation_settings);
        assertEquals("Resume order", driver.text(R.id.pause_subscription));
        driver.click(R.id.pause_subscription);
        // The line breaks and the space before the date are part of the expected text.
        assertTrue(driver.visibleTexts().toString(), driver.visibleTexts().contains("Your order will resume on \n\n " + resume));
        driver.clickInDialog(R.id.btnPauseSubscription); // "Resume now"
        assertEquals("Pause subscription", driver.text(R.id.pause_subscription));
        // The shared login response is updated by resuming, not only the label.
        assertEquals("RecentlyPlaced", StaticValues.loginResponse.getSubscriptionStatus());
    }
}
