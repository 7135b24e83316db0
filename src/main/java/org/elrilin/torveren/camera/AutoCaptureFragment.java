package org.elrilin.torveren.camera;

import AI.ImageAnalysisJNI;
import AI.Mat;
import AI.StaticMembers;

import Models.AnalysisFailure;
import Models.BTBPCaptureResult;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.ExifInterface;
import android.media.FaceDetector;
import android.media.Image;
import android.media.ImageReader;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.MediaStore;
import android.util.Log;
import android.util.Size;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;
import androidx.fragment.app.Fragment;

import torveren.CommonClasses.AnalyticsUtils;
import torveren.CommonClasses.BitmapUtils;
import torveren.CommonClasses.DialogUtils;
import torveren.CommonClasses.ScreenCodes;
import torveren.CommonClasses.SharedPreferenceUtils;
import torveren.CommonClasses.StaticValues;
import torveren.CommonClasses.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.elrilin.torveren.CameraUtils.FileManager;
import org.elrilin.torveren.CameraUtils.IQCConfig;
import org.elrilin.torveren.CameraUtils.ImageUtils;
import org.elrilin.torveren.R;

public class AutoCaptureFragment extends Fragment{
	private static final String TAG = "AutoCapture";
	private static final String TAB_LOG = "Camera2Activity";
    private static final String TAG_LOG = "AutoCapture";
    /**
     * Only on these two ABIs does init create the native analyzer and load the thresholds, and
     * only on them does showPreview choose the native quality check; any other ABI uses the
     * FaceDetector check in instantIQCCheck.
     */
    final String[] ABI = {"armeabi-v7a","arm64-v8a"};
    private String abi;
    private Context context;
    private static final String IS_DIALOG_SHOWN = "isDialogShown";

    /**
     * Read from the fragment arguments in onCreate. While true, the face outline is hidden,
     * displayFrame shows no rejection text and starts no countdown, and showLiveFeedBack(true)
     * leaves the outline as it is.
     */
    public boolean isDialogShown = false;

    /**
     * Upper bounds applied in setUpCameraOutputs to the screen-derived maximum preview size before
     * chooseOptimalSize filters the candidate sizes.
     */
    private static final int MAX_PREVIEW_WIDTH = 6000;
    private static final int MAX_PREVIEW_HEIGHT = 3000;

    String imageName = "";
    /**
     * Each table maps a display rotation constant to degrees. The table held in ORIENTATIONS gives
     * both the JPEG_ORIENTATION set in captureStillImage and cameraRotationAngle, which the native
     * preprocessing uses to rotate each preview frame.
     */
    private static final SparseIntArray ORIENTATIONS_BACK = new SparseIntArray();
    private static final SparseIntArray ORIENTATIONS_FRONT = new SparseIntArray();
    static {
        ORIENTATIONS_BACK.append(Surface.ROTATION_0, 90);
        ORIENTATIONS_BACK.append(Surface.ROTATION_90, 0);
        ORIENTATIONS_BACK.append(Surface.ROTATION_180, 270);
        ORIENTATIONS_BACK.append(Surface.ROTATION_270, 180);
        ORIENTATIONS_FRONT.append(Surface.ROTATION_0, 270);
        ORIENTATIONS_FRONT.append(Surface.ROTATION_90, 0);
        ORIENTATIONS_FRONT.append(Surface.ROTATION_180, 180);
        ORIENTATIONS_FRONT.append(Surface.ROTATION_270, 270);
    }
    /**
     * Points at one of the two tables above; init chooses it from mCameraFacing and toggleCamera
     * reassigns it. Being static, it is shared by every instance of the fragment.
     */
    private static SparseIntArray ORIENTATIONS = new SparseIntArray();
    private static final int REQUEST_WRITE_EXTERNAL_RESULT = 2;
    private static final int REQUEST_CAMERA_RESULT = 1;
    private final boolean checkforMirrorBasedIQC = false;
    private final double mirrorAspectRatio = 0.67;
    public static Camera mCamera;
    /**
     * mAutoImageFile is created in the still capture's onCaptureStarted and written by ImageSaver,
     * which creates it itself if it is still null. mCalibrationImageFile is created at the same
     * point when isCalibrationImage is true.
     */
    private static File mAutoImageFile,mCalibrationImageFile;
    public static File PreviewImageFile;
    private final BitmapUtils bitmapUtils = new BitmapUtils();
    private int mCameraFacing  = Camera.CameraInfo.CAMERA_FACING_BACK;
    private final int fromGallery = 1;
    private final int mAWBMode = CaptureRequest.CONTROL_AWB_MODE_AUTO;
    private final long startTime = System.currentTimeMillis();
    private final int frameRate = 0;
    private String timestamp = "";
    private boolean isCalibrationImage = false;

    // An additional thread for running tasks that shouldn't block the UI.
    private HandlerThread mBackgroundThread;
    // A {@link Handler} for running tasks in the background.
    private Handler mBackgroundHandler;
    private TextureView mTextureView;
    // A reference to the opened {@link CameraDevice}.
    private CameraDevice mCameraDevice;

