package org.elrilin.torveren.CameraUtils;

import android.graphics.ImageFormat;
import android.media.Image;

import java.nio.ByteBuffer;

/**
 * Copies camera2 Images into byte arrays. The caller closes the Image.
 */
public class ImageUtils {

    /**
     * JPEG: the encoded bytes. YUV_420_888: width * height * 1.5 bytes in NV21 order (the Y rows,
     * then V and U interleaved at half resolution), the layout of the native code's YUV Mat of
     * height * 1.5 rows. Row and pixel strides of the planes are taken into account.
     */
    public static byte[] imageToByteArray(Image image) {
        Image.Plane[] planes = image.getPlanes();
        if (image.getFormat() == ImageFormat.JPEG) {
            ByteBuffer buffer = planes[0].getBuffer();
            byte[] data = new byte[buffer.remaining()];
            buffer.get(data);
            return data;
        }

        int width = image.getWidth();
        int height = image.getHeight();
        byte[] data = new byte[width * height * 3 / 2];

        ByteBuffer yBuffer = planes[0].getBuffer();
        int yRowStride = planes[0].getRowStride();
        int yPixelStride = planes[0].getPixelStride();
        int pos = 0;
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                data[pos++] = yBuffer.get(row * yRowStride + col * yPixelStride);
            }
        }

        ByteBuffer uBuffer = planes[1].getBuffer();
        ByteBuffer vBuffer = planes[2].getBuffer();
        int uvRowStride = planes[1].getRowStride();
        int uvPixelStride = planes[1].getPixelStride();
        for (int row = 0; row < height / 2; row++) {
            for (int col = 0; col < width / 2; col++) {
                int index = row * uvRowStride + col * uvPixelStride;
                data[pos++] = vBuffer.get(index);
                data[pos++] = uBuffer.get(index);
            }
        }
        return data;
    }
}
