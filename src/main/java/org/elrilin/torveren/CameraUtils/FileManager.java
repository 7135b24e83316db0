/*
 * Writes one byte array to a file path, creating or overwriting the file, and logs the start, end
 * and elapsed times.
 */
package org.elrilin.torveren.CameraUtils;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class FileManager {
        public static void writeFrame(String fileName, byte[] data) {
            BufferedOutputStream os = null;
            try {
                long start_time = System.currentTimeMillis();
                Log.d("File write:", "writeFrame: start time "+ TimeUnit.MILLISECONDS.toSeconds(start_time));
                os = new BufferedOutputStream(new FileOutputStream(fileName));
                os.write(data);
                os.flush();
                os.close();
                long end_time = System.currentTimeMillis();
                Log.d("File write:", "writeFrame: end time "+ TimeUnit.MILLISECONDS.toSeconds(end_time));
                // Times are logged in whole seconds, so a write that takes less than a second
                // shows 0 elapsed.
                Log.d("File write:", "writeFrame: time taken "+ TimeUnit.MILLISECONDS.toSeconds(end_time-start_time));
            } catch (final IOException e) {
                e.printStackTrace();
            } finally {
                // Closes the stream when write or flush threw before the close in the try block
                // was reached.
                if (os != null) {
                    try {
                        os.close();
                    } catch (final IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
}