    // Orientation of the camera sensor
    private int mSensorOrientation;
    // A {@link CameraCaptureSession } for camera preview.
    private CameraCaptureSession mCameraCaptureSession;
    /**
     * Listener for the JPEG reader. It hands the newest image to ImageSaver on the background
     * handler, passing the value isCalibrationImage has at that moment, so a later change to the
     * flag does not affect a capture already delivered.
     */
    private final ImageReader.OnImageAvailableListener mOnImageAvailableListener2= new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(ImageReader reader) {
            mBackgroundHandler.post(new ImageSaver(reader.acquireLatestImage(),isCalibrationImage));
        }
    };
    /**
     * Rotation in degrees passed to the native preprocessing for every preview frame;
     * setUpCameraOutputs looks it up in ORIENTATIONS from the current display rotation.
     */
    private int cameraRotationAngle = 0;
    private CaptureRequest.Builder mPreviewCaptureRequestBuilder;
    private CaptureRequest mPreviewCaptureRequest;
    /**
     * Drives the session callback: STATE_WAIT_LOCK is set by lockFocus, and the first result whose
     * autofocus state has settled moves it to STATE_PICTURE_CAPTURED and issues the still capture,
     * so further results in the same cycle do not capture again.
     */
    private int mState;
    private String imagePath = "";
    private final boolean isManualCaptureTaken = false;
    private ImageView myCameraPreview = null;

    private final double startTimeLiveFeed = 0;
    /**
     * Start of the current one-second window and the number of feedback frames counted in it;
     * displayFrame uses them to measure feedback frames per second.
     */
    private double startTimeFeature = 0;
    private final int framesCountLiveFeed = 0;
    private int framesCountFeature = 0;
    private final int stabilityFactor = 5;
    /**
     * Feedback frames counted in the last full second, or 30 before the first second is complete;
     * the landmark thread passes it to the native analyzer before each detection.
     */
    private int featureFPS = 30;
    private Bitmap mCacheBitmap;

    private RelativeLayout userControls;

    private byte[] mBuffer;
    private int frameWidth = 0;
    private int frameHeight = 0;

    private Thread landMarkThread;
    private Thread featureThread;
    private Thread mDisplayThread;
    /**
     * Handshake flags between the threads. The preview listener sets runFLD under the fragment's
     * monitor to wake the landmark thread, the landmark thread sets runFeature under the
     * landMarkThread monitor to wake the feature thread, and stopThreads ends both loops.
     */
    private boolean runFLD = false;
    private boolean runFeature = false;
    private boolean stopThreads = false;
    /**
     * YUVMat receives the raw frame and rotateImage the downscaled, rotated frame from the native
     * preprocessing; landMarkOutputImage is the copy the landmark thread passes to the feature
     * thread. init creates all three only when isDeviceCapableOfAutoCapture is true.
     */
    private Mat YUVMat,rotateImage,landMarkOutputImage;
    private ImageAnalysisJNI liveFeed;
    private boolean isOpenCvJavaEnabled = false;

    private Size mPreviewSize,maxPicSize;

    public enum CaptureMode {
        MANUAL,
        AUTO,
        UN_DEFINED
    }

    /**
     * UN_DEFINED while live analysis runs. The preview listener and displayFrame act only in that
     * mode, so setting AUTO when a capture starts, or MANUAL for a gallery pick, stops live
     * feedback until takeSessionAgain resets it.
     */
    private CaptureMode CaptureTakenMode = CaptureMode.UN_DEFINED;
    private boolean isAutoCapture = true;
    private boolean isThreadsStarted = false;
    /**
     * Zero means the countdown has not begun. displayFrame sets it on its first frame and back to
     * zero on any non-zero feedback, so a capture needs an unbroken run of acceptable frames.
     */
    private double autoCaptureStartTime = 0;

    /**
     * previous_index is the rejectionCodes index last seen, so its counter can be zeroed when
     * another code appears; prevImageQualityFeedback is the code whose text is on screen, so the
     * same text is not set again.
     */
    private int previous_index = -1;
    private int prevImageQualityFeedback = 0;
    private final static int STATE_PREVIEW = 0;
    private final static int STATE_WAIT_LOCK = 1;
    private final static int STATE_PICTURE_CAPTURED = 2;
    /**
     * Divisors applied to the preview frame size; setUpCameraOutputs computes both, and the native
     * preprocessing, face box and landmark calls receive them.
     */
    private double feature_resizeFactor = 0;
    private double fld_resizeFactor = 0;
    /**
     * Counts preview frames so face box detection starts on every third analysed frame.
     */
    private int faceDetectionCountdown = 0;
    /**
     * How many times in a row a rejection code must arrive before its text is shown. displayFrame
     * sets it to a third of the frames counted in each full second, so 24 frames in a second gives
     * 8.
     */
    private int messageStabilityLimit = 5;
    private String FLDLibraryPath = null;
    /**
     * Face box written by the detection threads started in the preview listener and cloned by the
     * landmark thread. A box with element 2 minus element 0 not above zero counts as no face.
     */
    private int[] faceRect = new int[4];
    /**
     * Landmark result from the native detector; the landmark thread sets element 150 to 1 when
     * there is no face box, and the feature thread then skips the quality check and reports the
     * first rejection code.
     */
    private int[] facialLandMarks = new int[151];
    /**
     * Thresholds passed to both the live and the captured-image quality checks; init and
     * instantIQCCheck load them from IQCConfig.
     */
    private double[] IQC_thresholds = new double[13];
    /**
     * One consecutive-arrival counter per entry of rejectionCodes, both of length 18, so a code's
     * index from getIndexByCode addresses its counter directly.
     */
    private final int[] IQC_messageCount = new int[18];

    /**
     * Position matters: readDefaultIqcParams pairs entry i with the i-th title and content string
     * resources, IQC_messageCount uses the same index, and the feature thread reports entry 0 when
     * no face was found.
     */
    private final int[] rejectionCodes = {2012, 2013, 2014, 2015, 2016, 2017, 2001, 2002, 2003, 2004, 2005, 2006, 2007, 2008, 2009, 2010,2011,3000};
    private static final int SELECT_PICTURE = 100;
    private Utils utils;
    /**
     * shouldUseDelay makes createCameraPreviewSession wait 500 ms before creating the session; it
     * is set only by the retry dialog. sampleTestFail selects the branch that skips building the
     * preview request.
     */
    private boolean shouldUseDelay = false;
    private boolean sampleTestFail = false;
    /**
     * Listener for the YUV preview reader, called on the background handler thread for each frame.
     * It feeds the frame to the native preprocessing and wakes the landmark thread, but only while
     * auto capture is on and no capture has been taken.
     */
    private final ImageReader.OnImageAvailableListener mOnImageAvailableListener = new  ImageReader.OnImageAvailableListener() {

        @Override
        public void onImageAvailable(ImageReader reader) {
            Image mImage = null;
            // acquireLatestImage drops older queued frames and returns null when none is ready;
            // with a reader of one image this frame must be closed before the next can arrive,
            // which the finally block does.
            mImage = reader.acquireLatestImage();
            if (mImage==null){
                if (mImage != null) {
                    mImage.close();
                }
                return;
            }
            try {
                // Copying the pixels into a byte array lets the Image be closed in finally while
                // the bytes are still used below.
                final byte[] data = ImageUtils.imageToByteArray(mImage);
                // Posted to the UI thread because view visibility can only be changed there; the
                // outline follows isDialogShown on every frame.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (AutoCaptureFragment.this.isDialogShown) {
                            AutoCaptureFragment.this.faceOutline.setVisibility(View.GONE);
                        }else{
                            AutoCaptureFragment.this.faceOutline.setVisibility(View.VISIBLE);
                        }
                    }
                });
                if (isAutoCapture && CaptureTakenMode == CaptureTakenMode.UN_DEFINED) {
                    // Holding the fragment's monitor keeps the landmark thread, which copies
                    // rotateImage under the same monitor, from reading it while preprocessing
                    // overwrites it; notify below needs this monitor too.
                    synchronized (AutoCaptureFragment.this) {
                        // Converts the frame bytes into YUVMat and writes a downscaled copy
                        // rotated by cameraRotationAngle into rotateImage, using
                        // feature_resizeFactor and the camera id.
                        AutoCaptureFragment.this.liveFeed.n_preprocessing(data, YUVMat.nativeObj, rotateImage.nativeObj, feature_resizeFactor, cameraRotationAngle, cameraId, 100, "");
                        // face box detection runs on every third frame
                        if (faceDetectionCountdown % 3 == 0) {
                            // Face box detection runs on its own short-lived thread, so it works
                            // on a private copy of rotateImage; the copy is released in finally
                            // even if detection throws.
                            final Mat faceImage = new Mat();
                            AutoCaptureFragment.this.rotateImage.copyTo(faceImage);
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (StaticMembers.isModelLoaded) {
                                            // Skipped until the model is loaded, which leaves
                                            // faceRect unchanged. The result replaces the faceRect
                                            // reference, which the landmark thread clones under
                                            // the fragment's monitor.
                                            faceRect = AutoCaptureFragment.this.liveFeed.n_faceBoxDetection(faceImage.nativeObj, fld_resizeFactor);
                                        }
                                    } finally {
                                        faceImage.release();
                                    }
                                }
                            }).start();
                            // Trace: the count starts at 0, so the first frame runs detection,
                            // resets to 0 and adds 1; frames at counts 1 and 2 skip; the frame at
                            // count 3 runs detection again, so it runs on every third analysed
                            // frame.
                            faceDetectionCountdown = 0;
                        }
                        faceDetectionCountdown += 1;
                        // Setting runFLD and calling notify under the monitor wakes the landmark
                        // thread waiting in FacialLandMarkDetection; if it is still busy, the flag
                        // stays set and it runs again after its current pass.
                        AutoCaptureFragment.this.runFLD = true;
                        AutoCaptureFragment.this.notify();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (mImage != null) {
                    mImage.close();
                }
            }
        }
    };
    private ProgressDialog pd;
    private SoundPool soundPool;
    private ImageButton galleryButton;
    private String storePath;
    private RelativeLayout preview;
    private ImageView captureButton;
    private TextView txtViewAutoCapture,txtViewAutoCaptureLaps;
    private ImageButton autoCaptureBtn;
    private ImageView faceOutline;
    private ViewGroup rootView;
    /**
     * Maps a rejection code, as a decimal string, to its ResponseTitle and ResponseContent
     * strings; filled by readDefaultIqcParams and read by getRejectionMessage and showPreview.
     */
    private HashMap<String,HashMap<String,String>> IQCList;
    private final boolean isIQCDispalyed = false;
    /**
     * Result of the last instantIQCCheck call; showPreview reads this field rather than the
     * returned text, with 0 and 3000 treated as accepted.
     */
    private int imageRejectionCode = 0;
    /**
     * Set in instantIQCCheck from the captured path; getPreviewPath returns it when that file
     * exists.
     */
    private String beautyPreviewPath = "";
    private LinearLayout outlineParent;
    public static Context autoCaptureContext;
    /**
     * Host callback for errors, live messages, selected sizes and results; onAttach sets it from
     * the host activity only when it is not already set and the activity implements the interface.
     */
    public BTBPCamera.OpenCameraCallBacks openCameraCallBack;
    /**
     * Camera id passed to the native preprocessing and the captured-image quality check.
     */
    public static int cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
    public SurfaceHolder mHolder;
    private int displayWidth, displayHeight;
    private boolean isGallery = false;
    /**
     * onOpened stores the device and builds the preview session at once. onDisconnected and
     * onError close the device and clear the field, so captureStillImage and onConfigured see no
     * device afterwards; errors are also reported to analytics with their code.
     */
    private final CameraDevice.StateCallback mCameraDeviceStateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice camera) {
            mCameraDevice = camera;
            createCameraPreviewSession();
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            camera.close();
            mCameraDevice = null;
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            camera.close();
            mCameraDevice = null;
            String errorMsg = "Exception at  CameraDevice.StateCallback onError: error code" + error;
            AnalyticsUtils.addHitAnalytic(context, ScreenCodes.camera,errorMsg);
        }
    };

    /**
     * Installed when the TextureView has no surface yet in onResume or restartCamera; sizing and
     * opening the camera wait until onSurfaceTextureAvailable supplies the surface size.
     */
    private final TextureView.SurfaceTextureListener mSurfaceTextureListener = new TextureView.SurfaceTextureListener() {

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            Log.d(TAG_LOG, "onSurfaceTextureAvailable: width "+width+"Height "+height);
            setUpCameraOutputs(width, height);
            openCamera();
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            return false;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }
    };
    /**
     * Attached to the repeating preview request and to the focus-lock capture, with callbacks on
     * the background handler; its only job besides error reporting is to turn a settled autofocus
     * state into a still capture.
     */
    private final CameraCaptureSession.CaptureCallback mSessionCaptureCallback = new CameraCaptureSession.CaptureCallback() {

        private void process(CaptureResult result){
            switch (mState){
                case STATE_PREVIEW:
                    // nothing to do here
                    break;

                case STATE_WAIT_LOCK:
                    Integer afState = result.get(CaptureResult.CONTROL_AF_STATE);
                    // Inactive, focused-locked and not-focused-locked all count as settled, so the
                    // still capture goes ahead whether or not focusing succeeded.
                    if(afState == CaptureResult.CONTROL_AF_STATE_INACTIVE
                            || afState == CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED
                            || afState == CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED){
                        mState = STATE_PICTURE_CAPTURED;
                        captureStillImage();
                    }
                    break;
            }
        }

        @Override
        public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
            super.onCaptureCompleted(session, request, result);
            process(result);
        }

        @Override
        public void onCaptureFailed(CameraCaptureSession session, CaptureRequest request, CaptureFailure failure) {
            String errorMsg = "Exception at onCaptureFailed" + failure.toString();
            AnalyticsUtils.addHitAnalytic(context, ScreenCodes.camera,errorMsg);
            super.onCaptureFailed(session, request, failure);
        }

        @Override
        public void onCaptureStarted(CameraCaptureSession session, CaptureRequest request, long timestamp, long frameNumber) {
            super.onCaptureStarted(session,request,timestamp,frameNumber);
        }
    };
    // Camera ID
    private String mCameraId;

    private static final int REQUEST_PERMISSION_RESULT = 100;

    /**
     * Factory with no arguments; isDialogShown then stays false because onCreate finds no
     * arguments.
     */
    public static AutoCaptureFragment newInstance() {
        AutoCaptureFragment fragment = new AutoCaptureFragment();
        return fragment;
    }

    /**
     * The usable screen size from Utils feeds the YUV size choice, the maximum preview size and
     * the TextureView layout.
     */
    private void getScreenDimensions() {
        Point point = Utils.getAppUsableScreenSize(context);
        displayWidth = point.x;
        displayHeight = point.y;
    }

    /**
     * Scales the TextureView content to fill the view while keeping the frame's shape, cropping
     * the overflow equally on both sides. setUpCameraOutputs passes the preview height and width
     * in that order. Example: view 1080x1920, arguments 1080x1440, ratio 1.333; the first fit
     * needs height 1440, which fits, so the else branch gives width 1920 / 1.333 = 1440, height
     * 1920, x offset (1080 - 1440) / 2 = -180, and the content is stretched by 1440/1080
     * horizontally and shifted left 180 px.
     */
    private void adjustAspectRatio(int videoWidth, int videoHeight) {
        int viewWidth = mTextureView.getWidth();
        int viewHeight = mTextureView.getHeight();
        double aspectRatio = (double) videoHeight / videoWidth;
        int newWidth, newHeight;
        newWidth = viewWidth;
        newHeight = (int) (viewWidth * aspectRatio);
        if (viewHeight < newHeight) {
            newWidth = viewWidth;
        } else {
            newWidth = (int) (viewHeight / aspectRatio);
            newHeight = viewHeight;
        }
        int xoff = (viewWidth - newWidth) / 2;
        int yoff = (viewHeight - newHeight) / 2;
        Log.v(TAG_LOG, "video=" + videoWidth + "x" + videoHeight +
                " view=" + viewWidth + "x" + viewHeight +
                " newView=" + newWidth + "x" + newHeight +
                " off=" + xoff + "," + yoff);
        Matrix transform = new Matrix();
        mTextureView.getTransform(transform);
        transform.setScale((float) newWidth / viewWidth, (float) newHeight / viewHeight);
        transform.postTranslate(xoff, yoff);
        mTextureView.setTransform(transform);
    }

    /**
     * Runtime permission checks apply above API 22; below that hasPermission treats every
     * permission as granted.
     */
    private boolean hasRuntimePermissions() {
        return(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1);
    }

    /**
     * Builds a one-shot still request aimed only at the JPEG reader, with rotation from
     * ORIENTATIONS and automatic exposure and white balance. Its start callback chooses the output
     * file and its completion stops the repeating preview, so no more frames reach the analysers.
     * If the device is gone or access fails, the camera is reopened and the host is told to
     * restart.
     */
    private void captureStillImage() {
        if (mCameraDevice != null) {
            try {
                CaptureRequest.Builder captureRequest = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
                captureRequest.addTarget(mCapturedImageReader.getSurface());
                int deviceRotation = getActivity().getWindowManager().getDefaultDisplay().getRotation();

                captureRequest.set(CaptureRequest.JPEG_ORIENTATION, ORIENTATIONS.get(deviceRotation));
                captureRequest.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO);
                captureRequest.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
                captureRequest.set(CaptureRequest.CONTROL_AWB_MODE, CaptureRequest.CONTROL_AWB_MODE_AUTO);

                CameraCaptureSession.CaptureCallback captureCallback = new CameraCaptureSession.CaptureCallback() {

                    @Override
                    public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
                        super.onCaptureCompleted(session, request, result);
                        CaptureTakenMode = CaptureMode.AUTO;
                        try {
                            if (mCameraCaptureSession != null) {
                                mCameraCaptureSession.stopRepeating();
                            }
                        } catch (CameraAccessException e) {
                            e.printStackTrace();
                        }
                    }


                    @Override
                    public void onCaptureStarted(CameraCaptureSession session, CaptureRequest request, long timestamp, long frameNumber) {
                        super.onCaptureStarted(session, request, timestamp, frameNumber);
                        try {
                            if (isCalibrationImage){
                                mCalibrationImageFile = createImageFile("calibrated");
                            }else {
                                imageName = context.getResources().getString(R.string.app_name) + timestamp;
                                mAutoImageFile = createImageFile(imageName);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                };
                // The null handler makes the callbacks use the calling thread's looper; this call
                // comes from mSessionCaptureCallback, which runs on the background handler thread.
                mCameraCaptureSession.capture(captureRequest.build(),captureCallback,null);
            } catch (CameraAccessException e) {
                e.printStackTrace();
                closeCamera();
                restartCamera();
                openCameraCallBack.restartCamera();
            }
        }
        else {
            restartCamera();
            openCameraCallBack.restartCamera();
        }
    }
    private TextView txtViewFacePosition;
    private void checkPermissionByName(String[] request) {
        requestPermissions(request,REQUEST_PERMISSION_RESULT);
    }

    /**
     * Keeps choices within the maximum size whose height equals width * h / w in integer
     * arithmetic, that is, the same shape as aspectRatio. Example with aspectRatio 1280x960:
     * 1920x1440 passes since 1920 * 960 / 1280 = 1440. The smallest size at least as big as the
     * surface wins, else the largest smaller one, else the size closest in shape from
     * getSizeNearToAspectRatio, else the first choice.
     */
    private Size chooseOptimalSize(Size[] choices, int width, int height, int maxWidth, int maxHeight, Size aspectRatio) {
        // Collect the supported resolutions that are at least as big as the preview Surface
        List<Size> bigEnough = new ArrayList<>();
        Log.d(TAG_LOG, "chooseOptimalSize: surface choices"+choices.toString());
        String info = "available surefacetexture preview sizes:"+ choices.toString();
        AnalyticsUtils.addHitAnalytic(context, ScreenCodes.camera,info);

        List<Size> notBigEnough = new ArrayList<>();
        int w = aspectRatio.getWidth();
        int h = aspectRatio.getHeight();
        for (Size option : choices) {
            if (option.getWidth() <= maxWidth &&
                    option.getHeight() <= maxHeight &&
                    option.getHeight() == option.getWidth() * h / w) {
                if (option.getWidth() >= width && option.getHeight() >= height) {
                    bigEnough.add(option);
                } else {
                    notBigEnough.add(option);
                }
            }
        }
        if (bigEnough.size() > 0) {
            return Collections.min(bigEnough, new CompareSizesByArea());
        } else if (notBigEnough.size() > 0) {
            return Collections.max(notBigEnough, new CompareSizesByArea());
        } else {
            Log.e(TAG, "Couldn't find any suitable preview size");
            Size closestToAspectRatio = getSizeNearToAspectRatio(choices,aspectRatio);
            if (closestToAspectRatio.getWidth()>0 && closestToAspectRatio.getHeight()>0){
                String log = "Selected preview size after not finding any aspect ratio "+closestToAspectRatio.toString();
                AnalyticsUtils.addAnalytic(context, ScreenCodes.camera,log);
                return closestToAspectRatio;
            }
            return choices[0];
        }
    }

    /**
     * quitSafely lets messages already queued on the background thread run before it stops, and
     * join waits for that; the handler is cleared only after the join succeeds. The display
     * thread's join returns at once if that thread is not alive.
     */
    private void closeBackgroundThread() {
        mBackgroundThread.quitSafely();
        try {
            mBackgroundThread.join();
            mBackgroundThread = null;
            mBackgroundHandler = null;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        try {
            mDisplayThread.join();
            mDisplayThread = null;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
    /**
     * Closes the session, then the device, then both readers, clearing each field. Because the
     * readers are gone, setUpCameraOutputs must run again before a new session; restartCamera and
     * onResume do that.
     */
    private void closeCamera() {
        if (mCameraCaptureSession != null) {
            mCameraCaptureSession.close();
            mCameraCaptureSession = null;
        }

        if (mCameraDevice != null) {
            mCameraDevice.close();
            mCameraDevice = null;
        }

        if (null != mImageReader) {
            mImageReader.close();
            mImageReader = null;
        }
        if (null != mCapturedImageReader) {
            mCapturedImageReader.close();
            mCapturedImageReader = null;
        }
    }

    /**
     * For 90 and 270 degree display rotations it maps the view onto the preview buffer (width and
     * height swapped), scales so the preview covers the view, and rotates by 90 * (rotation - 2):
     * -90 degrees for ROTATION_90, 90 for ROTATION_270. For 180 it only rotates 180 degrees; for 0
     * it applies an identity matrix. It returns without change if the view, preview size or
     * activity is missing.
     */
    private void configureTransform(int viewWidth, int viewHeight) {
        Activity activity = getActivity();
        if (null == mTextureView || null == mPreviewSize || null == activity) {
            return;
        }

        int deviceRotation = activity.getWindowManager().getDefaultDisplay().getRotation();

        Matrix matrix = new Matrix();
        RectF viewRect = new RectF(0, 0, viewWidth, viewHeight);
        RectF bufferRect = new RectF(0, 0, mPreviewSize.getHeight(), mPreviewSize.getWidth());


        float centerX = viewRect.centerX();
        float centerY = viewRect.centerY();

        if (Surface.ROTATION_90 == deviceRotation || Surface.ROTATION_270 == deviceRotation) {
            bufferRect.offset(centerX - bufferRect.centerX(), centerY - bufferRect.centerY());
            matrix.setRectToRect(viewRect, bufferRect, Matrix.ScaleToFit.FILL);

            float scaleH = (float) viewHeight/mPreviewSize.getHeight();
            float scaleW = (float) viewWidth/mPreviewSize.getWidth();
            float scale = Math.max(scaleH, scaleW);

            matrix.postScale(scale, scale, centerX, centerY);
            matrix.postRotate(90 * (deviceRotation - 2), centerX, centerY);
        }
        else if (Surface.ROTATION_180 == deviceRotation) {
            matrix.postRotate(180, centerX, centerY);
        }
        mTextureView.setTransform(matrix);
    }

    /**
     * Sizes the texture buffer to the preview size, then builds the preview request aimed at both
     * the screen surface and the YUV reader. The session is created with the JPEG reader's surface
     * as well, so captureStillImage can target it later without rebuilding the session. Any
     * failure is logged to analytics rather than thrown.
     */
    private void createCameraPreviewSession() {
        try {
            SurfaceTexture texture = mTextureView.getSurfaceTexture();
            texture.setDefaultBufferSize(mPreviewSize.getWidth(), mPreviewSize.getHeight());
            Surface previewSurface = null;

            if (!sampleTestFail) {
                // This is the output Surface we need to start preview.
                mPreviewCaptureRequestBuilder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                previewSurface = new Surface(texture);
                mPreviewCaptureRequestBuilder.addTarget(previewSurface);
                mPreviewCaptureRequestBuilder.addTarget(mImageReader.getSurface());
                mPreviewCaptureRequestBuilder.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO);
                mPreviewCaptureRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
                mPreviewCaptureRequestBuilder.set(CaptureRequest.CONTROL_AWB_MODE, CameraMetadata.CONTROL_AWB_MODE_AUTO);
            }
            else {
                int sdk = Build.VERSION.SDK_INT;
                // The SurfaceTexture(boolean) constructor exists from API 26, so older devices get
                // no surface in this branch.
                if (sdk>=26){
                    SurfaceTexture texture1 = new SurfaceTexture(true);
                    previewSurface = new Surface(texture1);
                }
                else {
                    previewSurface=null;
                }
            }

            long capSessionDelay;
            if (shouldUseDelay==true) {
                capSessionDelay = 500;
            }
            else {
                capSessionDelay = 0;
            }

            Surface finalPreviewSurface = previewSurface;
            // new Handler() binds to the calling thread's looper: the background thread when
            // called from onOpened, the UI thread when called from the retry dialog.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Here, we create a CameraCaptureSession for camera preview.
                        mCameraDevice.createCaptureSession(Arrays.asList(finalPreviewSurface, mImageReader.getSurface(),mCapturedImageReader.getSurface()),
                                new CameraCaptureSession.StateCallback() {

                                    @Override
                                    public void onConfigured(CameraCaptureSession cameraCaptureSession) {
                                        // The camera is already closed
                                        if (null == mCameraDevice) {
                                            return;
                                        }
                                        // When the session is ready, we start displaying the preview.
                                        try {
                                            mPreviewCaptureRequest = mPreviewCaptureRequestBuilder.build();
                                            mCameraCaptureSession = cameraCaptureSession;
                                            // From here every preview frame goes to both the
                                            // screen and the YUV reader, with results reported to
                                            // mSessionCaptureCallback on the background thread.
                                            mCameraCaptureSession.setRepeatingRequest(mPreviewCaptureRequest,
                                                    mSessionCaptureCallback, mBackgroundHandler);
                                        } catch (CameraAccessException e) {
                                            String errorMsg = "CameraAccessException at onConfigured" + e.toString();
                                            AnalyticsUtils.addHitAnalytic(context, ScreenCodes.camera,errorMsg);
                                            e.printStackTrace();
                                        } catch (Exception e) {
                                            String errorMsg = "Exception at onConfigured" + e.toString();
                                            AnalyticsUtils.addHitAnalytic(context, ScreenCodes.camera,errorMsg);
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onConfigureFailed(
                                            CameraCaptureSession cameraCaptureSession) {
                                        String errorMsg = "onConfigureFailed: Create capture session failed!";
                                        AnalyticsUtils.addHitAnalytic(context, ScreenCodes.camera, errorMsg);
                                        // Retry with a delayed session creation
                                        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                shouldUseDelay = true;
                                                sampleTestFail = false;
                                                createCameraPreviewSession();
                                            }
                                        };
                                        DialogUtils.showAlert(context, "Create capture session failed!",getString(R.string.retake), listener);
                                    }
                                }, null
                        );

                    } catch (CameraAccessException e) {
                        String errorMsg = "Exception at creating createCaptureSession" + e.toString();
                        AnalyticsUtils.addHitAnalytic(context, ScreenCodes.camera,errorMsg);
                        e.printStackTrace();
                    }catch (Exception e) {
                        String errorMsg = "Exception at createCaptureSession" + e.toString();
                        AnalyticsUtils.addHitAnalytic(context, ScreenCodes.camera,errorMsg);
                        e.printStackTrace();
                    }
                }
            },capSessionDelay);

        } catch (CameraAccessException e) {
            String errorMsg = "CameraAccessException at createCameraPreviewSession" + e.toString();
            AnalyticsUtils.addHitAnalytic(context, ScreenCodes.camera,errorMsg);
            e.printStackTrace();
        } catch (Exception e) {
            String errorMsg = "Exception at createCameraPreviewSession" + e.toString();
            AnalyticsUtils.addHitAnalytic(context, ScreenCodes.camera,errorMsg);
            e.printStackTrace();
        }
    }


    /**
     * Only the directory is created here; the returned File does not exist until ImageSaver writes
     * it. The folder comes from StaticValues, or the app name when that is null or empty, under
     * the app's internal files directory. Example: folder Photos, name abc gives
     * files/Photos/abc.jpeg.
     */
    private File createImageFile(String name) throws IOException {
        String dirName = StaticValues.imageDirectoryPath;
        if (dirName==null || dirName.equalsIgnoreCase("")){
            dirName = context.getResources().getString(R.string.app_name);
        }
        String fileName = name;
        File path = new File(getActivity().getFilesDir(), dirName + File.separator);
        if (!path.exists()){
            path.mkdirs();
        }
        return new File(path, fileName + ".jpeg");
    }

    /**
     * Both branches set PreviewImageFile to the same path, files/<app
     * name>/preivewsampleImage.jpeg, creating the folder if needed but not the file.
     */
    private void createImageFileForPreviewFrameTest() {
        if (Build.VERSION.SDK_INT >= 23){
            String dirName = context.getResources().getString(R.string.app_name);
            String fileName = "preivewsampleImage";
            File path = new File(getActivity().getFilesDir(), dirName + File.separator);
            if (!path.exists()){
                path.mkdirs();
            }
            PreviewImageFile = new File(path, fileName + ".jpeg");

        } else {
            String dirName = context.getResources().getString(R.string.app_name);
            String fileName = "preivewsampleImage";
            File path = new File(getActivity().getFilesDir(), dirName + File.separator);
            if (!path.exists()){
                path.mkdirs();
            }
            PreviewImageFile = new File(path, fileName + ".jpeg");

        }
    }

    /**
     * Disables the capture button for 4 seconds after a capture starts, so a second tap cannot
     * start another capture meanwhile.
     */
    private void disableButtons() {
        captureButton.setEnabled(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                captureButton.setEnabled(true);
            }
        }, 4000);
    }

    /**
     * Called from the feature thread; the work runs on the UI thread. It measures feedback frames
     * per second, colours the outline, counts down to an automatic capture while the feedback
     * stays 0, and otherwise shows a rejection message only after the same code has arrived often
     * enough in a row. It does nothing once a capture mode is set.
     */
    private void displayFrame(final int imageQualityFeedback) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (this){
                    try {
                        framesCountFeature++;
                        // On the first call startTimeFeature is 0, so the window is only started;
                        // from then on each full second updates messageStabilityLimit and
                        // featureFPS from the frame count and starts a new window.
                        if ((System.currentTimeMillis() - startTimeFeature) > 1000) {
                            if (startTimeFeature > 0) {
                                messageStabilityLimit = framesCountFeature/3;
                                featureFPS = framesCountFeature;
                            }
                            startTimeFeature = System.currentTimeMillis();
                            framesCountFeature = 0;
                        }
                        // A new countdown also lowers the native stability factor to 0.02; it is
                        // raised to 0.03 while frames stay acceptable.
                        if (autoCaptureStartTime == 0) {
                            autoCaptureStartTime = System.currentTimeMillis();
                            liveFeed.n_setStabilityFactor(0.02f);
                        }
                        if (CaptureTakenMode == CaptureTakenMode.UN_DEFINED){
                            Log.d(TAG_LOG, "run: iQC imageFeedBack ::" + imageQualityFeedback);
                            if (imageQualityFeedback != 0 ) {
                                // Any non-zero code except 3000 switches to the white outline; 0
                                // and 3000 use the normal outline.
                                if (imageQualityFeedback != 3000) {
                                    faceOutline.setImageDrawable(context.getResources().getDrawable(R.drawable.frame_white));
                                } else {
                                    faceOutline.setImageDrawable(context.getResources().getDrawable(R.drawable.frame));
                                }
                            }
                            else {
                                faceOutline.setImageDrawable(context.getResources().getDrawable(R.drawable.frame));
                            }
                            if (imageQualityFeedback == 0 && !isDialogShown) {
                                faceOutline.setVisibility(View.VISIBLE);
                                // Time since the run of acceptable frames began. Example: start at
                                // 0 shows "3", 600 ms shows "2", 1200 ms shows "1", and the first
                                // frame at 1500 ms or later clears the text and captures. Any
                                // non-zero frame in between resets the start, so the count begins
                                // again at "3".
                                double timeInterval = System.currentTimeMillis() - autoCaptureStartTime;
                                prevImageQualityFeedback = imageQualityFeedback;
                                openCameraCallBack.onLiveIQC(getRejectionMessage(imageQualityFeedback), imageQualityFeedback);

                                liveFeed.n_setStabilityFactor(0.03f);
                                try {
                                    // count down while the frame stays acceptable, then capture
                                    if (StaticValues.isAutoCaptureEnabled) {
                                        if (timeInterval < 500) {
                                            txtViewAutoCaptureLaps.setText("3");
                                        } else if (timeInterval < 1000) {
                                            txtViewAutoCaptureLaps.setText("2");
                                        } else if (timeInterval < 1500) {
                                            txtViewAutoCaptureLaps.setText("1");
                                        } else {
                                            txtViewAutoCaptureLaps.setText("");
                                            // takePick sets CaptureTakenMode to AUTO, so later
                                            // frames skip this block and only one automatic
                                            // capture happens per session.
                                            takePick();
                                        }
                                    }
                                } catch (Exception ex) {
                                    Log.d("AutoCapture", "Error at taking capture:" + ex.getMessage());
                                }

                            } else {
                                txtViewAutoCaptureLaps.setText("");
                                // While a dialog is shown no text is set and the remembered code
                                // is cleared, so the next message is shown again once the dialog
                                // goes.
                                if (isDialogShown) {
                                    prevImageQualityFeedback = 0;
                                } else {
                                    // Codes not in rejectionCodes are ignored. Otherwise the host
                                    // hears every code at once, but the text changes only after
                                    // the code's counter exceeds messageStabilityLimit. Example
                                    // with limit 8: the counter is checked before it is
                                    // incremented, so it reads 0 to 8 on the first nine arrivals
                                    // and the text appears on the tenth in a row. Switching to
                                    // another code zeroes the old code's counter.
                                    int index = AutoCaptureFragment.this.getIndexByCode(imageQualityFeedback);
                                    if (index != -1) {
                                        String msg = AutoCaptureFragment.this.getRejectionMessage(imageQualityFeedback);
                                        openCameraCallBack.onLiveIQC(msg, imageQualityFeedback);
                                        if (IQC_messageCount[index] > messageStabilityLimit) {
                                            txtViewAutoCapture.getVisibility();
                                            if (imageQualityFeedback != prevImageQualityFeedback) {
                                                txtViewAutoCapture.setText(msg);
                                                prevImageQualityFeedback = imageQualityFeedback;
                                            }
                                        }
                                        IQC_messageCount[index] += 1;
                                        if (previous_index != index) {
                                            if (previous_index != -1) {
                                                IQC_messageCount[previous_index] = 0;
                                            }
                                            previous_index = index;
                                        }
                                    }
                                }
                                autoCaptureStartTime = 0;
                            }
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Log.d("AutoCapture", "Error at Viewing: " + ex.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Picks a YUV size whose height-to-width ratio is closest to the screen's width-to-height
     * ratio, with area between 640 * 480 and the first listed size's area. The list is reversed
     * and equal differences are met with <=, so the largest of equally close sizes wins. Example:
     * screen 1080x2160 gives 0.5; 1280x720 and 1920x1080 both give 0.5625, and 1920x1080 is chosen
     * if within the bound.
     */
    private Size getOptimalYUVPreviewSize(StreamConfigurationMap map) {
        List<Size> preview_sizes = Arrays.asList(map.getOutputSizes(ImageFormat.YUV_420_888));
        Log.d("sampletest",preview_sizes.toString());
        String info = "available yuv preview sizes:"+preview_sizes.toString();
        AnalyticsUtils.addHitAnalytic(context, ScreenCodes.camera,info);
        Size firstSize = preview_sizes.get(0);
        Collections.reverse(preview_sizes);
        Size selectedSize = preview_sizes.get(0);
        float required_aspect_ratio = (float)displayWidth / displayHeight;
        int maxWidth = firstSize.getWidth();
        int maxHeight = firstSize.getHeight();

        float min_diff_aspect_ratio = -1;
        int min_8bit_width = 0;
        int min_8bit_height = 0;
        for (Size c:preview_sizes) {
            int width = c.getWidth();
            int height = c.getHeight();
            float preview_aspect_ratio = (float)height/width;
            float diff = Math.abs(required_aspect_ratio - preview_aspect_ratio);
            if ((c.getHeight()*c.getWidth() <= maxWidth*maxHeight) && (c.getHeight()*c.getWidth() >= 640*480) && ((min_diff_aspect_ratio == -1) || (diff <= min_diff_aspect_ratio))) {
                if (diff != min_diff_aspect_ratio){
                    min_8bit_width = 0;
                    min_8bit_height = 0;
                }
                min_diff_aspect_ratio = diff;
                if (width >= min_8bit_width && height >= min_8bit_height){
                    min_8bit_width = width;
                    min_8bit_height = height;
                    selectedSize = c;
                }
            }
        }
        return selectedSize;
    }

    /**
     * Returns the preview image path if that file exists, otherwise imagePath.
     */
    private String getPreviewPath() {
        try{
            File file = new File(beautyPreviewPath);
            if (file.exists()){
                return file.getAbsolutePath();
            }

        }catch (Exception ex){
            ex.printStackTrace();
        }
        return imagePath;
    }


    /**
     * Blocks the capture button for 300 ms so repeated taps on the camera switch do not overlap.
     */
    private void handleMultipleClicks() {
        captureButton.setEnabled(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                captureButton.setEnabled(true);
            }
        }, 300);
    }

    /**
     * Granted means PermissionChecker reports PERMISSION_GRANTED; below API 23 it returns true
     * without checking.
     */
    private boolean hasPermission(String permission) {
        if (hasRuntimePermissions()) {
            return (PermissionChecker.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED);
        } else {
            return true;
        }
    }

    /**
     * Must run after context and mCameraFacing are set in onViewCreated. It loads the message
     * table before any feedback can be shown, creates the native analyzer only on the supported
     * ABIs with a model file present, and starts the analysis threads through onAutoCapture.
     */
    private void init() {
        getScreenDimensions();
        mTextureView = (TextureView) rootView.findViewById(R.id.texture_view);
        myCameraPreview = (ImageView) rootView.findViewById(R.id.preview_frame);
        myCameraPreview.setVisibility(View.GONE);
        faceOutline = rootView.findViewById(R.id.face_outline);
        txtViewAutoCapture =  rootView.findViewById(R.id.notification2);
        txtViewAutoCaptureLaps =  rootView.findViewById(R.id.notification3);

        captureButton = rootView.findViewById(R.id.capture_button);
        captureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AutoCaptureFragment.this.takePhoto();
            }
        });

        outlineParent = rootView.findViewById(R.id.outline_parent);

        utils = new Utils(context);
        readDefaultIqcParams();
        abi = Utils.getAbi();
        Log.d("dev", ""+abi);
        if (abi.equals(ABI[0]) || abi.equals(ABI[1])){
            FLDLibraryPath = utils.getFLDLibraryPath();
            // Returning here when the model path is null or the file is missing or empty also
            // skips everything below, including the Mats, the orientation table, thread start and
            // the gallery button setup.
            if (FLDLibraryPath == null) return;
            File modelFile = new File(FLDLibraryPath);
            if (!modelFile.exists() || modelFile.length() <= 0) {
                Log.d(TAG, "file does not exist");
                return;
            }
            liveFeed = new ImageAnalysisJNI();
            IQC_thresholds = IQCConfig.getIQCConfig();
        }

        // Needs RAM of at least 600 as reported by Utils, a supported ABI and at least two cores;
        // only then are the Mats created that the preview listener and setUpCameraOutputs use.
        if (isDeviceCapableOfAutoCapture()){
            isOpenCvJavaEnabled = true;
            YUVMat = new Mat();
            rotateImage = new Mat();
            landMarkOutputImage = new Mat();
        }
        isAutoCapture = true;
        if (mCameraFacing == CameraCharacteristics.LENS_FACING_FRONT) {
            ORIENTATIONS = ORIENTATIONS_FRONT;
        } else {
            ORIENTATIONS = ORIENTATIONS_BACK;
        }
        // Starts the two analysis threads now; setUpCameraOutputs checks isThreadsStarted so it
        // does not start a second pair.
        onAutoCapture(isAutoCapture);
        // The new default handler logs through handleUncaughtException, then passes the same
        // exception on to the handler that was installed before, so earlier handling still
        // happens.
        final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                handleUncaughtException(t, e);
                if (previousHandler != null) {
                    previousHandler.uncaughtException(t, e);
                }
            }
        });
        galleryButton = rootView.findViewById(R.id.img_btn);
        if (StaticValues.isGallery){
            galleryButton.setVisibility(View.VISIBLE);
        }else {
            galleryButton.setVisibility(View.GONE);

        }
        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AutoCaptureFragment.this.openGallery();
            }
        });
    }

    /**
     * Each check ends the method early; the ABI test reads abi, so init must set it before this
     * call.
     */
    private boolean isDeviceCapableOfAutoCapture() {
        long ram = Utils.getRamSize();
        Log.d("dev",""+ram);
        int nCores =  Utils.getNumberOfCores();
        Log.d("dev",""+nCores);
        if (ram < 600) return false;
        if (abi.equals(ABI[0]) || abi.equals(ABI[1]))
            if (nCores >= 2) return true;
        return false;
    }

    /**
     * Sets the timestamp only while it is empty, so later captures in the same fragment reuse it
     * and the same file name. The autofocus trigger is sent as a single capture;
     * mSessionCaptureCallback then watches for a settled focus state before taking the still. The
     * trigger stays on the builder until unLockFocus cancels it.
     */
    private void lockFocus() {

        if (timestamp.equalsIgnoreCase("") || timestamp.length() == 0) {
            Date mDate = new Date();
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_hhh");
            timestamp = fmt.format(mDate);
        }
        try {
            mState = STATE_WAIT_LOCK;
            mPreviewCaptureRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START);
            if (mCameraCaptureSession!=null)
            mCameraCaptureSession.capture(mPreviewCaptureRequestBuilder.build(), mSessionCaptureCallback, mBackgroundHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turning it on clears the countdown and starts the threads; turning it off shows the manual
     * capture button, stops and joins the threads, and hides the feedback 500 ms later on the UI
     * thread.
     */
    private void onAutoCapture(boolean enableAutoCapture){
        isAutoCapture = enableAutoCapture;
        if (isAutoCapture){
            showLiveFeedBack(true);
            autoCaptureStartTime = 0;
            startOrStopThreads(isAutoCapture);
        }else {
            captureButton.setVisibility(View.VISIBLE);
            startOrStopThreads(isAutoCapture);
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showLiveFeedBack(false);
                        }
                    });
                }
            };
            new Timer().schedule(timerTask,500);
        }
    }

    /**
     * Must run before openCamera and setUpCameraOutputs, since the camera callbacks and both
     * readers deliver on mBackgroundHandler; onResume calls it first. The display thread is
     * created here but not started.
     */
    private void openBackgroundThread() {
        mBackgroundThread = new HandlerThread("Camera2 background thread");
        mBackgroundThread.start();
        mBackgroundHandler = new Handler(mBackgroundThread.getLooper());
        mDisplayThread = new Thread(new DisplayThread());
    }
    /**
     * Uses mCameraId, which setUpCameraOutputs sets, so that must run first. Without the camera
     * permission on API 23 and above, the host gets CAMERA_PERMISSION_NOT_GRANTED instead of a
     * request.
     */
    private void openCamera() {
        final CameraManager manager = (CameraManager) getActivity().getSystemService(Context.CAMERA_SERVICE);
        try {
            if (Build.VERSION.SDK_INT >= 23) {
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    manager.openCamera(mCameraId, mCameraDeviceStateCallback, mBackgroundHandler);
                }else {
                    openCameraCallBack.onError(BTBPCamera.CAMERA_PERMISSION_NOT_GRANTED);
                }
            }else {
                manager.openCamera(mCameraId, mCameraDeviceStateCallback, mBackgroundHandler);
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pairs the i-th title and content strings with rejectionCodes[i]; for example entry 0 is
     * stored under key 2012. If the title array is longer than rejectionCodes or the content
     * array, the index exception is caught and the entries added so far remain.
     */
    private void readDefaultIqcParams(){
        try{
            IQCList = new HashMap<String,HashMap<String,String>>();
            String[] messageTitle = context.getResources().getStringArray(R.array.responseTitle);
            String[] messageDescription = context.getResources().getStringArray(R.array.responseContent);

            int index = 0;
            for(String message:messageTitle){
                HashMap<String,String> messages = new HashMap<String,String>();
                messages.put("ResponseContent",messageDescription[index]);
                messages.put("ResponseTitle", messageTitle[index]);
                IQCList.put(Integer.toString(rejectionCodes[index]),messages);
                index += 1;
            }

        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Reopens the camera the same way onResume does: at once if the surface exists, otherwise once
     * the listener reports it available.
     */
    private void restartCamera() {
        if (mTextureView.isAvailable()) {
            setUpCameraOutputs(mTextureView.getWidth(), mTextureView.getHeight());
            Log.d(TAG_LOG, "setTextureViewAspectRatio: restartCamera:  width " + mTextureView.getWidth() + " Height " + mTextureView.getHeight());
            openCamera();
        } else {
            mTextureView.setSurfaceTextureListener(mSurfaceTextureListener);
        }
    }

    /**
     * Orders sizes by pixel area, computed in long so large width and height products do not
     * overflow int.
     */
    private static class CompareSizesByArea implements Comparator<Size> {

        @Override
        public int compare(Size lhs, Size rhs) {
            // We cast here to ensure the multiplications won't overflow
            return Long.signum((long) lhs.getWidth() * lhs.getHeight() - (long) rhs.getWidth() * rhs.getHeight());
        }

    }
    /**
     * mImageReader receives YUV preview frames for analysis and mCapturedImageReader the still
     * JPEG; both are created in setUpCameraOutputs with room for one image and released in
     * closeCamera.
     */
    private ImageReader mCapturedImageReader;
    private ImageReader mImageReader;


    /**
     * Fits the preview into the screen with the shape of the preview in the current orientation,
     * bottom aligned and centred. Example in portrait: preview 1440x1080 gives width 1080 and
     * height 1440; on a 1080x2160 screen textureWidth = 2160 * 1080 / 1440 = 1620, which exceeds
     * 1080, so the view becomes 1080 wide and 1080 * 1440 / 1080 = 1440 high.
     */
    private void setTextureViewAspectRatio(Size previewSize) {

        int winWidth = displayWidth;
        int winHeight = displayHeight;
        int width ;
        int height ;
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            width = previewSize.getWidth() ;
            height = previewSize.getHeight();
        }
        else {
            width = previewSize.getHeight() ;
            height = previewSize.getWidth();
        }


        int textureWidth = (winHeight * width ) / height ;
        int textureHeight;

        if (winWidth < textureWidth) {
            textureHeight = ((winWidth ) * height ) / width ;
            textureWidth = winWidth;
        } else {
            textureHeight = winHeight;
            textureWidth = (textureWidth);
        }
        final int layoutWidth = textureWidth ;
        final int layoutHeight = textureHeight ;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.width = layoutWidth ;
                params.height = layoutHeight ;
                mTextureView.setLayoutParams(params);
            }
        });

        Log.d(TAG_LOG, "setTextureViewAspectRatio: Height "+textureHeight+" width "+textureWidth);
        Log.d(TAG_LOG, "setTextureViewAspectRatio: TextureView "+mTextureView.getHeight()+" width "+mTextureView.getWidth());
    }

    /**
     * Configures the first camera whose facing matches mCameraFacing and has a stream map, then
     * returns. It chooses the YUV and preview sizes, the JPEG size, both readers and mCameraId,
     * resizes the outline container, and prepares the Mats, resize factors and cache bitmap for
     * analysis. Camera access and null-pointer errors are only logged.
     */
    @SuppressWarnings("SuspiciousNameCombination")
    private void setUpCameraOutputs(int width, int height) {
        CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        try {
            // Iterate over cameras
            for (String cameraId : manager.getCameraIdList()) {
                CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);
                // Skip cameras that don't face the requested direction
                Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
                // A camera that reports no facing value is not skipped.
                if (facing != null && facing != mCameraFacing) {
                    continue;
                }

                // Getting a list of available resolutions on the device
                StreamConfigurationMap streamConfigurationMap = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                if (streamConfigurationMap != null) {

                    Size largest = Collections.max(Arrays.asList(streamConfigurationMap.getOutputSizes(ImageFormat.JPEG)), new CompareSizesByArea());
                    Size yuvPreviewSize = getOptimalYUVPreviewSize(streamConfigurationMap);

                    // Swapping width and height based on orientation
                    int orientation = getActivity().getWindowManager().getDefaultDisplay().getRotation();
                    mSensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
                    boolean isSwappedDimension = false;
                    // Width and height are swapped when the sensor is rotated a quarter turn
                    // relative to the display, for example a sensor at 90 degrees with the display
                    // at ROTATION_0.
                    switch (orientation) {
                        case Surface.ROTATION_0:
                        case Surface.ROTATION_180:
                            if (mSensorOrientation == 90 || mSensorOrientation == 270) {
                                isSwappedDimension = true;
                            }
                            break;
                        case Surface.ROTATION_90:
                        case Surface.ROTATION_270:
                            if (mSensorOrientation == 0 || mSensorOrientation == 180) {
                                isSwappedDimension = true;
                            }
                            break;
                        default:
                            Log.e(TAG, "Display rotation is invalid: " + orientation);
                    }

                    Point displayScreenSize = new Point();
                    getActivity().getWindowManager().getDefaultDisplay().getSize(displayScreenSize);
                    int rotatedWidth = width;
                    int rotatedHeight = height;
                    int maxPreviewWidth = displayWidth;
                    int maxPreviewHeight = displayHeight;
                    if (isSwappedDimension) {
                        rotatedWidth = height;
                        rotatedHeight = width;
                        maxPreviewWidth = displayHeight;
                        maxPreviewHeight = displayWidth;
                    }
                    if (maxPreviewWidth > MAX_PREVIEW_WIDTH) {
                        maxPreviewWidth = MAX_PREVIEW_WIDTH;
                    }

                    if (maxPreviewHeight > MAX_PREVIEW_HEIGHT) {
                        maxPreviewHeight = MAX_PREVIEW_HEIGHT;
                    }
                    mPreviewSize = chooseOptimalSize(streamConfigurationMap.getOutputSizes(SurfaceTexture.class), rotatedWidth, rotatedHeight, maxPreviewWidth, maxPreviewHeight, yuvPreviewSize);
                    // One image at a time: the preview listener takes the latest frame and closes
                    // it, so a slow analysis drops frames rather than queueing them.
                    mImageReader = ImageReader.newInstance(mPreviewSize.getWidth(), mPreviewSize.getHeight(), ImageFormat.YUV_420_888, 1);

                    // The still size is the one in the 2 to 5 megapixel range closest to the
                    // preview's shape, so the saved photo matches what the preview showed.
                    maxPicSize = getClosedCapturedSizeWithPreview(streamConfigurationMap.getOutputSizes(ImageFormat.JPEG),mPreviewSize);

                    mCapturedImageReader = ImageReader.newInstance(maxPicSize.getWidth(), maxPicSize.getHeight(), ImageFormat.JPEG, 1);

                    mImageReader.setOnImageAvailableListener(mOnImageAvailableListener, mBackgroundHandler);
                    mCapturedImageReader.setOnImageAvailableListener(mOnImageAvailableListener2,mBackgroundHandler);
                    Log.d(TAG_LOG, "width : "+largest.getWidth() + " height : "+largest.getHeight());

                    Log.d(TAG_LOG, "setUpCameraOutputs: "+((float)mPreviewSize.getHeight()/mPreviewSize.getWidth())+" " +
                            "captrued asr "+((float)maxPicSize.getHeight()/maxPicSize.getWidth()));

                    if (openCameraCallBack!=null){
                        openCameraCallBack.onFrameSelected(mPreviewSize,maxPicSize);
                    }

                    // The preview size is passed height first, matching adjustAspectRatio's use of
                    // the second argument over the first as the view's height-to-width ratio.
                    adjustAspectRatio(mPreviewSize.getHeight(), mPreviewSize.getWidth());
                    final Point displaySize = displayScreenSize;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LinearLayout.LayoutParams parameters = new LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            if (mTextureView!=null && mTextureView.getWidth() > 0)
                                parameters.width = mTextureView.getWidth();
                            if (mTextureView!=null && mTextureView.getHeight() > 0) {
                            // The outline container takes 55% of the texture width; when the
                            // texture is at least as tall as the screen its height is cut by 15%.
                            // Example: texture 1080x2160 on a 2160 px tall screen gives 594 x
                            // 1836.
                            if (mTextureView.getHeight() >= displaySize.y) {
                                parameters.height = (int) (mTextureView.getHeight() - (mTextureView.getHeight() * 0.15));
                                parameters.width = (int) (mTextureView.getWidth() * 0.55);
                            } else {
                                parameters.height = mTextureView.getHeight();
                                parameters.width = (int) (mTextureView.getWidth() * 0.55);
                            }
                        }
                            outlineParent.setLayoutParams(parameters);
                        }
                    });

                    Boolean available = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                    mCameraId = cameraId;

                    int deviceRotation = getActivity().getWindowManager().getDefaultDisplay().getRotation();
                    cameraRotationAngle = ORIENTATIONS.get(deviceRotation);
                    try {
                        // Sized for one YUV_420_888 frame at the preview size: width times height
                        // times the format's bits per pixel, divided by 8 to give bytes.
                        mBuffer = new byte[(mPreviewSize.getWidth()*mPreviewSize.getHeight() * ImageFormat.getBitsPerPixel(ImageFormat.YUV_420_888)/8 )];

                        frameWidth = mPreviewSize.getWidth();
                        frameHeight = mPreviewSize.getHeight();
                        if (isOpenCvJavaEnabled){
                            // YUV 4:2:0 frame: full height of Y plus half height of UV
                            int rows = frameHeight + frameHeight / 2;
                            int cols = frameWidth;
                            int type = StaticMembers.CV_8UC1;
                            YUVMat.create(rows,cols,type);
                            // Chosen so the downscaled frame has about 307200 pixels. Example:
                            // 1440x1080 gives sqrt(1555200 / 307200) = 2.25, so rotateImage and
                            // the cache bitmap use sides 1440 / 2.25 = 640 and 1080 / 2.25 = 480.
                            feature_resizeFactor = Math.sqrt(frameHeight * frameWidth / 307200.0);
                            rotateImage.create((int) (frameWidth / feature_resizeFactor), (int) (frameHeight / feature_resizeFactor), StaticMembers.CV_8UC3);
                            // A fixed divisor of about 2.667 for the face box and landmark calls,
                            // independent of the preview size.
                            fld_resizeFactor = Math.sqrt(7.111111111111111);
                        // The cache bitmap is replaced only when its size no longer matches the
                        // new preview; the preview view is cleared first so it does not draw a
                        // recycled bitmap.
                        if (mCacheBitmap == null) {
                            mCacheBitmap = Bitmap.createBitmap((int) (frameHeight / feature_resizeFactor), (int) (frameWidth / feature_resizeFactor), Bitmap.Config.ARGB_8888);
                        } else {
                            if (mCacheBitmap.getWidth() != (int) (frameHeight / feature_resizeFactor) || mCacheBitmap.getHeight() != (int) (frameWidth / feature_resizeFactor)) {
                                myCameraPreview.setImageBitmap(null);
                                mCacheBitmap.recycle();
                                mCacheBitmap = Bitmap.createBitmap((int) (frameHeight / feature_resizeFactor), (int) (frameWidth / feature_resizeFactor), Bitmap.Config.ARGB_8888);
                            }
                        }
                    }
                    if (isAutoCapture && !isThreadsStarted){
                        // start the frame processing threads
                        startOrStopThreads(true);
                    }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    return;
                }
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Showing restores the outline unless a dialog is up; hiding clears both texts and makes the
     * outline invisible while keeping its space.
     */
    private void showLiveFeedBack(boolean isVisible){
        if (isVisible) {
            if (!isDialogShown){
                faceOutline.setVisibility(View.VISIBLE);
            }
        } else {
            txtViewAutoCapture.setText("");
            txtViewAutoCaptureLaps.setText("");
            faceOutline.setVisibility(View.INVISIBLE);
        }
    }
    /**
     * Starting clears the handshake flags and launches fresh landmark and feature threads.
     * Stopping sets stopThreads, wakes each thread on the monitor it waits on (the fragment for
     * the landmark thread, landMarkThread for the feature thread), then joins both. The thread
     * fields are cleared even if the join is interrupted.
     */
    private void startOrStopThreads(boolean manageThread) {
        if (manageThread){
            runFLD = false;
            runFeature=false;
            stopThreads = false;
            Log.d(TAG_LOG, "start thread");
            landMarkThread = new Thread(new FacialLandMarkDetection());
            landMarkThread.start();
            featureThread = new Thread(new FeatureProcessing());
            featureThread.start();
            isThreadsStarted = true;
        }else {
            try {
                stopThreads = true;
                Log.d(TAG_LOG, "Notify thread");
                synchronized (AutoCaptureFragment.this) {
                    AutoCaptureFragment.this.notify();
                }
                synchronized (landMarkThread){
                    landMarkThread.notify();
                }
                Log.d(TAG_LOG, "Waiting for thread");
                landMarkThread.join();
                featureThread.join();

            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                landMarkThread = null;
                featureThread = null;
            }
            isThreadsStarted = false;
        }
    }

    /**
     * Starts a new capture session after a failed save: re-enables the button, returns to live
     * analysis and reopens the camera so fresh readers and session are built.
     */
    private void takeSessionAgain() {
        captureButton.setEnabled(true);
        isCalibrationImage = false;
        CaptureTakenMode = CaptureMode.UN_DEFINED;
        closeCamera();
        restartCamera();
    }

    /**
     * Cancels the autofocus trigger and restarts the repeating preview with the same builder,
     * returning the state machine to preview.
     */
    private void unLockFocus() {
        try{
            mState = STATE_PREVIEW;
            mPreviewCaptureRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_CANCEL);
            if (mCameraCaptureSession != null) {
                mCameraCaptureSession.setRepeatingRequest(mPreviewCaptureRequestBuilder.build(), mSessionCaptureCallback, mBackgroundHandler);
            }
        }catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Among sizes strictly between 2 and 5 megapixels, picks the one whose height-to-width ratio
     * is closest to the preview's, and the largest of equally close ones. Example for a 1440x1080
     * preview (0.75): 4032x3024 and 2592x1944 are above 5 MP, 2048x1536 has difference 0 and is
     * chosen over 1920x1080. If none qualifies, the first choice is returned.
     */
    public Size getClosedCapturedSizeWithPreview(Size[] choices, Size preview) {
        float required_aspect_ratio = (float)preview.getHeight()/preview.getWidth();
        Log.d("camera", "pic AR : " + required_aspect_ratio);
        Size selectedSize = choices[0];

        float min_diff_aspect_ratio = 1000;
        float diff = 1000;
        int maxWidth = 0;
        int maxHeight = 0;
        for (Size c: choices) {
            int width = c.getWidth();
            int height = c.getHeight();
            float getMp = (c.getWidth()*c.getHeight())/ 1000000.0f;
            float preview_aspect_ratio = (float)height/width;
            diff = Math.abs(required_aspect_ratio - preview_aspect_ratio);
            // only sizes between 2 and 5 megapixels are considered
            if (diff <= min_diff_aspect_ratio && getMp > 2.0f && getMp < 5.0f) {
                if (diff < min_diff_aspect_ratio) {
                    min_diff_aspect_ratio = diff;
                    maxWidth = 0;
                    maxHeight = 0;
                }
                if (width >= maxWidth && height >= maxHeight){
                    selectedSize = c;
                    maxWidth = width;
                    maxHeight = height;
                }
            }
        }
        return selectedSize;
    }
    /**
     * Position of the code in rejectionCodes, or -1 when it is not listed; the index addresses
     * IQC_messageCount.
     */
    public int getIndexByCode(int code){
        int index = 0;
        for (int c :  rejectionCodes)
        {
            if (code == c) return index;
            index ++;
        }
        return -1;
    }
    /**
     * Reads the file path from the DATA column of the first row; any failure, including a null
     * cursor or no rows, gives an empty string. The cursor is closed in every case.
     */
    public String getRealPathFromURI(Uri contentUri) {
        boolean success = false;
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = null;
        String result = "";
        try {
            cursor = context.getContentResolver().query(contentUri,
                    proj, null, null, null);
            int column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            result = cursor.getString(column_index);
            success = true;
        }catch (Exception ex){
            result = "";
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (success){
            return result;
        }
        else
            return "";
    }


    /**
     * Returns the ResponseContent text for a code; 0 gives an empty string, and an unknown code
     * throws inside the try and also gives an empty string.
     */
    public String getRejectionMessage(int code){
        String labelMessage = "";
        try{
            if (code != 0 ){
                labelMessage=IQCList.get(String.valueOf(code)).get("ResponseContent");
            }

        }catch (Exception ex){
            ex.printStackTrace();
        }
        return labelMessage;
    }

    /**
     * Same closest-shape rule as getClosedCapturedSizeWithPreview but limited to sizes between 0.4
     * and 2.2 megapixels; chooseOptimalSize uses it when no size matches the shape exactly, and it
     * returns the first choice when nothing is in range.
     */
    public Size getSizeNearToAspectRatio(Size[] choices, Size preview) {
        float required_aspect_ratio = (float)preview.getHeight()/preview.getWidth();
        Log.d("camera", "pic AR : " + required_aspect_ratio);
        Size selectedSize = choices[0];

        float min_diff_aspect_ratio = 1000;
        float diff = 1000;
        int maxWidth = 0;
        int maxHeight = 0;
        for (Size c: choices) {
            int width = c.getWidth();
            int height = c.getHeight();
            float getMp = (c.getWidth()*c.getHeight())/ 1000000.0f;
            float preview_aspect_ratio = (float)height/width;
            diff = Math.abs(required_aspect_ratio - preview_aspect_ratio);
            // only sizes between 0.4 and 2.2 megapixels are considered
            if (diff <= min_diff_aspect_ratio && getMp > 0.4f && getMp < 2.2f) {
                if (diff < min_diff_aspect_ratio) {
                    min_diff_aspect_ratio = diff;
                    maxWidth = 0;
                    maxHeight = 0;
                }
                if (width >= maxWidth && height >= maxHeight){
                    selectedSize = c;
                    maxWidth = width;
                    maxHeight = height;
                }
            }
        }
        return selectedSize;
    }

    /**
     * Converts the EXIF orientation tag to 90, 180 or 270 degrees; any other value, including
     * mirrored ones, and a file that cannot be read give 0.
     */
    public int getStillImageOrientation(String cameraFilePath) {
        int rotate = 0;
        try {
            ExifInterface exif = new ExifInterface(cameraFilePath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
            }
        }catch (IOException ex){
            ex.printStackTrace();
        }
        return rotate;
    }

    /**
     * Only logs the exception. Error 57 is sent only when building the log text itself throws. The
     * handler set in init then calls the earlier handler.
     */
    public void handleUncaughtException(Thread thread, Throwable e)
    {
        try{
            StringBuilder report = new StringBuilder();
            report.append("Exception Message :").append(e.getMessage()).append("\n");
            report.append("Exception Stacktrace : \n");
            for (StackTraceElement i : e.getStackTrace()) {
                report.append(i).append("\n");
            }
            e.printStackTrace();
            String errorMessage = report.toString();
            Log.d(TAG, errorMessage);
        }catch (Exception ex){
            ex.printStackTrace();
            if(openCameraCallBack!=null)
                openCameraCallBack.onError(BTBPCamera.UN_KNOWN_ERROR);
            Log.d(TAG, "handleUncaughtException() - " + e.getMessage());
        }

    }
    /**
     * Checks a saved image and leaves the code in imageRejectionCode for showPreview. The native
     * path loads the model if needed and runs the captured-image check, where 0 and 3000 pass. The
     * other path finds faces with FaceDetector on a screen-sized bitmap: none gives 2012, a face
     * too small gives 2013. Exceptions are rethrown as RuntimeException, which showPreview reports
     * as a display error.
     */
    public String instantIQCCheck(boolean isAndroidIQCNeeded,int orientation,String path){
        boolean isAndroidIQCCheckPass = true;
        imageRejectionCode = 0;
        String imgRejectionReason = "";
        try{
            Log.d("Camera_TAG", "isAndroidIQCNeeded :" + isAndroidIQCNeeded);
            if (!isAndroidIQCNeeded){ // opencv IQC check
                if (!StaticMembers.isModelLoaded) {
                    setupFLD();
                }
                beautyPreviewPath = Utils.GetDirectoryName(path)+Utils.GetFileNameWithoutExtension(path)+".Preview.jpeg";

                IQC_thresholds = IQCConfig.getIQCConfig();
                imageRejectionCode = this.liveFeed.n_capturedImageQualityChecking(path,
                        orientation,
                        cameraId,
                        IQC_thresholds,path.replace(".jpeg","beauty.jpeg"),false,checkforMirrorBasedIQC,mirrorAspectRatio);


                Log.d("Camera_TAG", "imageQualityFeedback :" + imageRejectionCode);
                if (imageRejectionCode != 0  ){
                    if (imageRejectionCode != 3000) {
                        isAndroidIQCCheckPass = false;
                        imgRejectionReason = getRejectionMessage(imageRejectionCode);
                    }

                }
            }
            else { // Android default  IQC check.
                Bitmap bitmap = bitmapUtils.getResizedBitmap(path,displayWidth,displayHeight);
                if (bitmap!=null){
                    FaceDetector.Face[] faces = new FaceDetector.Face[5];
                    FaceDetector faceDetector = new FaceDetector(bitmap.getWidth(), bitmap.getHeight(), 5);
                    int faceCount = faceDetector.findFaces(bitmap, faces);
                    if (faceCount == 0) {
                        isAndroidIQCCheckPass = false;
                        imageRejectionCode = 2012;
                    } else {
                        PointF pointF = new PointF();
                        faces[0].getMidPoint(pointF);
                        double ed = faces[0].eyesDistance() * 2.5;
                        // Face area is the square of 2.5 eye distances over the bitmap area.
                        // Example: 540x960 bitmap (518400 px) and eyes 100 px apart give 250 * 250
                        // / 518400 = 0.12, below 0.20, so code 2013.
                        double faceArea = (ed * ed) / (bitmap.getWidth() * bitmap.getHeight());
                        Log.d("Face Review", "area :" + faceArea);
                        if (0.20 > faceArea) {
                            isAndroidIQCCheckPass = false;
                            imageRejectionCode = 2013;
                        }
                    }
                    if (!bitmap.isRecycled()) {
                        bitmap.recycle();
                        bitmap = null;
                    }
                    if (isAndroidIQCCheckPass == false && imageRejectionCode != 0) {
                        return getRejectionMessage(imageRejectionCode);
                    }
                }

            }
        }catch (Exception ex){
            ex.printStackTrace();
            throw new RuntimeException(ex);
        }
        return imgRejectionReason;
    }
    /**
     * Restores the camera id saved in onSaveInstanceState, ignoring null, empty and the literal
     * text null that String concatenation of a null id would produce.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState!=null) {
            String mCameraId = savedInstanceState.getString("mCameraID");
            if (mCameraId != null && !mCameraId.equalsIgnoreCase("null") && mCameraId.length() > 0)
                this.mCameraId = mCameraId;
        }
    }

    /**
     * For a gallery pick, media-store URIs are resolved to a file path and other URIs are copied
     * into the cache. MANUAL mode stops live analysis before showPreview runs the same quality
     * check as a camera capture.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

            if (requestCode == SELECT_PICTURE) {
                if (resultCode == Activity.RESULT_OK) {
                    if(data==null)
                        return;
                    Uri selectedImageUri = data.getData();
                    if (selectedImageUri.toString().contains("/media/external/") || selectedImageUri.toString().contains("/storage/")) {
                        imagePath = getRealPathFromURI(selectedImageUri);
                    } else {
                        imagePath = saveImageURIToFile(selectedImageUri);
                    }
                    Log.d("imagepath :: ", imagePath + "");
                    isGallery = true;
                    CaptureTakenMode = CaptureMode.MANUAL;
                    imageName = "gallery image";
                    showPreview(imagePath);
                }

            }
    }


    /**
     * Takes the host activity as the callback only if none was set and it implements the
     * interface; otherwise the callback stays null.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (openCameraCallBack==null){
            if (context instanceof BTBPCamera.OpenCameraCallBacks){
                openCameraCallBack = (BTBPCamera.OpenCameraCallBacks) context;
            }
        }
    }

    /**
     * Reads isDialogShown from the arguments; without arguments it keeps its default of false.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments()!=null)
            isDialogShown = getArguments().getBoolean(IS_DIALOG_SHOWN);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return rootView = (ViewGroup) inflater.inflate(R.layout.activity_auto_capture_fragment,container,false);

    }

    /**
     * Stops and joins the analysis threads before the views are torn down, since displayFrame and
     * the landmark thread touch views.
     */
    @Override
    public void onDestroyView() {
        if (isThreadsStarted) {
            startOrStopThreads(false);
        }
        super.onDestroyView();
    }

    /**
     * The camera is closed before the background thread is stopped, because camera and reader
     * callbacks are delivered on that thread's handler.
     */
    @Override
    public void onPause() {
        super.onPause();
        closeCamera();
        closeBackgroundThread();
        Log.d("AutoCapture","onpause");

    }

    /**
     * A denied camera or storage permission closes the host activity with a toast; results for the
     * general request code are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CAMERA_RESULT:
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    // If permission is not granted show a toast
                    Toast.makeText(getActivity(), "can not run the application because camera service permission not granted!", Toast.LENGTH_LONG).show();
                    getActivity().finish();
                    System.gc();
                }
                break;
            case REQUEST_WRITE_EXTERNAL_RESULT:
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    // If permission is not granted show a toast
                    Toast.makeText(getActivity().getApplicationContext(), "can not run the application because write external storage permission not granted!", Toast.LENGTH_LONG).show();
                    getActivity().finish();
                    System.gc();
                }
                break;
            case REQUEST_PERMISSION_RESULT:
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    /**
     * The background thread starts before the camera is opened, so the camera callbacks and
     * readers have a handler to run on.
     */
    @Override
    public void onResume() {
        super.onResume();

        openBackgroundThread();
        // Checking if the TextureSurfaceView is available(connected with smartphone's screen)
        if (mTextureView.isAvailable()) {
            setUpCameraOutputs(mTextureView.getWidth(), mTextureView.getHeight());
            Log.d(TAG_LOG, "setTextureViewAspectRatio: onResume:  width " + mTextureView.getWidth() + " Hright " + mTextureView.getHeight());
            openCamera();
        } else {
            mTextureView.setSurfaceTextureListener(mSurfaceTextureListener);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so onActivityCreated can reuse the same camera id after the fragment is recreated.
        outState.putString("mCameraID",mCameraId);
    }

    /**
     * context is set here, before init, because init and most helpers read it; the saved facing
     * preference defaults to the back camera.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        context = getActivity();
        mCameraFacing = SharedPreferenceUtils.getSharedPreferenceInt(context,"camera_facing",Camera.CameraInfo.CAMERA_FACING_BACK);
        init();
    }

    /**
     * Opens any app that returns an image; the result comes back in onActivityResult with
     * SELECT_PICTURE.
     */
    public void openGallery() {
        try {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            this.startActivityForResult(intent, SELECT_PICTURE);
            getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Copies into a fixed cache file that is overwritten on every pick, using a 96 KB buffer. An
     * empty string is returned if the copy fails.
     */
    public String saveImageURIToFile(Uri selectedImageUri) {
        File mutableCopyFile = new File(context.getApplicationContext().getCacheDir().toString(),"SkinCoach.jpg");
        FileOutputStream fos = null ;
        InputStream is = null;

        try{
            fos = new FileOutputStream(mutableCopyFile) ;
            is = context.getContentResolver().openInputStream(selectedImageUri) ;
            byte[] buff = new byte[96*1024];
            int read;
            while ((read = is.read(buff)) != -1) {
                fos.write(buff, 0, read);
            }

        }catch (FileNotFoundException e){
            e.printStackTrace();
            return "";
        }catch (IOException e){
            e.printStackTrace();
            return "";
        }
        finally {
            try {
                if (fos != null) fos.close();
                if (is != null) is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return mutableCopyFile.getAbsolutePath();
    }

    /**
     * isModelLoaded is static, so the model loads once per process and is shared by all instances;
     * the flag is set only when the file exists and loading does not throw. A null library path
     * throws inside the try and is only logged.
     */
    public void setupFLD() {
        try {
            if (!StaticMembers.isModelLoaded) {
                if (new File(FLDLibraryPath).exists()) {
                    ImageAnalysisJNI.n_loadModel(FLDLibraryPath);
                    StaticMembers.isModelLoaded = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Runs on the caller's thread: the background thread for camera captures, the UI thread for
     * gallery picks. A missing file shows a dialog that restarts the session. Otherwise it hides
     * the outline, checks the image and sends the host either a success result or a failure with
     * the code's title and text; any exception becomes ERROR_IMAGE_DISPLAY.
     */
    public void showPreview(final String origImgPath) {
        String imageRejectionCodeMessage = "";
        String imageRejectionCodeTitle = "";
        if(new File(origImgPath).exists() == false) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if ( pd != null && pd.isShowing() ) {
                        pd.dismiss();
                    }
                    Log.d(TAG_LOG, "showPreview: original Image path doesnt exists");
                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            takeSessionAgain();
                        }
                    };
                    DialogUtils.showAlert(context, "Image saving failed please take capture again",getString(R.string.ok), listener);
                }
            });
        }
        else{
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    faceOutline.setVisibility(View.INVISIBLE);
                }
            });
            long imgRejectioStartTime = System.currentTimeMillis();
            try {
                int orientation = getStillImageOrientation(origImgPath);
                boolean isAndroidIQCCheckNeeded = true;
                if (abi.equals(ABI[0]) || abi.equals(ABI[1])) {
                    isAndroidIQCCheckNeeded = false;
                }

                if (!StaticMembers.isModelLoaded) {
                    setupFLD();
                }
                // instant IQC check
                imageRejectionCodeMessage = "";
                instantIQCCheck(isAndroidIQCCheckNeeded,orientation,origImgPath);
                long diff = System.currentTimeMillis() - imgRejectioStartTime;
                Log.d("Camera_TAG","Time Taken to preview capture :" + (diff/1000));
                if (imageRejectionCode == 0 || imageRejectionCode == 3000) {
                    // Gallery images report facing 1 instead of mCameraFacing;
                    // isAndroidIQCCheckNeeded tells the host which check was used.
                    BTBPCaptureResult btbpCaptureResult = new BTBPCaptureResult(origImgPath,imageName,orientation,isGallery?1:mCameraFacing,isAndroidIQCCheckNeeded);
                    openCameraCallBack.onSuccess(btbpCaptureResult);
                    Log.d(TAG_LOG, "showPreview: success "+ btbpCaptureResult);

                }
                else {
                    try {
                        imageRejectionCodeTitle = IQCList.get(String.valueOf(imageRejectionCode)).get("ResponseTitle");
                        imageRejectionCodeMessage =  IQCList.get(String.valueOf(imageRejectionCode)).get("ResponseContent");
                    }catch (Exception ex){
                        ex.printStackTrace();
                        Log.d(TAG_LOG,"imageRejectionCode : "+imageRejectionCode);
                    }

                    AnalysisFailure failureModel = new AnalysisFailure(imageRejectionCodeTitle,imageRejectionCodeMessage, origImgPath);
                    failureModel.setRejectionCode(imageRejectionCode);
                    openCameraCallBack.onImageQualityFailure(failureModel,isGallery?1:mCameraFacing);

                }

                Log.d(TAG_LOG,"finish called");
            }catch (Exception ex){
                Log.d("Exception","Exception at Displaying image");
                ex.printStackTrace();
                openCameraCallBack.onError(BTBPCamera.OpenCameraCallBacks.ERROR_IMAGE_DISPLAY);
            }
        }
    }
    /**
     * Starts a capture from the button: the button is blocked for 4 seconds, focus is locked, and
     * AUTO mode stops live analysis.
     */
    public void takePhoto() {
        disableButtons();
        lockFocus();
        CaptureTakenMode = CaptureMode.AUTO;
    }

    /**
     * Same as takePhoto, but called from the countdown in displayFrame, so it also clears the
     * countdown text.
     */
    public void takePick(){
        disableButtons();
        lockFocus();
        txtViewAutoCaptureLaps.setText("");
        CaptureTakenMode = CaptureMode.AUTO;
    }
    /**
     * Switches mCameraFacing, then closes and reopens the camera; setUpCameraOutputs picks the
     * camera with the new facing.
     */
    public void toggleCamera() {
        handleMultipleClicks();
        if (mCameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK) {
            // rotating the camera
            mCameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
            ORIENTATIONS = ORIENTATIONS_BACK;
        } else {
            mCameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
            ORIENTATIONS = ORIENTATIONS_FRONT;
        }
        closeCamera();
        restartCamera();
    }

    /**
     * Waits on the landMarkThread monitor until the landmark thread sets runFeature, takes copies
     * of the landmarks and image under that monitor, then scores them outside it so the landmark
     * thread can continue. Each score goes to displayFrame. The loop ends once stopThreads is
     * seen.
     */
    public class FeatureProcessing implements Runnable{
        @Override
        public void run() {
            try {
                int[] landMarks = new int[151];
                Mat outputImage = new Mat();
                while(true) {
                    synchronized (landMarkThread) {
                        try {
                            Log.d(TAG_LOG, "FeatureProcessing: "+runFeature+","+stopThreads);
                            while (!runFeature && !stopThreads) {
                                landMarkThread.wait();
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        if (runFeature) {
                            landMarks = facialLandMarks.clone();
                            landMarkOutputImage.copyTo(outputImage);
                        }
                    }
                    if (runFeature && !stopThreads) {
                        runFeature = false;
                        try {
                            int imageQualityFeedback = 0;
                            // index 150 flags that no landmarks were found
                            if (landMarks[150] != 1) {
                                imageQualityFeedback = liveFeed.n_imageQualityChecking(outputImage.nativeObj, landMarks, IQC_thresholds, 1, false, mirrorAspectRatio);
                            } else {
                                imageQualityFeedback = rejectionCodes[0];
                                Log.d(TAG_LOG, "Image quality feedback failed " + imageQualityFeedback);
                            }
                            displayFrame(imageQualityFeedback);
                        } catch (Exception ex) {
                            Log.d(TAG_LOG, "Error at FeatureProcessing: " + ex.getMessage());
                        }
                    }
                    Log.d(TAG_LOG, "FeatureProcessing: end of feature processing");
                    if(stopThreads) break;
                }
                outputImage.release();
            } catch (Exception ex) {
                Log.d(TAG_LOG, "Exception arise at running thread");
            }
        }
    }
    /**
     * Waits on the fragment's monitor until the preview listener sets runFLD, copies rotateImage
     * and the face box under it, then runs landmark detection and wakes the feature thread. The
     * loop ends once stopThreads is seen.
     */
    private class FacialLandMarkDetection implements Runnable{
        @Override
        public void run() {
            try {
                int[] faceBox = new int[4];
                Mat rotateImage = new Mat();
                while(true) {
                    synchronized (AutoCaptureFragment.this) {
                        try {
                            while (!runFLD && !stopThreads) {
                                AutoCaptureFragment.this.wait();
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (runFLD) {
                            AutoCaptureFragment.this.rotateImage.copyTo(rotateImage);
                            faceBox = AutoCaptureFragment.this.faceRect.clone();
                        }
                    }
                    if (runFLD && !stopThreads) {
                        runFLD = false;
                        try {
                            // Holding the landMarkThread monitor while writing facialLandMarks and
                            // landMarkOutputImage keeps the feature thread from copying them half
                            // written; notify needs this monitor too.
                            synchronized (landMarkThread) {
                                // If the model is not loaded yet, this pass only loads it behind a
                                // progress dialog and produces no landmarks; detection starts with
                                // the next frame.
                                if (!StaticMembers.isModelLoaded) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            pd = new ProgressDialog(context);
                                            pd.setMessage("initialization");
                                            pd.setProgressStyle(android.R.attr.progressBarStyleLarge);
                                            pd.setCancelable(false);
                                            pd.show();
                                            DialogUtils.updateProgressDialogColor(context,pd, getResources().getColor(R.color.indigo_blue));

                                        }
                                    });
                                    setupFLD();
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            pd.dismiss();
                                        }
                                    });
                                } else {
                                    liveFeed.n_setFPS(featureFPS);
                                    // Detection runs only with a face box of positive width;
                                    // otherwise element 150 is set so the feature thread reports
                                    // no face.
                                    if (faceBox[2] - faceBox[0] > 0) {
                                        facialLandMarks = liveFeed.n_facialLandmarkDetection_SingleFace(rotateImage.nativeObj, fld_resizeFactor, false, faceBox);
                                    } else {
                                        facialLandMarks[150] = 1;
                                    }
                                    rotateImage.copyTo(landMarkOutputImage);
                                    runFeature = true;
                                    Log.d(TAG_LOG, "FeatureProcessing: landMarkThread"+runFeature+","+stopThreads);
                                    landMarkThread.notify();
                                }
                            }
                        }catch (Exception ex){
                            Log.d(TAG_LOG,"Error at facialLandMarkDetection: "+ex.getMessage());
                        }
                    }
                    if (stopThreads)
                        break;
                }
                rotateImage.release();
            } catch (Exception ex) {
                Log.d(TAG_LOG, "Exception arise at running thread");
            }
        }
    }
    /**
     * Its run method is empty; the thread is created in openBackgroundThread and joined in
     * closeBackgroundThread.
     */
    private class DisplayThread implements Runnable{


        @Override
        public void run() {

        }
    }
    /**
     * Runs on the background handler for each JPEG the still reader delivers. A normal capture is
     * written to mAutoImageFile and then checked by showPreview on this thread; a calibration
     * capture is only written. The image is closed in finally so the one-image reader can deliver
     * another.
     */
    private class ImageSaver implements Runnable {

        /**
         * The JPEG image
         */
        private final Image mImage;
        private final boolean isCalibrationImage;

        private ImageSaver(Image image,boolean isCalibrationImage) {
            mImage = image;
            this.isCalibrationImage = isCalibrationImage;
        }

        @Override
        public void run() {
            if(mImage==null)
                return;
            try{
                if (mImage.getFormat() == ImageFormat.JPEG){
                    final byte[] data =  ImageUtils.imageToByteArray(mImage);
                    if (!isCalibrationImage){
                        // Creates the file name here if the capture-start callback did not, using
                        // the same app name plus timestamp rule.
                        if (mAutoImageFile==null){

                            imageName = context.getResources().getString(R.string.app_name)+timestamp;
                            mAutoImageFile = createImageFile(imageName);
                        }
                        FileManager.writeFrame(mAutoImageFile.getAbsolutePath(),data);
                        isGallery = false;
                        showPreview(mAutoImageFile.getAbsolutePath());
                    } else {
                        // Uses the calibration file created in the capture-start callback.
                        FileManager.writeFrame(mCalibrationImageFile.getAbsolutePath(),data);

                    }
                }

            }catch (Exception e){
                e.printStackTrace();
            }finally {
                mImage.close();
            }

        }

    }
}
