/*
 * Pushes FCM-shaped messages into MyFirebaseMessagingService through Robolectric and checks where
 * they lead. When the app is not launched, a message becomes a tray notification whose content
 * intent opens HomeActivity, on the payment screen when the openAddPaymentMethod data key is set.
 * When the app is launched, the text appears on screen and nothing is posted. onNewToken stores
 * the instance token and sends it to the device endpoint only once a user is signed in. tearDown
 * clears the static StaticValues flags, which these flows set and which would otherwise carry into
 * the next test.
 */
package com.solronix.acneintelligence.settings;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.iid.FirebaseInstanceId;
import com.solronix.acneintelligence.AppDriver;
import com.solronix.acneintelligence.StandInUser;
import com.solronix.acneintelligence.activities.HomeActivity;
import com.solronix.acneintelligence.fragments.PaymentMethodFragment;
import com.solronix.acneintelligence.fragments.ProfileFragment;
import com.solronix.acneintelligence.services.MyFirebaseMessagingService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import torveren.CommonClasses.SharedPreferenceUtils;
import torveren.CommonClasses.StaticValues;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push messages through MyFirebaseMessagingService (driven by the messaging stand-in) and its new token. */
@RunWith(RobolectricTestRunner.class)
public class PushMessagesTest {

    /**
     * JUnit makes a new test instance per method, so each test gets its own driver.
     */
    private final AppDriver driver = new AppDriver();

    @After
    public void tearDown() {
        // The next test starts as a new process of the app would.
        StaticValues.addPaymentInfo = false;
        StaticValues.isAppFocused = false;
        StaticValues.emailId = null;
        driver.stop();
    }

    /** Delivers a message as FCM does: the service started with the messaging action, the message in its extras. */
    private void deliver(String body, String dataKey) {
        // The body goes under the notification body key; a data key, if given, is set to "1" to
        // carry a routing flag.
        Bundle message = new Bundle();
        message.putString("gcm.notification.body", body);
        if (dataKey != null) {
            message.putString(dataKey, "1");
        }
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").putExtras(message);
        // startCommand starts the service with the messaging intent; settle lets the work it posts
        // run before the checks.
        Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1);
        driver.settle();
    }

    private static ShadowNotificationManager notifications() {
        // The Robolectric shadow records each notification the app posts.
        return shadowOf((NotificationManager) AppDriver.app().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void trayNotificationOpensTheAppOnThePaymentScreen() throws PendingIntent.CanceledException {
        new StandInUser(driver, "push@example.com").analysed().subscribe().seedLogin();
        deliver("Please update your card", "openAddPaymentMethod");
        // The app was never launched here, so the message goes to the tray.
        assertEquals(1, notifications().size());
        Notification notification = notifications().getAllNotifications().get(0);
        assertEquals("Please update your card", shadowOf(notification).getContentText().toString());

        // Firing the content intent and settling lets HomeActivity start and pick its fragment.
        notification.contentIntent.send();
        driver.settle();
        assertTrue(driver.screen(), driver.top() instanceof HomeActivity);
        assertTrue(driver.screen(), driver.topFragment() instanceof PaymentMethodFragment);

        // A later ordinary notification opens the usual tab, not Payment methods again.
        driver.top().finish();
        driver.top();
        deliver("Time for your evening routine", null);
        // The tray may still hold the first notification, so only the one whose text starts with
        // "Time" is opened.
        for (Notification later : notifications().getAllNotifications()) {
            if (shadowOf(later).getContentText().toString().startsWith("Time")) {
                later.contentIntent.send();
            }
        }
        driver.settle();
        // Without the payment flag, the intent lands on the profile tab.
        assertTrue(driver.screen(), driver.topFragment() instanceof ProfileFragment);
    }

    @Test
    public void messageWhileTheAppIsInFrontShowsAnAlert() {
        new StandInUser(driver, "front@example.com").analysed().subscribe().seedLogin();
        driver.launch();
        deliver("Time for your evening routine", null);
        assertTrue(driver.visibleTexts().toString(), driver.visibleTexts().contains("Time for your evening routine"));
        // A message shown in the app is not also posted to the tray.
        assertEquals(0, notifications().size());
    }

    @Test
    public void newTokenIsSentToDeviceInformationOnceTheUserIsKnown() {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // The expected value is the instance's token, not the string passed to onNewToken, as both
        // assertions below show.
        String token = FirebaseInstanceId.getInstance().getToken();
        service.onNewToken("from-fcm");
        driver.settle();
        assertEquals(token, SharedPreferenceUtils.getSharedPreferenceString(AppDriver.app(), "push_token", ""));
        // No user is signed in yet, so the token is only stored locally.
        assertEquals(0, driver.server.deviceRequests()); // nobody signed in yet

        // With the app signed in (a session and a stored login), the token goes out at once.
        new StandInUser(driver, "token@example.com").analysed().seedLogin();
        driver.launch();
        service.onNewToken("from-fcm");
        driver.settle();
        // The registration carries the instance token as PushId.
        assertEquals(token, driver.server.device("token@example.com").get("PushId").getAsString());
        // The synced flag is set to 1 once the token has been sent.
        assertEquals(1, SharedPreferenceUtils.getSharedPreferenceInt(AppDriver.app(), "push_token_synced", -1));
    }
}
