/*
 * Robolectric tests that launch the app for a seeded signed-in user and leave the consultation
 * before any picture is taken. One test refuses the camera twice. The first refusal comes with the
 * rationale flag set, and the app's dialog asks again. The second comes with the flag cleared. It
 * then checks that the settings button opens the app's details page and that coming back with the
 * permission granted reaches the capture screen. The other test starts with the camera granted and
 * checks that consult later finishes the consultation and lands on the profile tab of home.
 */
package com.solronix.acneintelligence.consult;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.solronix.acneintelligence.AppDriver;
import com.solronix.acneintelligence.R;
import com.solronix.acneintelligence.StandInUser;
import com.solronix.acneintelligence.activities.HomeActivity;
import com.solronix.acneintelligence.fragments.PermissionDeniedFragment;
import com.solronix.acneintelligence.fragments.ProfileFragment;

import org.elrilin.torveren.camera.AutoCaptureFragment;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The consultation's ways out of its first screens: a denied camera (the permission screens) and
 * consult later, from the launch of a signed-in first-time user.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraDeniedAndConsultLaterTest {

    private final AppDriver driver = new AppDriver();

    /**
     * Runs before each test: the x86 device makes the app use the Android face detector, and the
     * reset flags make the test start as a new app process would, whatever an earlier test left in
     * them.
     */
    @Before
    public void setUp() {
        ConsultSetup.x86Device();
        ConsultSetup.newProcess();
    }

    @After
    public void tearDown() {
        // Runs after each test, failed or not, so the driver's activities are stopped before the
        // next test.
        driver.stop();
    }

    @Test
    public void aDeniedCameraShowsTheSettingsWayBackToTheCapture() {
        new StandInUser(driver, "denied@example.com").seedLogin();
        Activity consult = driver.launch();
        ConsultSetup.tap(driver, R.id.camera_permission_layout);
        // With the rationale flag set, the refusal reads as a first one, which the app answers
        // with the dialog checked below.
        shadowOf(consult.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        ConsultSetup.answerPermissions(driver, false);
        AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Can not run the application because camera service permission not granted!", shadowOf(asked).getMessage().toString());
        asked.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // its only button, "OK": asks again
        // Settles so the app's repeated request is recorded; answerPermissions answers the last
        // request the activity made.
        driver.settle();
        // A refusal with the rationale flag cleared is how Android reports a permanent denial.
        shadowOf(consult.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
        ConsultSetup.answerPermissions(driver, false); // "don't ask again"
        assertTrue(driver.screen(), driver.topFragment() instanceof PermissionDeniedFragment);

        consult.findViewById(R.id.settings_btn).performClick();
        // The intent the settings button started, checked here and then handed back to the
        // activity as its result.
        Intent settings = shadowOf(AppDriver.app()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + consult.getPackageName(), settings.getDataString());
        // The permission is granted as the user would grant it in settings, and the result comes
        // back as RESULT_CANCELED, so reaching the capture screen rests on the app finding the
        // permission granted.
        shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(consult).receiveResult(settings, Activity.RESULT_CANCELED, null);
        driver.settle();
        assertTrue(driver.screen(), driver.topFragment() instanceof AutoCaptureFragment);
    }

    @Test
    public void consultLaterGoesToTheProfileTab() {
        new StandInUser(driver, "later@example.com").seedLogin();
        // Granted before launch, so the first screen is the capture screen, not the permission
        // screens.
        shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.CAMERA);
        Activity consult = driver.launch();
        assertTrue(driver.screen(), driver.topFragment() instanceof AutoCaptureFragment);
        ConsultSetup.tapConsultLater(driver, R.id.consult_later_text_in_camera);
        assertTrue(consult.isFinishing());
        // The home activity is on top only after the finished consultation's result is handed
        // back.
        driver.returnResult(consult);
        assertTrue(driver.top() instanceof HomeActivity);
        assertTrue(driver.screen(), driver.topFragment() instanceof ProfileFragment);
    }
}
