/*
 * Checks which Settings rows a user without an order can use, and what the help and rate rows send
 * for a subscriber. The tap helper reads the next started intent from Robolectric's application
 * shadow, so each test sees the intents its taps fire, in order; a tap that starts nothing yields
 * null. The help row opens a chooser around a mailto SENDTO intent. When the package
 * com.google.android.gm is installed, it instead sends an HTML mail straight to that package.
 */
package com.solronix.acneintelligence.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.text.Spanned;
import android.view.View;

import com.solronix.acneintelligence.AppDriver;
import com.solronix.acneintelligence.R;
import com.solronix.acneintelligence.StandInUser;
import com.solronix.acneintelligence.fragments.SettingsFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Settings tab for users without and with an order; help/feedback mail and rate app (intents only, no mail app or store here). */
@RunWith(RobolectricTestRunner.class)
public class SettingsMenuTest {

    /**
     * Both help paths are expected to use this exact subject.
     */
    private static final String SUBJECT = "Technical Support request for Acne Intelligence (Android)";

    private final AppDriver driver = new AppDriver();

    @After
    public void tearDown() {
        driver.stop();
    }

    /** Taps a row as a finger does: a disabled row does nothing. Returns the intent the tap sent, if any. */
    private Intent tap(int id) {
        // Looks the row up in the current top activity, so it must be called once the screen under
        // test is showing.
        View row = driver.top().findViewById(id);
        // performClick runs the click listener even on a disabled view, so this check is what
        // keeps a disabled row from reacting, as it would for a finger.
        if (row.isEnabled()) {
            row.performClick();
        }
        // getNextStartedActivity removes the intent it returns from the shadow's queue, so a later
        // tap sees only its own intents; null means nothing was started since the last read.
        return shadowOf(AppDriver.app()).getNextStartedActivity();
    }

    @Test
    public void userWithoutAnOrderCanOnlyUseTheAccountRows() {
        new StandInUser(driver, "noorder@example.com").analysed().seedLogin();
        driver.launch();
        driver.dialogButton(DialogInterface.BUTTON_NEGATIVE); // "take a new analysis?" No → results
        driver.click(R.id.finish_order_later_txt);
        driver.tab(R.id.navigation_settings);
        assertTrue(driver.screen(), driver.topFragment() instanceof SettingsFragment);

        // Each row is checked by id; the resource entry name in the message tells which row was
        // unexpectedly enabled.
        for (int row : new int[]{R.id.s_b_addresses, R.id.payment_methods, R.id.order_history, R.id.order_single_product, R.id.rate_us}) {
            assertFalse(AppDriver.app().getResources().getResourceEntryName(row), driver.top().findViewById(row).isEnabled());
        }
        assertEquals(View.GONE, driver.top().findViewById(R.id.pause_subscription).getVisibility());
        // Tapping the disabled addresses row must leave Settings in place, which the instanceof
        // check below confirms.
        tap(R.id.s_b_addresses);
        // Null here means the disabled rate row started no store intent.
        assertEquals(null, tap(R.id.rate_us));
        assertTrue(driver.screen(), driver.topFragment() instanceof SettingsFragment);
        // Notification preferences stays reachable without an order, unlike the rows checked
        // above.
        driver.click(R.id.notification_prefs);
        assertEquals("HomeActivity / NotificationPreferencesFragment", driver.screen());
    }

    @Test
    public void helpSendsASupportMailAndRateOpensTheStorePage() {
        new StandInUser(driver, "help@example.com").analysed().subscribe().seedLogin();
        SettingsSetup.launchToSettings(driver);

        // With no package com.google.android.gm installed, the help row sends a chooser rather
        // than the mail itself.
        Intent chooser = tap(R.id.help);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The mail intent is carried inside the chooser as EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(Uri.parse("mailto:"), mail.getData());
        assertArrayEquals(new String[]{"support@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(SUBJECT, mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        assertTrue(body, body.contains("App Version: 2.0.33"));

        Intent store = tap(R.id.rate_us);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("http://play.google.com/store/apps/details?id=com.solronix.acneintelligence"), store.getData());
        // The flag is masked out, so other flags set on the intent don't affect the check.
        assertTrue((store.getFlags() & Intent.FLAG_ACTIVITY_NEW_DOCUMENT) != 0);
    }

    @Test
    public void helpGoesStraightToGmailWhenItIsInstalled() {
        PackageInfo gmail = new PackageInfo();
        gmail.packageName = "com.google.android.gm";
        // Registering the package with the package manager shadow is what makes the help row skip
        // the chooser.
        shadowOf(AppDriver.app().getPackageManager()).installPackage(gmail);
        new StandInUser(driver, "gmail@example.com").analysed().subscribe().seedLogin();
        SettingsSetup.launchToSettings(driver);

        Intent mail = tap(R.id.help);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("com.google.android.gm", mail.getPackage());
        assertEquals("text/html", mail.getType());
        assertEquals(SUBJECT, mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body arrives as Spanned text, in line with the text/html type, rather than as a
        // plain string.
        assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT) instanceof Spanned);
    }
}
