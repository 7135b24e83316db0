/*
 * Drives a subscribed user from a stored-login launch into Settings, then into notification
 * preferences and back. It then checks every analytics report returned by
 * driver.server.analytics() for that email. Each report must carry the session id the app saved
 * under "session_id". The first detail entry of each report counts as a screen hit when its
 * TimeSpent is zero, and as a timed report otherwise.
 */
package com.solronix.acneintelligence.settings;

import com.google.gson.JsonObject;
import com.solronix.acneintelligence.AppDriver;
import com.solronix.acneintelligence.R;
import com.solronix.acneintelligence.StandInUser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import torveren.CommonClasses.SharedPreferenceUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Every screen change is reported to SaveAnalyticsInfo (AnalyticsUtils). */
@RunWith(RobolectricTestRunner.class)
public class ScreenAnalyticsTest {

    private final AppDriver driver = new AppDriver();

    @After
    public void tearDown() {
        driver.stop();
    }

    @Test
    public void screenChangesReachSaveAnalyticsInfo() {
        new StandInUser(driver, "analytics@example.com").analysed().subscribe().seedLogin();
        SettingsSetup.launchToSettings(driver);
        driver.click(R.id.notification_prefs);
        driver.click(R.id.back_icon_btn);

        // Read after the navigation, so the comparison uses the session that this launch created
        // and the reports were sent under.
        String session = SharedPreferenceUtils.getSharedPreferenceString(AppDriver.app(), "session_id", "");
        List<Integer> hits = new ArrayList<>();
        List<Integer> timed = new ArrayList<>();
        for (JsonObject report : driver.server.analytics()) {
            // Reports for other emails are skipped, so only this user's screens are counted.
            if (!report.get("EmailID").getAsString().equals("analytics@example.com")) {
                continue;
            }
            assertEquals(session, report.get("SesionID").getAsString());
            JsonObject entry = report.getAsJsonArray("AnalyticsDetails").get(0).getAsJsonObject();
            // Only the first AnalyticsDetails entry is looked at. A TimeSpent that parses to
            // exactly 0 marks a screen being entered; any other value is time reported for a
            // screen left.
            boolean hit = Float.parseFloat(entry.get("TimeSpent").getAsString()) == 0f;
            (hit ? hits : timed).add(entry.get("ScreenCode").getAsInt());
        }
        // Hits: Profile (1024), Settings (1027), notification preferences (1030), back to Settings (1027).
        assertTrue(hits.toString(), hits.containsAll(List.of(1024, 1027, 1030)));
        // The last hit must be Settings, which shows that the back button returned there and that
        // this return was reported after the other screens.
        assertEquals(1027, (int) hits.get(hits.size() - 1));
        // The time spent is reported for the screens left.
        assertTrue(timed.toString(), timed.containsAll(List.of(1024, 1030)));
    }
}
