/*
 * Declares the Java side of a native image-analysis library. Apart from the static initializer,
 * every member is a native method, so this class holds no state, and all processing, model loading
 * and memory release happen in native code. Callers pass pixel data as byte arrays, Bitmaps, file
 * paths or long values. Any array argument can be written by the native side, and results also
 * come back as return values. Only n_loadModel is static, so it can run without an instance.
 */
package AI;

import android.graphics.Bitmap;

public class ImageAnalysisJNI {

    static {
        // Runs once when the class is initialized, so it happens before any native method here can
        // be called; if the native code is not bound by then, those calls throw
        // UnsatisfiedLinkError.
        StaticMembers.initNativeLibrary();
    }

    // Pre Capture Processing
    public native void n_preprocessing(byte[] image, long outputFrame, long finalFrame, double std, int fixedSizeX, int fixedSizeY, int DetectionMode, String directoryPath);

    // check for captured Image quality - Selfie mode
    public native int n_capturedImageQualityChecking(String Path, int textureWidth, int textureHeight, double[] qualityResult, String error_msg, boolean isFrontCamera, boolean IsIQCRequired, double Sharpness_Threshold);

    // check for captured Image quality - BTBP
    public native int n_imageQualityChecking(long outputFrame, int[] errorInfo, double[] qualityResult, int detectionOption, boolean IsIQCRequired, double Sharpness_Threshold);

    // System API
    public native void n_imwrite(long outputFrame, String ImageSavePath);

    /**
     * The long parameters throughout are opaque values passed straight to native code; Java never
     * reads or checks them, so a wrong or already released value is not caught on this side.
     */
    public native void n_bitmapToMat(Bitmap image, long outputFrame);

    public native void n_matToBitmap(long image, Bitmap outputFrame);

    // Beauty Filter API
    public native void n_setStabilityFactor(float number);

    public native void n_setBeautyIntensity(float number);

    public native void n_setFPS(int number);

    // Analysis Result
    public static native void n_loadModel(String binPath);

    public native int n_BestFrameSelection(String[] imagePathArray, int length, int mode);

    // Image Cropping and storing Images
    public native int n_generateAcnePredictorGUI(String outputImagePath, double[] result, int[] prediction, int mode, int getAcneInflamation, String modelPath);

    public native int n_blendAcnePredictorGUI(byte[] faceImage, long initPredictionImageMat, double[] result, int[] prediction, int mode, int getAcneInflamation);

    // blob detection
    public native void n_loadCCModel(String binPath);
    public native int[] n_colorChartDetection(long colorChart, double scale);

    // normalizing dataset images
    public native int n_generateNormalizedImage(String inputImagePath, int img_height, int img_width, String outputImagePath);

    // face recognition - offline
    public native void n_loadFRModel(String binPath);
    public native void n_createDescriptoratReg(String inputImgPath, String outputDescrPath);
    public native float n_compareDescriptors(String inputDescrPath, String registeredDescrPath);

    // face box detection
    public native int[] n_faceBoxDetection(long rgbFrame, double scale) ;

    // facial landmarks
    public native int[] n_facialLandmarkDetection_SingleFace(long rgbFrame, double scale, boolean fivePointLandMarkFlag, int[] refPadding);

    public native String n_joinLandMarks(long rgbFrame, int[] facialLandMarks, boolean cropForFR, int[] facialAlignedOutputFace, double paddinSizeRatio);

    /**
     * Java imposes no order between this call, the model-loading methods and the methods that use
     * them; the int mode is passed through unchanged.
     */
    public native void n_releaseMemory(int mode);

    // Color Chart Tracking

    public native int n_colorChartTracking (String modelPath, String InputimagePath, int img_height, int img_width, String outputImagePath, double blurValue, double WBfilterValue, double BBfilterValue, double WhitePatchVariation, String FORMAT, boolean appendName);

}
