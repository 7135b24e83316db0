package com.solronix.acneintelligence.consult;

import android.graphics.Bitmap;
import android.media.FaceDetector;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host stand-in for android.media.FaceDetector's native engine (libFFTEm), which Robolectric does not provide:
 * left alone, its native calls do nothing and every picture has no face. A test says what the engine sees in its
 * picture: one face with its eyes {@link #eyesDistanceShare} of the bitmap's width apart, centred, or none (0).
 */
@Implements(FaceDetector.class)
public class ShadowFaceDetector {

    public static float eyesDistanceShare;

    private int width;
    private int height;

    @Implementation
    protected int fft_initialize(int width, int height, int maxFaces) {
        this.width = width;
        this.height = height;
        return 0;
    }

    @Implementation
    protected int fft_detect(Bitmap bitmap) {
        return eyesDistanceShare > 0 ? 1 : 0;
    }

    @Implementation
    protected void fft_get_face(FaceDetector.Face face, int index) {
        ReflectionHelpers.setField(face, "mConfidence", 0.5f);
        ReflectionHelpers.setField(face, "mMidPointX", width / 2f);
        ReflectionHelpers.setField(face, "mMidPointY", height / 2f);
        ReflectionHelpers.setField(face, "mEyesDist", eyesDistanceShare * width);
    }
}
