package com.solronix.acneintelligence.consult;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.os.Build;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.Size;
import android.view.TextureView;
import android.view.View;
import android.widget.TextView;

import com.solronix.acneintelligence.AppDriver;
import com.solronix.acneintelligence.R;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import torveren.CommonClasses.StaticValues;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Consultation test setup: the emulated device, a face-like JPEG, and the host's parts of the camera and the gallery.
 */
final class ConsultSetup {

    private static int pictures;

    private ConsultSetup() {
    }

    /**
     * Robolectric's build.prop makes the device an ARM one, where the app would take the ARM-only native library
     * that isn't here (its model file is missing too, so the capture screen stops setting up). The tests run an
     * x86_64 device, as this machine is, so the app takes its Android path (android.media.FaceDetector).
     */
    static void x86Device() {
        ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", "x86_64");
    }

    /** The per-process flags of the consultation (instructions seen, questions answered) as a new app process has them. */
    static void newProcess() {
        StaticValues.isSeenInstructions = false;
        StaticValues.isQuestionsAnswered = false;
    }

    /** A 480x640 JPEG of a face (skin oval, eyes 130 px apart, a few red spots); light 1 is daylight. */
    static byte[] facePhoto(double light) {
        BufferedImage image = new BufferedImage(480, 640, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(dim(70, 80, 100, light));
        g.fillRect(0, 0, 480, 640);
        g.setColor(dim(224, 180, 150, light));
        g.fillOval(60, 80, 360, 480);
        g.setColor(dim(40, 30, 30, light));
        g.fillOval(150, 250, 50, 30);
        g.fillOval(280, 250, 50, 30);
        g.setColor(dim(200, 40, 40, light));
        g.fillOval(200, 420, 80, 25);
        g.fillOval(130, 350, 12, 12);
        g.fillOval(330, 380, 10, 10);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static Color dim(int r, int g, int b, double light) {
        return new Color((int) (r * light), (int) (g * light), (int) (b * light));
    }

    /**
     * The device's front camera, and the moment a device's renderer gives the capture screen's TextureView its
     * surface (Robolectric has no TextureView rendering); then the app sets up and opens the camera itself.
     */
    static Object openCamera(AppDriver driver, Activity consult) {
        CameraCharacteristics camera = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics characteristics = Shadow.extract(camera);
        characteristics.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_FRONT);
        characteristics.set(CameraCharacteristics.SENSOR_ORIENTATION, 270);
        characteristics.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(0x21 /* JPEG (HAL blob) */, new Size(1280, 960))
                .addOutputSize(0x23 /* YUV_420_888 */, new Size(640, 480))
                .addOutputSize(new Size(640, 480)).build());
        shadowOf((CameraManager) consult.getSystemService(CameraManager.class)).addCamera("1", camera);
        TextureView preview = consult.findViewById(R.id.texture_view);
        SurfaceTexture surface = new SurfaceTexture(0);
        preview.setSurfaceTexture(surface);
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, preview.getWidth(), preview.getHeight());
        driver.waitFor(300);
        return ReflectionHelpers.getField(driver.topFragment(), "mCameraDevice");
    }

    /** Taps the gallery button and answers the picker the app opened with the given picture, as a document. */
    static void pickFromGallery(AppDriver driver, byte[] jpeg) {
        Activity consult = driver.top();
        View gallery = consult.findViewById(R.id.img_btn);
        assertTrue("no gallery button", gallery.isShown());
        gallery.performClick();
        Intent picker = shadowOf(AppDriver.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        Uri picked = Uri.parse("content://com.android.providers.media.documents/document/image%3A" + (++pictures));
        shadowOf(AppDriver.app().getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(jpeg));
        shadowOf(consult).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));
        driver.settle();
    }

    /** The system's answer to the app's last permission request, all granted or all denied, as Android delivers it. */
    static void answerPermissions(AppDriver driver, boolean grant) {
        Activity consult = driver.top();
        ShadowActivity.PermissionsRequest request = shadowOf(consult).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            if (grant) {
                shadowOf(AppDriver.app()).grantPermissions(request.requestedPermissions[i]);
            }
            results[i] = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        Intent answer = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        ReflectionHelpers.callInstanceMethod(Activity.class, consult, "dispatchActivityResult",
                ClassParameter.from(String.class, "@android:requestPermissions:"), ClassParameter.from(int.class, request.requestCode),
                ClassParameter.from(int.class, Activity.RESULT_OK), ClassParameter.from(Intent.class, answer),
                ClassParameter.from(String.class, "permission answer"));
        driver.settle();
    }

    /** A tap on a view the user can see. */
    static void tap(AppDriver driver, int id) {
        assertTrue(driver.top().getResources().getResourceEntryName(id) + " is not shown", driver.top().findViewById(id).isShown());
        driver.click(id);
    }

    /** A tap on the "consult later" link inside the text of the given view. */
    static void tapConsultLater(AppDriver driver, int textId) {
        TextView text = driver.top().findViewById(textId);
        assertTrue(text.isShown());
        Spanned spanned = (Spanned) text.getText();
        spanned.getSpans(0, spanned.length(), ClickableSpan.class)[0].onClick(text);
        driver.settle();
    }
}
