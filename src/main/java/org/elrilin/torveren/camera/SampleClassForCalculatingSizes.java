package org.elrilin.torveren.camera;

import android.util.Size;

import java.util.Comparator;

/**
 * The comparator orders Size values by pixel area, so 640x480 (307200) sorts before 1280x720
 * (921600).
 */
public class SampleClassForCalculatingSizes {

    /**
     * Compares two {@code Size}s based on their areas.
     */
    static class CompareSizesByArea implements Comparator<Size> {

        @Override
        public int compare(Size lhs, Size rhs) {
            // We cast here to ensure the multiplications won't overflow
            return Long.signum((long) lhs.getWidth() * lhs.getHeight() -
                    (long) rhs.getWidth() * rhs.getHeight());
        }

    }

}
