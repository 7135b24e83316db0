package AI;

/**
 * Process-wide state of the native image analysis library, and the matrix type codes it uses
 * (OpenCV's values).
 */
public class StaticMembers {
    /** Name of the JNI library that implements ImageAnalysisJNI (libImageAnalysisJNI.so). */
    public static final String NATIVE_LIBRARY_NAME = "ImageAnalysisJNI";

    public static final int CV_8UC1 = 0;
    public static final int CV_8UC3 = 16;

    public static boolean isModelLoaded = false;
    public static boolean isFRModelLoaded = false;

    public static void initNativeLibrary() {
        System.loadLibrary(NATIVE_LIBRARY_NAME);
    }
}
