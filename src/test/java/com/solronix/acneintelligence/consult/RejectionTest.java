package com.solronix.acneintelligence.consult;

import android.Manifest;
import android.app.Activity;

import com.solronix.acneintelligence.AppDriver;
import com.solronix.acneintelligence.R;
import com.solronix.acneintelligence.StandInUser;
import com.solronix.acneintelligence.fragments.PreviewFragment;

import org.elrilin.torveren.camera.AutoCaptureFragment;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import torveren.CommonClasses.StaticValues;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Rejected pictures: the device's image-quality check (the Android FaceDetector path: no face, face too small) and
 * the server's verdict after the analysis; each shows its reason with Retake and consult later instead of Accept.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFaceDetector.class, qualifiers = "w360dp-h740dp-xxhdpi")
public class RejectionTest {

    private final AppDriver driver = new AppDriver();

    @Before
    public void setUp() {
        ConsultSetup.x86Device();
        ConsultSetup.newProcess();
        StaticValues.isGallery = true;
        // Granted before every launch, so openCapture can assert the capture screen comes first.
        shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    @Test
    public void theDeviceRejectsAPictureWithNoFaceOrASmallFace() {
        Activity consult = openCapture("noface@example.com");
        ShadowFaceDetector.eyesDistanceShare = 0;
        ConsultSetup.pickFromGallery(driver, ConsultSetup.facePhoto(1));
        assertRejected(consult, "We could not find a face. Place your face inside the outline.");

        ConsultSetup.tap(driver, R.id.retake_layout_ll);
        assertTrue(driver.screen(), driver.topFragment() instanceof AutoCaptureFragment);
        // Back on the capture screen, the shutter is shown again and the preview's Retake is gone.
        assertTrue(consult.findViewById(R.id.camera_click).isShown());
        assertFalse(consult.findViewById(R.id.retake_layout_ll).isShown());

        // Eyes a tenth of the width apart: (2.5 x 0.1 W)^2 over the picture's area is under the 0.20 it needs.
        ShadowFaceDetector.eyesDistanceShare = 0.1f;
        ConsultSetup.pickFromGallery(driver, ConsultSetup.facePhoto(1));
        assertRejected(consult, "Your face is too small in the picture. Move the phone closer.");
    }

    @Test
    public void theServerRejectsAPhotoTooDarkToAnalyse() {
        Activity consult = openCapture("dark@example.com");
        // A share of 0.27 passes the size check (0.34 of the 480x640 photo's area, against 0.20),
        // so only the server can reject this photo.
        ShadowFaceDetector.eyesDistanceShare = 0.27f;
        // Light 0.05 scales every colour to 5%, truncated: the skin's 224, 180, 150 become 11, 9,
        // 7.
        ConsultSetup.pickFromGallery(driver, ConsultSetup.facePhoto(0.05));
        ConsultSetup.tap(driver, R.id.accept_layout_ll);
        for (int question = 0; question < 3; question++) {
            ConsultSetup.tap(driver, R.id.next_button); // Next doesn't ask for an answer
        }
        // Waits for at most 20 x 500 ms of driver time for the app to come back to the preview
        // with the server's verdict.
        for (int i = 0; i < 20 && !(driver.topFragment() instanceof PreviewFragment); i++) {
            driver.waitFor(500);
        }
        assertRejected(consult, "We couldn't see your skin clearly. Please face a window or a lamp and take a new photo.");
        ConsultSetup.tap(driver, R.id.retake_layout_ll);
        assertTrue(driver.screen(), driver.topFragment() instanceof AutoCaptureFragment);
    }

    /**
     * Seeds the login, launches and taps Got it, returning the consultation activity the later
     * taps and checks use.
     */
    private Activity openCapture(String email) {
        new StandInUser(driver, email).seedLogin();
        Activity consult = driver.launch();
        assertTrue(driver.screen(), driver.topFragment() instanceof AutoCaptureFragment);
        ConsultSetup.tap(driver, R.id.got_it_btn);
        return consult;
    }

    private void assertRejected(Activity consult, String reason) {
        assertTrue(driver.screen(), driver.topFragment() instanceof PreviewFragment);
        // The reason text must match exactly, and the next line checks that it is also shown.
        assertEquals(reason, ((android.widget.TextView) consult.findViewById(R.id.iqc_text)).getText().toString());
        assertTrue(consult.findViewById(R.id.iqc_text).isShown());
        assertTrue(consult.findViewById(R.id.retake_layout_ll).isShown());
        assertTrue(consult.findViewById(R.id.consult_later_text_in_camera).isShown());
        // A rejected picture offers no Accept, so a rejected photo can't be sent on.
        assertFalse(consult.findViewById(R.id.accept_layout_ll).isShown());
    }
}
