package org.elrilin.torveren.camera;

import AI.ImageAnalysisJNI;
import AI.Mat;
import AI.StaticMembers;

import Models.AnalysisFailure;
import Models.BTBPCaptureResult;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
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
import android.media.MediaActionSound;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Size;
import android.util.SparseIntArray;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import torveren.CommonClasses.BitmapUtils;
import torveren.CommonClasses.DialogUtils;
import torveren.CommonClasses.SharedPreferenceUtils;
import torveren.CommonClasses.Utils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import org.elrilin.torveren.CameraUtils.AutoFitTextureView;
import org.elrilin.torveren.CameraUtils.FileManager;
import org.elrilin.torveren.CameraUtils.IQCConfig;
import org.elrilin.torveren.CameraUtils.ImageUtils;
import org.elrilin.torveren.CustomViews.CustomTextView;
import org.elrilin.torveren.R;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class AutoCaptureActivity extends AppCompatActivity {


    /**
     * Map a display rotation (Surface.ROTATION_*) to degrees for the back and front lens; for
     * example ROTATION_0 gives 90 for the back table and 270 for the front one. The static block
     * fills them, and ORIENTATIONS is pointed at one of them.
     */
    private static final SparseIntArray ORIENTATIONS_BACK = new SparseIntArray();
    private static final SparseIntArray ORIENTATIONS_FRONT = new SparseIntArray();
    private static final int REQUEST_CAMERA_RESULT = 1;
    private static final int REQUEST_WRITE_EXTERNAL_RESULT = 2;
    private static final int REQUEST_PHONE_STATE_PERMISSION = 3;
    private static final int MAX_PREVIEW_WIDTH = 1920;
    private static final int MAX_PREVIEW_HEIGHT = 1080;

    private static final String TAG = "AutoCapture";
    private static final String TAG_LOG = "AutoCapture";
    private static final String TAB_LOG = "Camera2Activity";
    private static final int ACTIVITY_START_CAMERA_APP = 0;
    private static BitmapUtils mBitmapUtils;
    /**
     * Refers to ORIENTATIONS_FRONT or ORIENTATIONS_BACK itself, not a copy; init and toggleCamera
     * switch it with the lens. captureStillImage reads it for JPEG_ORIENTATION, and
     * setUpCameraOutputs reads it for cameraRotationAngle.
     */
    private static SparseIntArray ORIENTATIONS = new SparseIntArray();
    private static final int REQUEST_CAMERA_PERMISSION = 1;
    /**
     * Values of mState; mSessionCaptureCallback only acts on STATE_WAIT_LOCK, and
     * STATE_PICTURE_CAPTURED has no case, so results are ignored until unLockFocus returns to
     * STATE_PREVIEW.
     */
    private static final int STATE_PREVIEW = 0;
    private static final int STATE_WAIT_LOCK = 1;
    private static final int STATE_PICTURE_CAPTURED = 2;


    public static Camera mCamera;
    /**
     * Integer lens index passed to the native preprocessing and captured-image checks; this class
     * only sets it in the static block. It is separate from the camera2 id string in mCameraId.
     */
    public static int cameraId;
    private static long noFaceStartTime;
    private static Bitmap bmp;

    /**
     * Target file for the next still; captureStillImage's onCaptureStarted sets it, and ImageSaver
     * and showPreview read it, so it must be set before the JPEG reaches mCapturedImageReader.
     */
    private static File mAutoImageFile;
    public static Context autoCaptureContext;

    static {
        ORIENTATIONS_BACK.append(Surface.ROTATION_0, 90);
        ORIENTATIONS_BACK.append(Surface.ROTATION_90, 0);
        ORIENTATIONS_BACK.append(Surface.ROTATION_180, 270);
        ORIENTATIONS_BACK.append(Surface.ROTATION_270, 180);
        ORIENTATIONS_FRONT.append(Surface.ROTATION_0, 270);
        ORIENTATIONS_FRONT.append(Surface.ROTATION_90, 0);
        ORIENTATIONS_FRONT.append(Surface.ROTATION_180, 180);
        ORIENTATIONS_FRONT.append(Surface.ROTATION_270, 270);
        noFaceStartTime = System.currentTimeMillis();
        cameraId = 1;
    }

    /**
     * Receiver of the capture outcome; onCreate copies it from BTBPCamera.openCameraCallbacks, and
     * showPreview calls onSuccess or onImageQualityFailure on it.
     */
    BTBPCamera.OpenCameraCallBacks cameraCallbacks;
    private String mCameraId;
    private AutoFitTextureView mTextureView;
    private CameraCaptureSession mCameraCaptureSession;
    private CameraDevice mCameraDevice;
    private CaptureRequest mPreviewCaptureRequest;
    private Handler mBackgroundHandler;
    private HandlerThread mBackgroundThread;
    /**
     * The YUV reader at frameWidth x frameHeight is a target of every repeating preview request
     * and feeds the analysis pipeline. The JPEG reader at the largest JPEG size is only a target
     * of the single still request.
     */
    private ImageReader mImageReader;
    private ImageReader mCapturedImageReader;
    private Size mPreviewSize;
    private int mState;
    private int mSensorOrientation;
    /**
     * Picks the mirror-based thresholds in init and is passed with mirrorAspectRatio to the native
     * live quality check; instantIQCCheck always reloads the standard thresholds for the still.
     */
    private boolean checkforMirrorBasedIQC = false;
    private double mirrorAspectRatio = 0.67;
    private CameraCharacteristics mCameraCharacteristics;
    String imageName = "";
    private CaptureRequest.Builder mPreviewCaptureRequestBuilder;
    /**
     * Overwritten in onCreate from the "camerafacing" extra, whose default 0 equals
     * CameraCharacteristics.LENS_FACING_FRONT; setUpCameraOutputs only configures a camera whose
     * LENS_FACING matches it.
     */
    private int mCameraFacing = CameraCharacteristics.LENS_FACING_FRONT;
    private int mAWBMode = CaptureRequest.CONTROL_AWB_MODE_AUTO;
    /**
     * Degrees from ORIENTATIONS for the display rotation at setup time, passed to n_preprocessing
     * with every frame.
     */
    private int cameraRotationAngle = 0;
    private String imagePath = "";
    private boolean isManualCaptureTaken = false;
    ViewGroup cameraSettingsView;
    private ImageView myCameraPreview = null;
    /**
     * Frame counters for two one-second windows; displayFrame uses the feature pair to derive
     * featureFPS and messageStabilityLimit from how often it is called.
     */
    private double startTimeLiveFeed = 0;
    private double startTimeFeature = 0;
    private int framesCountLiveFeed = 0;
    private int framesCountFeature = 0;
    private int stabilityFactor = 5;
    private int featureFPS = 30;
    /**
     * Size of the YUV analysis stream chosen by getOptimalYUVPreviewSize; it also sets the sizes
     * of YUVMat, mCacheBitmap and feature_resizeFactor.
     */
    private int frameWidth = 0;
    private int frameHeight = 0;
    /**
     * Reused native matrices: YUVMat is sized for one 4:2:0 frame, rotateImage is written by
     * preprocessing and read by face detection and the landmark thread, and landMarkOutputImage
     * hands the frame on to the feature thread.
     */
    private Mat YUVMat;
    private Mat rotateImage;
    private Mat landMarkOutputImage;
    /**
     * Handshake flags: the image listener sets runFLD, the landmark thread sets runFeature, and
     * stopThreads makes both worker loops leave their waits and exit.
     */
    private boolean runFLD = false;
    private boolean runFeature = false;
    private boolean stopThreads = false;
    private Bitmap mCacheBitmap;
    private byte[] mBuffer;
    private boolean isOpenCvJavaEnabled = false;
    private boolean isDialogShown = false;
    private ImageAnalysisJNI liveFeed;
    private Thread landMarkThread;
    private Thread mDisplayThread;
    private Thread featureThread;
    // save manual or auto captured.
    private CaptureMode CaptureTakenMode = CaptureMode.UN_DEFINED;
    private boolean removePreview = true;
    private boolean isAutoCapture = true;

    private boolean isThreadsStarted = false;
    /**
     * Start of the current clean-frame countdown; 0 means none is running, and displayFrame sets
     * it back to 0 on every rejected frame.
     */
    private double autoCaptureStartTime = 0;
    private int previous_index = -1;
    private int prevImageQualityFeedback = 0;
    private ImageButton autoCaptureBtn;
    private ImageButton galleryButton;
    private CustomTextView isoTV;
    private double feature_resizeFactor = 0;
    private double fld_resizeFactor = 0;
    private int faceDetectionCountdown = 0;
    /**
     * A rejection message is only shown once its code's counter exceeds this; displayFrame resets
     * it each second to a third of the frames counted in that second.
     */
    private int messageStabilityLimit = 5;
    private String FLDLibraryPath = null;
    private String abi;
    final String[] supportedAbis = {"armeabi-v7a", "arm64-v8a"};
    /**
     * faceRect holds the latest face box from n_faceBoxDetection, facialLandMarks holds the
     * landmark output, and element 150 of that output is a no-face flag; IQC_messageCount has one
     * counter per entry of rejectionCodes.
     */
    private int[] faceRect = new int[4];
    private int[] facialLandMarks = new int[151];
    private double[] IQC_thresholds = new double[13];
    private int[] IQC_messageCount = new int[18];
    /**
     * Order matters: getIndexByCode indexes IQC_messageCount with it, readDefaultIqcParams pairs
     * the i-th string-array entries with the i-th code, and rejectionCodes[0] (2012) is the code
     * used when no face box was found. showPreview treats 3000 like 0, as a pass.
     */
    private int[] rejectionCodes = {
            2012, 2013, 2014, 2015, 2016, 2017, 2001, 2002, 2003, 2004, 2005, 2006, 2007, 2008,
            2009, 2010, 2011, 3000
    };
    private String beautyPreviewPath = "";
    private ImageView backButtonImage;
    private ImageView captureButton;
    private ProgressDialog pd;
    private String storePath;
    private Animation slideInSettings, slideOutSettings;
    private ImageView settingsImage;
    private RelativeLayout settingsLayout;
    private RelativeLayout userControls;
    private RelativeLayout preview;
    private LinearLayout calibrationLL;
    private ImageView toggleCameraImage;
    private BroadcastReceiver broadcastReceiver;
    private BroadcastReceiver localeChangeReceiver;
    public SurfaceHolder mHolder;
    /**
     * Installed only when the texture was not yet available in onResume or restartCamera; once a
     * surface exists it configures the outputs for the surface size and opens the camera.
     */
    private TextureView.SurfaceTextureListener mSurfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int i, int i1) {
            setUpCameraOutputs(i, i1);
            openCamera();
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i1) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            return false;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

        }
    };
    /**
     * onOpened stores the device and builds the session; on disconnect or error the device is
     * closed and nulled so that closeCamera skips it and onConfigured returns early.
     */
    private CameraDevice.StateCallback mCameraDeviceStateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice cameraDevice) {
            mCameraDevice = cameraDevice;
            createCameraPreviewSession();
        }

        @Override
        public void onDisconnected(CameraDevice cameraDevice) {
            cameraDevice.close();
            mCameraDevice = null;
        }

        @Override
        public void onError(CameraDevice cameraDevice, int i) {
            cameraDevice.close();
            mCameraDevice = null;
        }
    };
    private CameraCaptureSession.CaptureCallback mSessionCaptureCallback = new CameraCaptureSession.CaptureCallback() {
        // In STATE_WAIT_LOCK, each result is checked until autofocus is inactive or locked; the
        // state moves to STATE_PICTURE_CAPTURED before captureStillImage, so later results from
        // the same lock do not start a second still.
        private void process(CaptureResult captureResult) {
            switch (mState) {
                case STATE_PREVIEW:
                    Log.d(TAG, "process: preview iso and shutter speed "
                            + captureResult.get(CaptureResult.SENSOR_SENSITIVITY) + " "
                            + captureResult.get(CaptureResult.SENSOR_EXPOSURE_TIME));
                    break;
                case STATE_WAIT_LOCK:
                    Integer afState = captureResult.get(CaptureResult.CONTROL_AF_STATE);
                    if (afState == CaptureResult.CONTROL_AF_STATE_INACTIVE
                            || afState == CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED
                            || afState == CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED) {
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
            super.onCaptureFailed(session, request, failure);
        }

        @Override
        public void onCaptureStarted(CameraCaptureSession session, CaptureRequest request, long timestamp, long frameNumber) {
            super.onCaptureStarted(session, request, timestamp, frameNumber);
        }

    };
    private int displayWidth;
    private int displayHeight;
    private Context context;
    private Utils utils;
    private SoundPool soundPool;
    private TextView txtViewAutoCapture;
    private TextView txtViewAutoCaptureLaps;
    private TextView txtViewFacePosition;

    /**
     * Builds a still request that targets only the JPEG reader, with auto exposure and white
     * balance and a JPEG orientation from the current display rotation. When the capture starts,
     * the image name is built from the app name and the sensor timestamp, and mAutoImageFile is
     * created for ImageSaver. On completion, unLockFocus sets the state back to preview and
     * re-sends the repeating request, and stopRepeating then halts it, so the preview stays
     * stopped after the still; the mode is set to AUTO.
     */
    private void captureStillImage() {
        try {
            final CaptureRequest.Builder captureBuilder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            captureBuilder.addTarget(mCapturedImageReader.getSurface());

            Display display = getWindowManager().getDefaultDisplay();
            int rotation = display.getRotation();
            captureBuilder.set(CaptureRequest.JPEG_ORIENTATION, ORIENTATIONS.get(rotation));
            captureBuilder.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO);
            captureBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
            captureBuilder.set(CaptureRequest.CONTROL_AWB_MODE, CaptureRequest.CONTROL_AWB_MODE_AUTO);

            CameraCaptureSession.CaptureCallback captureCallback = new CameraCaptureSession.CaptureCallback() {
                @Override
                public void onCaptureStarted(CameraCaptureSession session, CaptureRequest request, long timestamp, long frameNumber) {
                    super.onCaptureStarted(session, request, timestamp, frameNumber);
                    imageName = getResources().getString(R.string.app_name) + timestamp;
                    mAutoImageFile = createImageFile(imageName);
                    new MediaActionSound();
                }

                @Override
                public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
                    super.onCaptureCompleted(session, request, result);

                    unLockFocus();
                    CaptureTakenMode = CaptureMode.AUTO;
                    try {
                        mCameraCaptureSession.stopRepeating();
                    } catch (CameraAccessException e) {
                        e.printStackTrace();
                    }
                }
            };
            mCameraCaptureSession.capture(captureBuilder.build(), captureCallback, null);

        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the sizes within maxWidth x maxHeight whose height equals width*h/w of aspectRatio in
     * integer arithmetic. It returns the smallest of them that covers width x height, else the
     * largest that does not, else choices[0]. Example: with aspect 4000x3000, maximum 1920x1080
     * and a request of 1000x700, 1920x1440 is too tall, 1920x1080 fails the ratio (1440 is not
     * 1080), and of 1280x960 and 640x480 only 1280x960 covers the request, so it is returned.
     */
    private static Size chooseOptimalSize(Size[] choices, int width, int height, int maxWidth, int maxHeight, Size aspectRatio) {
        List<Size> bigEnough = new ArrayList<>();
        List<Size> notBigEnough = new ArrayList<>();
        int w = aspectRatio.getWidth();
        int h = aspectRatio.getHeight();
        for (Size option : choices) {
            if (option.getWidth() <= maxWidth && option.getHeight() <= maxHeight && option.getHeight() == option.getWidth() * h / w) {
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
            return choices[0];
        }
    }

    /**
     * Deletes Pictures/<app_name>/ and every sibling directory whose name is app_name directly
     * followed by a digit, the form createImageFile gives its per-session folders (app name plus
     * timestamp). Other folders under Pictures are left alone.
     */
    private void clearInternalDirectory() {

        String cacheDirectory = getString(R.string.app_name);
        File root = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), cacheDirectory + File.separator);
        deleteRecursive(root);
        File[] captureDirs = root.getParentFile().listFiles();
        if (captureDirs != null) {
            for (File captureDir : captureDirs) {
                String name = captureDir.getName();
                if (captureDir.isDirectory() && name.length() > cacheDirectory.length() && name.startsWith(cacheDirectory)
                        && Character.isDigit(name.charAt(cacheDirectory.length()))) {
                    deleteRecursive(captureDir);
                }
            }
        }
    }


    /**
     * quitSafely lets messages already due on the camera handler run, and join waits for the
     * looper to end, so no reader or camera callback runs afterwards. onPause calls this only
     * after the camera is closed and the analysis threads are stopped.
     */
    private void closeBackgroundThread() {
        try {

            mBackgroundThread.quitSafely();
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
     * Releases the session, then the device, then both readers, nulling each so repeat calls do
     * nothing; toggleCamera and onPause both depend on this before the camera is set up again.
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

        if (mImageReader != null) {
            mImageReader.close();
            mImageReader = null;
        }

        if (mCapturedImageReader != null) {
            mCapturedImageReader.close();
            mCapturedImageReader = null;
        }
    }

    private void closeSettingsAutomatically() {
        settingsLayout.setVisibility(View.GONE);
    }

    /**
     * The preview request targets both the texture and the YUV reader, so every preview frame also
     * reaches mOnImageAvailableListener. The session is created with the JPEG reader's surface
     * too, because a later capture can only target surfaces the session was configured with. The
     * builder is kept in a field because lockFocus and unLockFocus edit and resend it.
     */
    private void createCameraPreviewSession() {
        try {
            final SurfaceTexture surfaceTexture = mTextureView.getSurfaceTexture();
            surfaceTexture.setDefaultBufferSize(mPreviewSize.getWidth(), mPreviewSize.getHeight());
            mPreviewCaptureRequestBuilder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);

            final Surface previewSurface = new Surface(surfaceTexture);
            mPreviewCaptureRequestBuilder.addTarget(previewSurface);
            mPreviewCaptureRequestBuilder.addTarget(mImageReader.getSurface());
            mPreviewCaptureRequestBuilder.set(CaptureRequest.CONTROL_AWB_MODE, mAWBMode);


            mCameraDevice.createCaptureSession(Arrays.asList(previewSurface, mImageReader.getSurface(), mCapturedImageReader.getSurface()), new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession session) {
                    // The device may have been closed while the session was being configured;
                    // starting a request on it then would fail.
                    if (mCameraDevice == null)
                        return;

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });

                    try {
                        mPreviewCaptureRequest = mPreviewCaptureRequestBuilder.build();
                        mCameraCaptureSession = session;
                        // Results of every repeating frame go to mSessionCaptureCallback on the
                        // background thread, where process logs them in preview state.
                        mCameraCaptureSession.setRepeatingRequest(mPreviewCaptureRequest, mSessionCaptureCallback, mBackgroundHandler);
                    } catch (CameraAccessException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession session) {
                    Toast.makeText(AutoCaptureActivity.this.getApplicationContext(), "Create capture session failed!", Toast.LENGTH_LONG).show();
                }
            }, null);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    // Builds the file object for a captured image under the Pictures directory
    private File createImageFile(String imageFileName) {


        String cacheDirectory = getString(R.string.app_name);
        // The image goes into Pictures/<app_name><timestamp>/<imageFileName>.jpeg, where timestamp
        // is the one lockFocus set, so every still of one activity instance shares a folder that
        // clearInternalDirectory will later match. storePath is built from the subject id, the
        // colour calibration id (default "CCImages" plus the device uuid) and the same timestamp.
        String userId = SharedPreferenceUtils.getSharedPreferenceString(context, "device_uuid", "");
        String projectId = SharedPreferenceUtils.getSharedPreferenceString(context, "subject_id", "");

        String colorChartId = SharedPreferenceUtils.getSharedPreferenceString(context, "color_calibration_id", "CCImages" + userId);

        storePath = projectId + File.separator + colorChartId + File.separator + timestamp;
        File root = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), cacheDirectory + timestamp + File.separator);
        File fileName = new File(root, imageFileName + ".jpeg");
        // Make sure the target directory exists.
        if (!root.exists()) {
            root.mkdirs();
        }

        return fileName;
    }

    /**
     * Blocks the capture, toggle and back controls for 1000 ms after a capture starts and
     * re-enables them only if the activity is not finishing. The Handler uses the calling thread's
     * looper, which is the UI thread for both click and countdown paths.
     */
    private void disableButtons() {
        captureButton.setEnabled(false);
        toggleCameraImage.setEnabled(false);
        backButtonImage.setEnabled(false);

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!AutoCaptureActivity.this.isFinishing()) {
                    captureButton.setEnabled(true);
                    toggleCameraImage.setEnabled(true);
                    backButtonImage.setEnabled(true);
                }
            }
        }, 1000);
    }

    /**
     * Casting to long before multiplying keeps areas above Integer.MAX_VALUE from wrapping, and
     * signum turns the difference into -1, 0 or 1.
     */
    static class CompareSizesByArea implements Comparator<Size> {
        @Override
        public int compare(Size lhs, Size rhs) {
            return Long.signum((long) lhs.getWidth() * lhs.getHeight() - (long) rhs.getWidth() * rhs.getHeight());
        }

    }

    /**
     * Called on the FeatureProcessing thread; all its view and counter work is posted to the UI
     * thread.
     */
    private void displayFrame(final int imageFeedback) {
        // display frame
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (this) {
                    String rejString = "";
                    int index = -1;
                    try {
                        framesCountFeature++;
                        // After each window of more than 1000 ms, the count of calls becomes
                        // featureFPS and a third of it becomes messageStabilityLimit; for example
                        // 24 calls give a limit of 8, so a repeated code is first shown on its
                        // 10th consecutive occurrence. The first window only starts the clock.
                        if (System.currentTimeMillis() - startTimeFeature > 1000) {
                            if (startTimeFeature > 0) {
                                messageStabilityLimit = framesCountFeature / 3;
                                featureFPS = framesCountFeature;
                            }
                            startTimeFeature = System.currentTimeMillis();
                            framesCountFeature = 0;
                        }
                        // A 0 start time means the countdown is not running, so it starts here
                        // with the looser stability factor; the first clean frame after a
                        // rejection therefore measures about 0 ms and shows "3".
                        if (autoCaptureStartTime == 0) {
                            autoCaptureStartTime = System.currentTimeMillis();
                            liveFeed.n_setStabilityFactor(0.05f);
                        }

                        if (CaptureTakenMode == CaptureMode.UN_DEFINED) {
                            Log.d(TAG, "run: iQC imageFeedBack ::" + imageFeedback);
                            // A rejection code or an open dialog stops the countdown. A known code
                            // counts up its own counter and resets the previous code's counter
                            // when the code changes, so counters measure runs of the same code;
                            // clean frames do not reset them. Unknown codes (index -1) change
                            // nothing but still end the countdown.
                            if (imageFeedback != 0 || isDialogShown) {
                                txtViewAutoCaptureLaps.setText("");
                                if (isDialogShown) {
                                    prevImageQualityFeedback = 0;
                                } else {
                                    // get index by responses code.
                                    index = getIndexByCode(imageFeedback);
                                    // check index of code is not negative.
                                    if (index != -1) {
                                        rejString = getRejectionMessage(imageFeedback);

                                        if (IQC_messageCount[index] > messageStabilityLimit) {
                                            if (txtViewAutoCapture.getVisibility() == View.GONE) {
                                                txtViewAutoCapture.setVisibility(View.VISIBLE);
                                            }
                                            // for performance check that message was same as previous.
                                            if (imageFeedback != prevImageQualityFeedback) {
                                                txtViewAutoCapture.setText(rejString);
                                                prevImageQualityFeedback = imageFeedback;
                                            }
                                        }
                                        // increment the message counter for each message.
                                        IQC_messageCount[index]++;
                                        // check current rejection code is same as previous or not.
                                        if (previous_index != index) {
                                            // check previous also greater than or equal to zero.
                                            if (previous_index != -1) {
                                                // set 0 to previous code.
                                                IQC_messageCount[previous_index] = 0;
                                            }
                                            previous_index = index;
                                        }
                                    }
                                }
                                // Clearing the start time means the next clean frame begins a full
                                // countdown again.
                                autoCaptureStartTime = 0;
                                // check image quality not failed and dialog also dismissed.
                            } else {
                                // Clean frames count down by elapsed time: under 750 ms "3", under
                                // 1500 ms "2", under 2300 ms "1", then the capture starts.
                                // Example: clean frames since 0 ms show "2" at 1000 ms, and the
                                // first frame at or after 2300 ms calls takePick, which sets the
                                // mode to AUTO so later frames stop here.
                                double difference = System.currentTimeMillis() - autoCaptureStartTime;
                                prevImageQualityFeedback = imageFeedback;
                                liveFeed.n_setStabilityFactor(0.03f);
                                try {
                                    if (difference < 750) {
                                        txtViewAutoCaptureLaps.setText("3");
                                    } else if (difference < 1500) {
                                        txtViewAutoCaptureLaps.setText("2");
                                    } else if (difference < 2300) {
                                        txtViewAutoCaptureLaps.setText("1");
                                    } else {
                                        txtViewAutoCaptureLaps.setText("");
                                        takePick();
                                    }
                                } catch (Exception e) {
                                    Log.d(TAG, "Error at taking capture:" + e.getMessage());

                                }
                            }
                        }
                    } catch (Exception e) {
                        Log.d(TAG, "Error at Viewing: " + e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Binary search for the entry closest to iso in a list sorted in ascending order; ties move to
     * the higher index. An empty list first receives iso itself, which changes the caller's list,
     * and iso is raised to 125 before the search. Example: [100, 200, 400] with iso 250: mid 1
     * compares 150 with 50, so the end becomes 1; mid 0 compares 50 with 150, so the start becomes
     * 1; the result is 200.
     */
    private int getNearISOValueFromCalibratedISOList(int iso, ArrayList<Integer> calibratedISOList) {
        int startIndex = 0;
        if (calibratedISOList.size() == 0 || calibratedISOList == null) {
            calibratedISOList.add(iso);
        }
        if (iso <= 125) {
            iso = 125;
        }
        int endIndex = calibratedISOList.size() - 1;
        while (startIndex < endIndex) {
            int mid = (startIndex + endIndex) / 2;
            if (Math.abs(calibratedISOList.get(mid + 1) - iso) <= Math.abs(calibratedISOList.get(mid) - iso))
                startIndex = mid + 1;
            else
                endIndex = mid;
        }
        return calibratedISOList.get(endIndex);
    }

    /**
     * Among YUV sizes with an area from 640x480 to 1920x1080 inclusive, picks the one whose
     * height/width is closest to the display's width/height, comparing a landscape sensor size
     * with a portrait screen. For an equal ratio it keeps the size that is no smaller in both
     * sides; a strictly better ratio restarts that choice. If none qualifies, the first listed
     * size is returned. Example: a 1080x2220 display (0.486) against 1280x720 and 1920x1080 (both
     * 0.5625) selects 1920x1080.
     */
    private Size getOptimalYUVPreviewSize(StreamConfigurationMap map) {
        float delta = -1;
        Size maxSize = Collections.max(Arrays.asList(map.getOutputSizes(ImageFormat.YUV_420_888)), new CompareSizesByArea());

        Size selectedSize = map.getOutputSizes(ImageFormat.YUV_420_888)[0];
        List<Size> sizes = Arrays.asList(map.getOutputSizes(ImageFormat.YUV_420_888));
        int selectedWidth = 0;
        int selectedHeight = 0;
        float displayRatio = (float) displayWidth / displayHeight;
        for (Size size : sizes) {
            int curWidth = size.getWidth();
            int curHeight = size.getHeight();
            float curRatio = (float) curHeight / curWidth;
            float currentDelta = Math.abs(displayRatio - curRatio);
            if ((size.getHeight() * size.getWidth()) <= (int) (1920 * 1080) && (size.getHeight() * size.getWidth()) >= 480 * 640) {
                if (delta == -1 || currentDelta <= delta) {
                    if (currentDelta != delta) {
                        selectedHeight = 0;
                        selectedWidth = 0;
                    }
                    delta = currentDelta;

                    if (curWidth >= selectedWidth && curHeight >= selectedHeight) {
                        selectedSize = size;
                        selectedWidth = curWidth;
                        selectedHeight = curHeight;
                    }
                }
            }
        }

        return selectedSize;
    }

    /**
     * Keeps sizes strictly larger than the view in both sides, comparing the view's sides the
     * other way round when it is portrait, and returns the smallest by area, or the first size
     * when none is larger.
     */
    private Size getPrefferedPreviewSize(Size[] mapSizes, int width, int height) {
        List<Size> collectorSize = new ArrayList<>();
        for (Size option : mapSizes) {
            if (width > height) {
                if (option.getWidth() > width && option.getHeight() > height) {
                    collectorSize.add(option);
                }
            } else {
                if (option.getWidth() > height && option.getHeight() > width) {
                    collectorSize.add(option);
                }
            }
        }

        if (collectorSize.size() > 0) {
            return Collections.min(collectorSize, new Comparator<Size>() {
                @Override
                public int compare(Size lhs, Size rhs) {
                    return Long.signum(lhs.getWidth() * lhs.getHeight() - rhs.getWidth() * rhs.getHeight());
                }
            });
        }

        return mapSizes[0];
    }

    /**
     * Returns the beauty preview written during instantIQCCheck when that file exists, otherwise
     * imagePath.
     */
    private String getPreviewPath() {
        try {
            File previewFile = new File(beautyPreviewPath);
            if (previewFile.exists()) {
                return previewFile.getAbsolutePath();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imagePath;
    }

    /**
     * Must run before setUpCameraOutputs, because getOptimalYUVPreviewSize divides by
     * displayHeight, and instantIQCCheck resizes the still to these dimensions.
     */
    private void getScreenDimensions() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;
        displayWidth = width;
        displayHeight = height;
    }

    /**
     * Same as disableButtons but with a 300 ms lock, for the back and toggle buttons.
     */
    private void handleMultipleClicks() {
        captureButton.setEnabled(false);
        toggleCameraImage.setEnabled(false);
        backButtonImage.setEnabled(false);

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!AutoCaptureActivity.this.isFinishing()) {
                    captureButton.setEnabled(true);
                    toggleCameraImage.setEnabled(true);
                    backButtonImage.setEnabled(true);
                }
            }
        }, 300);
    }

    /**
     * Runs once from onCreate after setContentView, since it looks views up by id. The camera loop
     * only logs each camera's hardware level and capabilities. On armeabi-v7a or arm64-v8a it
     * needs the model file: a null path or a missing or empty file returns from init at once, so
     * the Mats, the orientation table, the switch, the cleanup and the exception handler below are
     * not set up; on other ABIs liveFeed is not created but the rest of init runs.
     */
    private void init() {
        initializeLayouts();

        getScreenDimensions();

        cameraSettingsView = findViewById(R.id.camera_settings);


        try {
            context = this;
            CameraManager cameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
            Objects.requireNonNull(cameraManager);
            for (String cameraId : cameraManager.getCameraIdList()) {
                CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(cameraId);
                Log.d("Img", "INFO_SUPPORTED_HARDWARE_LEVEL " + characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL));
                if (characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL) == CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_FULL) {
                    Log.d("", "Camera2 SUPPORTED_HARDWARE_LEVEL: FULL");

                } else if (characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL) == CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY) {
                    Log.d("", "Camera2 SUPPORTED_HARDWARE_LEVEL: LEGACY");
                } else if (characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL) == CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED) {
                    Log.d("", " Camera2 SUPPORTED HARDWARE LIMITED");
                }


                StringBuilder stringBuilder = new StringBuilder();
                for (int i = 0; i < characteristics.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES).length; i++) {
                    if (characteristics.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES)[i] == 0)
                        stringBuilder.append("BACKWARD_COMPATIBLE  ");
                    else if (characteristics.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES)[i] == 2)
                        stringBuilder.append("MANUAL_POST_PROCESSING  ");
                    else if (characteristics.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES)[i] == 1)
                        stringBuilder.append("MANUAL_SENSOR  ");
                    else if (characteristics.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES)[i] == 3)
                        stringBuilder.append("RAW  ");
                }
                Log.d("Camera2: ", stringBuilder.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mTextureView = findViewById(R.id.texture_view);
        myCameraPreview = findViewById(R.id.preview_frame);
        myCameraPreview.setVisibility(View.GONE);
        faceOutline = findViewById(R.id.face_outline);
        txtViewAutoCapture = findViewById(R.id.notification2);
        captureButton = findViewById(R.id.capture_button);
        txtViewAutoCaptureLaps = findViewById(R.id.notification3);

        tv_fps = findViewById(R.id.tv_fps);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> missingPermissions = new ArrayList<>();
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(Manifest.permission.CAMERA);
            }
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(Manifest.permission.READ_PHONE_STATE);
            }
            if (!missingPermissions.isEmpty()) {
                // All missing permissions go in one request under REQUEST_CAMERA_RESULT, whose
                // case in onRequestPermissionsResult picks a message for the first one denied.
                requestPermissions(missingPermissions.toArray(new String[0]), REQUEST_CAMERA_RESULT);
            }
        }

        previewFrameImageView = findViewById(R.id.preview_frame);

        context = this;
        utils = new Utils(AutoCaptureActivity.this);
        readDefaultIqcParams();
        // get system abi process for selecting model for C++ API.
        abi = Utils.getAbi();
        Log.d("dev", abi + "");
        if (abi.equals(supportedAbis[0]) || abi.equals(supportedAbis[1])) {
            FLDLibraryPath = utils.getFLDLibraryPath();
            if (FLDLibraryPath == null)
                return;
            File file = new File(FLDLibraryPath);
            if (!file.exists() || file.length() <= 0) {
                Log.d("AutoCapture", "file does not exist");
                return;
            } else {
                liveFeed = new ImageAnalysisJNI();
            }
            // pick mirror based or standard IQC thresholds.

            if (checkforMirrorBasedIQC) {
                IQC_thresholds = IQCConfig.getMirrorBasedIQCConfig();
            } else {
                IQC_thresholds = IQCConfig.getIQCConfig();
            }


        }

        // Enables the Mat and bitmap sizing in setUpCameraOutputs; these three Mats are reused for
        // every frame rather than made per frame.
        isOpenCvJavaEnabled = true;
        Log.d("dev", "true");
        YUVMat = new Mat();
        rotateImage = new Mat();
        landMarkOutputImage = new Mat();

        isAutoCapture = true;
        isoTV = findViewById(R.id.tv_iso);
        // Init camera lens facing
        if (mCameraFacing == CameraCharacteristics.LENS_FACING_FRONT) {
            ORIENTATIONS = ORIENTATIONS_FRONT;
        } else {
            ORIENTATIONS = ORIENTATIONS_BACK;
        }

        autoCaptureSwitch = findViewById(R.id.auto_capture_toggle);

        if (isAutoCapture) {
            autoCaptureSwitch.setChecked(true);
        } else {
            autoCaptureSwitch.setChecked(false);
        }
        // Switching on restarts the analysis threads, and switching off stops and joins them,
        // through onAutoCapture.
        autoCaptureSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                 isAutoCapture = isChecked;
                 onAutoCapture();
            }
        });

        // to delete unwanted images for fresh start
        SharedPreferenceUtils.setSharedPreferenceValue(context, "device_uuid", "");
        clearInternalDirectory();

        // Chains a process-wide handler that logs through handleUncaughtException and then passes
        // the crash on to the previous handler, so normal crash handling still runs. Each call of
        // init wraps whatever handler is current at that time.
        final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                handleUncaughtException(t, e);
                if (defaultHandler != null) {
                    defaultHandler.uncaughtException(t, e);
                }
            }
        });
    }

    private void initializeLayouts() {

        settingsImage = findViewById(R.id.cam_setting_btn);
        backButtonImage = findViewById(R.id.back_button);
        toggleCameraImage = findViewById(R.id.toggle_camera);
        settingsLayout = findViewById(R.id.auto_capture_settings_RL);
    }

    /**
     * The timestamp is only set when empty, so it stays fixed for this activity instance and names
     * the folder in createImageFile. The preview builder gets AF_TRIGGER_START and is sent once
     * with STATE_WAIT_LOCK, so process takes the still once focus settles. The trigger stays in
     * the builder until unLockFocus replaces it with CANCEL.
     */
    private void lockFocus() {

        if (timestamp.equalsIgnoreCase("") || timestamp.length() == 0) {
            Date date = new Date();
            SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_hhh");
            timestamp = timeFormat.format(date);
        }


        try {
            mState = STATE_WAIT_LOCK;
            mPreviewCaptureRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START);
            if (mCameraCaptureSession != null) {
                mCameraCaptureSession.capture(mPreviewCaptureRequestBuilder.build(), mSessionCaptureCallback, mBackgroundHandler);
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * On: shows the overlay, restarts the countdown and starts fresh worker threads. Off: shows
     * the manual capture button, stops and joins the workers on the UI thread, and clears the
     * feedback views 500 ms later through a Timer that posts back to the UI thread.
     */
    private void onAutoCapture() {
        if (isAutoCapture) {
            showLiveFeedBack(true);
            autoCaptureStartTime = 0;
            startOrStopThreads(true);
        } else {
            captureButton.setVisibility(View.VISIBLE);
            startOrStopThreads(false);
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showLiveFeedBack(false);
                        }
                    });

                }
            };
            Timer t = new Timer();
            t.schedule(task, 500);
        }
    }

    /**
     * The looper behind mBackgroundHandler runs the camera open callback, repeating-request
     * results, both reader listeners and ImageSaver. The display thread is only created here.
     */
    private void openBackgroundThread() {

        mBackgroundThread = new HandlerThread("Camera2 background thread");
        mBackgroundThread.start();
        mBackgroundHandler = new Handler(mBackgroundThread.getLooper());
        mDisplayThread = new Thread(new DisplayThread());

    }

    /**
     * mCameraId must already be set by setUpCameraOutputs. REQUEST_CAMERA_PERMISSION has the same
     * value as REQUEST_CAMERA_RESULT, so a denial here is handled by that case in
     * onRequestPermissionsResult.
     */
    private void openCamera() {
        CameraManager cameraManager = (CameraManager) getSystemService(CAMERA_SERVICE);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
                    cameraManager.openCamera(mCameraId, mCameraDeviceStateCallback, mBackgroundHandler);
                else {
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
                }
            } else {
                cameraManager.openCamera(mCameraId, mCameraDeviceStateCallback, mBackgroundHandler);
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds IQCList keyed by the decimal string of rejectionCodes[i], holding the i-th title and
     * content strings. The arrays must follow rejectionCodes order; a title array longer than 18
     * or a shorter content array throws, and the exception is caught and logged, keeping the
     * entries built so far.
     */
    private void readDefaultIqcParams() {
        try {
            IQCList = new HashMap<>();
            String[] responseTitleArr = getResources().getStringArray(R.array.responseTitle);
            String[] responseContentArr = getResources().getStringArray(R.array.responseContent);
            for (int i = 0, len = responseTitleArr.length; i < len; i++) {
                HashMap<String, String> mHashMap = new HashMap<>();
                mHashMap.put("ResponseContent", responseContentArr[i]);
                mHashMap.put("ResponseTitle", responseTitleArr[i]);
                IQCList.put(Integer.toString(rejectionCodes[i]), mHashMap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as the camera part of onResume; the background thread opened in onResume is still
     * running, so it is not opened again.
     */
    private void restartCamera() {
        if (mTextureView.isAvailable()) {
            setUpCameraOutputs(mTextureView.getWidth(), mTextureView.getHeight());
            openCamera();
        } else {
            mTextureView.setSurfaceTextureListener(mSurfaceTextureListener);
        }
    }

    /**
     * Uses the first camera whose facing matches, or whose facing is unknown, and that has a
     * stream map. The largest JPEG size sizes the still reader, getOptimalYUVPreviewSize sizes the
     * analysis reader (two buffers each, listeners on the background handler), and the preview
     * size is picked from texture sizes with the JPEG aspect and capped at the YUV size. A
     * NullPointerException, for example from a missing sensor orientation, makes it return with
     * nothing more set up.
     */
    private void setUpCameraOutputs(int width, int height) {
        CameraManager cameraManager = (CameraManager) getSystemService(CAMERA_SERVICE);
        try {
            boolean outputsConfigured = false;

            //Iterate through the cameras and find the correct one based on facing
            for (String cameraId : cameraManager.getCameraIdList()) {
                CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(cameraId);
                Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
                if (facing != null && facing != mCameraFacing) {
                    continue;
                }



                StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);

                if (map == null) {
                    continue;
                }

                Size largest = Collections.max(Arrays.asList(map.getOutputSizes(ImageFormat.JPEG)), new CompareSizesByArea());
                Size maxSize = getOptimalYUVPreviewSize(map);
                frameWidth = maxSize.getWidth();
                frameHeight = maxSize.getHeight();
                mTextureView.setAspectRatio(frameWidth, frameHeight);
                mImageReader = ImageReader.newInstance(frameWidth, frameHeight, ImageFormat.YUV_420_888, 2);
                mCapturedImageReader = ImageReader.newInstance(largest.getWidth(), largest.getHeight(), ImageFormat.JPEG, 2);
                mImageReader.setOnImageAvailableListener(mOnImageAvailableListener, mBackgroundHandler);
                mCapturedImageReader.setOnImageAvailableListener(mOnImageAvailableListener2, mBackgroundHandler);
                Log.d(TAG, "width : " + largest.getWidth() + " height : " + largest.getHeight());
                int displayRotation = getWindowManager().getDefaultDisplay().getRotation();
                mSensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
                boolean swapRotation = false;
                // The view's sides are swapped when the sensor is 90 degrees off the display; for
                // example ROTATION_0 with a sensor at 270 asks for a 1080x1920 view as 1920x1080.
                switch (displayRotation) {
                    case Surface.ROTATION_0:
                    case Surface.ROTATION_180:
                        if (mSensorOrientation == 90 || mSensorOrientation == 270)
                            swapRotation = true;
                        break;
                    case Surface.ROTATION_90:
                    case Surface.ROTATION_270:
                        if (mSensorOrientation == 0 || mSensorOrientation == 180)
                            swapRotation = true;
                        break;
                    default:
                        Log.e(TAG, "Display rotation is invalid: " + displayRotation);
                }

                Point displaySize = new Point();
                getWindowManager().getDefaultDisplay().getSize(displaySize);

                int rotatedPreviewWidth = width;
                int rotatedPreviewHeight = height;
                int maxPreviewWidth = displaySize.x;
                int maxPreviewHeight = displaySize.y;
                if (swapRotation) {
                    rotatedPreviewWidth = height;
                    rotatedPreviewHeight = width;
                }

                mPreviewSize = chooseOptimalSize(map.getOutputSizes(SurfaceTexture.class), rotatedPreviewWidth, rotatedPreviewHeight, frameWidth, frameHeight, largest);
                final int orientation = getResources().getConfiguration().orientation;

                // This call replaces the aspect ratio set from the YUV size above; in portrait the
                // preview sides are swapped to match the upright view.
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    mTextureView.setAspectRatio(mPreviewSize.getWidth(), mPreviewSize.getHeight());
                } else {
                    mTextureView.setAspectRatio(mPreviewSize.getHeight(), mPreviewSize.getWidth());
                }

                Boolean available = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                mCameraId = cameraId;
                mCameraCharacteristics = characteristics;
                int deviceRotation = getWindowManager().getDefaultDisplay().getRotation();
                cameraRotationAngle = ORIENTATIONS.get(deviceRotation);
                outputsConfigured = true;
                break;
            }
            if (!outputsConfigured) {
                return;
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
            return;
        } catch (NullPointerException e) {
            return;
        }
        try {
            // Room for one YUV_420_888 preview frame at 12 bits per pixel; for example 1920x1080
            // gives 3,110,400 bytes.
            mBuffer = new byte[mPreviewSize.getWidth() * mPreviewSize.getHeight() * ImageFormat.getBitsPerPixel(ImageFormat.YUV_420_888) / 8];

            if (isOpenCvJavaEnabled) {
                // One single-channel plane with 1.5 rows per image row, the 4:2:0 layout; a
                // 1920x1080 frame gives 1620 rows by 1920 columns.
                YUVMat.create(frameHeight + (frameHeight / 2), frameWidth, StaticMembers.CV_8UC1);

                // feature_resizeFactor scales the frame to about 640x480 in area: for 1920x1080,
                // sqrt(2,073,600 / 307,200) = sqrt(6.75) which is about 2.598. fld_resizeFactor is
                // a fixed value of about 2.667 for any frame size.
                feature_resizeFactor = Math.sqrt(frameHeight * (double) frameWidth / (640 * 480));
                fld_resizeFactor = Math.sqrt(7.111111111111111);

                // The bitmap is portrait (frame height by frame width, both divided by the factor,
                // about 415x739 for 1920x1080) and kept while its size still fits. Before it is
                // recycled it is removed from the preview view, so the view never draws a recycled
                // bitmap.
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


            // Restarts the workers after onPause stopped them, but only in auto mode and not while
            // they are already running.
            if (isAutoCapture && !isThreadsStarted) {
                startOrStopThreads(true);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Other setup: picks the camera by facing, makes the YUV reader half the largest YUV size, and
     * picks the preview with getPrefferedPreviewSize; no JPEG reader is created here.
     */
    private void setupCamera(int width, int height) {
        CameraManager cameraManager = (CameraManager) getSystemService(CAMERA_SERVICE);

        try {
            for (String cameraId : cameraManager.getCameraIdList()) {
                CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(cameraId);

                if (characteristics.get(CameraCharacteristics.LENS_FACING) != mCameraFacing) {
                    continue;
                }

                StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);

                Size imageSize = Collections.max(Arrays.asList(map.getOutputSizes(ImageFormat.YUV_420_888)), new Comparator<Size>() {
                    @Override
                    public int compare(Size lhs, Size rhs) {
                        return Long.signum(lhs.getWidth() * lhs.getHeight() - rhs.getWidth() * rhs.getHeight());
                    }
                });

                Log.d("", "width :" + imageSize.getWidth() / 16 + "height :" + imageSize.getHeight() / 16);

                mImageReader = ImageReader.newInstance(imageSize.getWidth() / 2, imageSize.getHeight() / 2, ImageFormat.YUV_420_888, 2);
                mImageReader.setOnImageAvailableListener(mOnImageAvailableListener, mBackgroundHandler);

                mPreviewSize = getPrefferedPreviewSize(map.getOutputSizes(SurfaceTexture.class), width, height);
                mCameraId = cameraId;
                Log.d("Camera2Activity", cameraId);
                break;
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    private void showLiveFeedBack(boolean visibilityOut) {
        if (visibilityOut) {
            txtViewAutoCapture.setVisibility(View.VISIBLE);
            faceOutline.setVisibility(View.VISIBLE);
        } else {
            txtViewAutoCapture.setText("");
            txtViewAutoCaptureLaps.setText("");
            faceOutline.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Starting clears the flags so new workers wait for a fresh frame. Stopping sets stopThreads
     * before waking the activity monitor, where the landmark thread waits, and the landMarkThread
     * monitor, where the feature thread waits, so both loops see the flag and end; then it joins
     * them on the calling thread. The references are nulled even if the join is interrupted.
     */
    private void startOrStopThreads(boolean status) {
        if (status) {
            runFLD = false;
            runFeature = false;
            stopThreads = false;
            Log.d(TAG, "start thread");
            landMarkThread = new Thread(new FacialLandMarkDetection());
            landMarkThread.start();
            featureThread = new Thread(new FeatureProcessing());
            featureThread.start();
            isThreadsStarted = true;
        } else {
            try {
                stopThreads = true;
                Log.d(TAG, "Notify thread");
                synchronized (this) {
                    this.notify();
                }

                synchronized (landMarkThread) {
                    landMarkThread.notify();
                }

                Log.d(TAG, "Waiting for thread");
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
     * Re-arms analysis after a failed save: UN_DEFINED lets the listener and displayFrame act
     * again.
     */
    private void takeSessionAgain() {
        captureButton.setEnabled(true);
        CaptureTakenMode = CaptureMode.UN_DEFINED;
    }

    /**
     * STATE_PREVIEW must be set before the repeating request resumes, so its results are only
     * logged and do not start another still.
     */
    private void unLockFocus() {
        try {
            mState = STATE_PREVIEW;
            mPreviewCaptureRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_CANCEL);
            if (mCameraCaptureSession != null) {
                mCameraCaptureSession.setRepeatingRequest(mPreviewCaptureRequestBuilder.build(), mSessionCaptureCallback, mBackgroundHandler);
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts a camera2 white-balance mode to its name; any other value logs a warning and
     * returns "Others".
     */
    public static String whiteBalanceFromInt(int id) {
        switch (id) {
            case CameraMetadata.CONTROL_AWB_MODE_AUTO:
                return "AUTO";
            case CameraMetadata.CONTROL_AWB_MODE_INCANDESCENT:
                return "INCANDESCENT";
            case CameraMetadata.CONTROL_AWB_MODE_FLUORESCENT:
                return "FLUORESCENT";
            case CameraMetadata.CONTROL_AWB_MODE_WARM_FLUORESCENT:
                return "WARM_FLUORESCENT";
            case CameraMetadata.CONTROL_AWB_MODE_DAYLIGHT:
                return "DAYLIGHT";
            case CameraMetadata.CONTROL_AWB_MODE_CLOUDY_DAYLIGHT:
                return "CLOUDY_DAYLIGHT";
            case CameraMetadata.CONTROL_AWB_MODE_TWILIGHT:
                return "TWILIGHT";
            case CameraMetadata.CONTROL_AWB_MODE_SHADE:
                return "SHADE";
            default:
                Log.w("AutoCapture", "Unable to convert from API 2 white balance: " + id);
                return "Others";
        }
    }

    /**
     * Wraps the base context with Calligraphy so the default font set in onCreate reaches the
     * inflated views.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Depth-first: a directory's children are deleted before the directory, since a directory that
     * still holds files cannot be deleted.
     */
    public void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);

        fileOrDirectory.delete();
    }

    /**
     * A touch outside both the settings panel and its button hides the panel; raw screen
     * coordinates are used because the rectangles are global. The event is always passed on
     * normally.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        Rect settingsRect = new Rect();
        settingsLayout.getGlobalVisibleRect(settingsRect);

        Rect autoCaptureSettingsRect = new Rect();
        settingsImage.getGlobalVisibleRect(autoCaptureSettingsRect);

        if (!settingsRect.contains((int) event.getRawX(), (int) event.getRawY())
                && !autoCaptureSettingsRect.contains((int) event.getRawX(), (int) event.getRawY())) {
            if (settingsLayout.getVisibility() == View.VISIBLE) {
                closeSettingsAutomatically();
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Linear search over rejectionCodes; for example 2012 gives 0, 2001 gives 6 and 3000 gives 17,
     * while an unknown code gives -1.
     */
    public int getIndexByCode(int Code) {
        int index = 0;
        for (int eachCode : rejectionCodes) {

            // check the code receiving from Native with Responses code set.
            if (Code == eachCode) {
                return index;
            }
            index++;
        }
        return -1;
    }

    /**
     * Gives title and content joined by a newline; a code missing from IQCList makes HashMap.get
     * return null, and the resulting exception is caught, giving an empty message.
     */
    public String getRejectionMessage(int imageRejectionCode) {
        String rejectionTitle = "", rejectionContent = "";
        try {
            rejectionTitle = IQCList.get(String.valueOf(imageRejectionCode)).get("ResponseTitle");
            rejectionContent = IQCList.get(String.valueOf(imageRejectionCode)).get("ResponseContent");
            return rejectionTitle + "\n" + rejectionContent;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Maps EXIF rotation to degrees; any other orientation value, such as a flip, and an
     * unreadable file both give 0.
     */
    public int getStillImageOrientation(String imagePath) {

        int rotate = 0;
        try {
            ExifInterface exif = new ExifInterface(imagePath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
                case ExifInterface.ORIENTATION_UNDEFINED:
                    rotate = 0;
                    break;
                case ExifInterface.ORIENTATION_NORMAL:
                    rotate = 0;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();

        }
        return rotate;
    }

    /**
     * Builds a report of the message and each stack frame and logs it; a failure while doing so is
     * caught, so the chained default handler set up in init still runs.
     */
    public void handleUncaughtException(Thread thread, Throwable e) {
        try {
            String errReport = "Exception Message :" + e.getMessage() + "\n" + "Exception Stacktrace : \n";
            for (StackTraceElement traceElement : e.getStackTrace())
                errReport += traceElement + "\n";

            e.printStackTrace();

            Log.d(TAG, errReport);
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.d(TAG, "handleUncaughtException() - " + e.getMessage());
        }
    }

    /**
     * Sets imageRejectionCode, which showPreview reads; the returned message is only a
     * convenience. On supported ABIs it loads the model if needed, records the beauty preview
     * path, uses the standard thresholds and runs the native still check, with 0 and 3000 as
     * passes. Otherwise it runs the platform FaceDetector on a display-sized copy: no face gives
     * 2012, and a first face whose square of 2.5 eye distances covers under 20% of the bitmap
     * gives 2013. Example: 1080x1920 with a 200 px eye distance gives 250,000 / 2,073,600, about
     * 0.12, so 2013.
     */
    public String instantIQCCheck(boolean isAndroidIQCNeeded, int imageOrientation, String capturedImagePath) {
        String msg = "";
        imageRejectionCode = 0;
        try {
            Log.d("Camera_TAG", "isAndroidIQCNeeded :" + isAndroidIQCNeeded);
            if (!isAndroidIQCNeeded) {
                // check Model loaded or not
                if (!StaticMembers.isModelLoaded) {
                    setupFLD();
                }
                // prepare Beauty path.
                beautyPreviewPath = Utils.GetDirectoryName(capturedImagePath) + Utils.GetFileNameWithoutExtension(capturedImagePath) + ".Preview.jpeg";
                IQC_thresholds = IQCConfig.getIQCConfig();
                imageRejectionCode = liveFeed.n_capturedImageQualityChecking(capturedImagePath, imageOrientation, cameraId, IQC_thresholds, capturedImagePath.replace(".jpeg", "beauty.jpeg"), isManualCaptureTaken, false, mirrorAspectRatio);
                Log.d("Camera_TAG", "imageQualityFeedback :" + imageRejectionCode);
                if (imageRejectionCode != 0 && imageRejectionCode != 3000) {
                    return getRejectionMessage(imageRejectionCode);
                }

            } else {

                Bitmap receivedBitmap = new BitmapUtils().getResizedBitmap(capturedImagePath, displayWidth, displayHeight);
                if (receivedBitmap != null) {
                    FaceDetector faceDetector;
                    char faceCount;
                    FaceDetector.Face fullFace[] = new FaceDetector.Face[5];
                    faceDetector = new FaceDetector(receivedBitmap.getWidth(), receivedBitmap.getHeight(), 5);
                    faceCount = (char) faceDetector.findFaces(receivedBitmap, fullFace);
                    if (faceCount == 0) {
                        imageRejectionCode = 2012;
                    } else {
                        int maxIndex = 0;

                        PointF midpoint = new PointF();
                        fullFace[maxIndex].getMidPoint(midpoint);

                        double faceArea;
                        double faceAreaRatio;
                        double distance = 2.5 * fullFace[maxIndex].eyesDistance();
                        faceArea = distance * distance;

                        faceAreaRatio = faceArea / (receivedBitmap.getWidth() * receivedBitmap.getHeight());

                        Log.d("Face Area", "area :" + faceAreaRatio);

                        if (0.2 > faceAreaRatio) {
                            imageRejectionCode = 2013;
                        }

                    }

                    // The resized copy is only needed for detection and is freed at once instead
                    // of waiting for the garbage collector.
                    if (!receivedBitmap.isRecycled()) {
                        receivedBitmap.recycle();
                    }
                    if (imageRejectionCode != 0) {
                        return getRejectionMessage(imageRejectionCode);
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return msg;
    }

    /**
     * With the hardware back key ignored in onKeyDown, this button is the user's way out of the
     * screen.
     */
    public void onBackClicked(View view) {
        handleMultipleClicks();
        backButtonImage.setEnabled(false);
        finish();
        // Explicit Garb collector call
        System.gc();
    }

    public void onCameraSettingsClicked(View view) {
        cameraSettingsView.setVisibility(View.VISIBLE);

    }

    public void onCameraSettingsClosed(View view) {
        cameraSettingsView.setVisibility(View.GONE);
    }

    /**
     * The "isBack" extra chooses the direction of the slide animation, and "camerafacing" sets the
     * lens before init configures the orientation table. The callbacks are taken before init so
     * that they are set before any capture can finish.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/Roboto-Medium.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        );
        setContentView(R.layout.activity_auto_capture);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Log.d("AutoCapture", "onRetakeClicked: to on create in autocapture activity");
        Intent intent = getIntent();
        boolean isBackPress = intent.getBooleanExtra("isBack", false);
        mCameraFacing = intent.getIntExtra("camerafacing", 0);
        if (isBackPress) {
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        } else {
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }

        cameraCallbacks = BTBPCamera.openCameraCallbacks;
        init();
    }


    /**
     * Returning false without calling super skips Activity's default back handling for this key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // disable close using back press button.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Closing the camera first stops new frames; the workers are then stopped and joined before
     * the background looper is quit, the reverse of the order in onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        closeCamera();
        if (isThreadsStarted) {
            startOrStopThreads(false);
        }
        closeBackgroundThread();
        Log.d("AutoCapture", "onpause");

    }

    /**
     * For the combined request, the first denied permission decides the message (camera by
     * default), and the activity finishes; the break leaves the loop so only one toast is shown.
     * The other two codes only look at the first result.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CAMERA_RESULT:
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        String message = "can not run the application because camera service permission not granted!";
                        if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[i])) {
                            message = "can not run the application because write external storage permission not granted!";
                        } else if (Manifest.permission.READ_PHONE_STATE.equals(permissions[i])) {
                            message = "can not run the application because device id";
                        }
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                        finish();
                        // Explicit Garb collector call
                        System.gc();
                        break;
                    }
                }
                break;
            case REQUEST_WRITE_EXTERNAL_RESULT:
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getApplicationContext(), "can not run the application because write external storage permission not granted!", Toast.LENGTH_LONG).show();
                    finish();
                    // Explicit Garb collector call
                    System.gc();
                }
                break;
            case REQUEST_PHONE_STATE_PERMISSION:
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getApplicationContext(), "can not run the application because device id", Toast.LENGTH_LONG).show();
                    finish();
                    // Explicit Garb collector call
                    System.gc();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * The background thread must exist before openCamera and the reader listeners use
     * mBackgroundHandler; without a ready surface, setup waits for mSurfaceTextureListener.
     */
    @Override
    protected void onResume() {
        super.onResume();
        openBackgroundThread();
        if (mTextureView.isAvailable()) {
            setUpCameraOutputs(mTextureView.getWidth(), mTextureView.getHeight());
            openCamera();
        } else {
            mTextureView.setSurfaceTextureListener(mSurfaceTextureListener);
        }
        Log.d("AutoCapture", "onresume");
    }

    public void onSettingClicked(View view) {

        if (settingsLayout.getVisibility() == View.VISIBLE) {
            settingsLayout.setVisibility(View.GONE);
        } else {
            settingsLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Loads the model at most once per process, with StaticMembers.isModelLoaded as the guard; it
     * is called from the landmark thread on its first frame and from instantIQCCheck. A null
     * FLDLibraryPath makes new File throw, which is caught here.
     */
    public void setupFLD() {
        try {

            if (!StaticMembers.isModelLoaded && new File(FLDLibraryPath).exists()) {
                ImageAnalysisJNI.n_loadModel(FLDLibraryPath);
                StaticMembers.isModelLoaded = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs on the background thread from ImageSaver. If the JPEG was not written, it closes any
     * progress dialog and offers a retake that re-arms analysis. Otherwise it hides the overlay,
     * reads the EXIF rotation, uses the platform check only on ABIs without the native model, and
     * reports a pass (0 or 3000) as a BTBPCaptureResult or a failure as an AnalysisFailure with
     * the looked-up texts, which are empty if the code is unknown, and then finishes the activity.
     */
    public void showPreview(String imagePath) {
        File mediaFile = new File(imagePath);
        if (!mediaFile.exists()) {
            /*
             *  dismiss the progress dialog if the image was not saved.
             */
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
            /*
             * print the log message.
             */

            Log.d(TAG, "showPreview: original Image path doesnt exists");

            DialogInterface.OnClickListener retakeListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    takeSessionAgain();
                }
            };
            DialogUtils.showAlert(context, "Image saving failed please take capture again", getString(R.string.ok), retakeListener);
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // hide the face overlay
                faceOutline.setVisibility(View.INVISIBLE);
            }
        });
        long startTimePreview = System.currentTimeMillis();
        removePreview = false;
        try {
            int imageRotationAngle = getStillImageOrientation(imagePath);
            boolean isAndroidIQCNeeded;

            if (abi.equals(supportedAbis[0]) || abi.equals(supportedAbis[1])) {
                isAndroidIQCNeeded = false;
            } else {
                isAndroidIQCNeeded = true;
            }

            instantIQCCheck(isAndroidIQCNeeded, imageRotationAngle, mAutoImageFile.getAbsolutePath());
            Log.d("Camera_TAG", "Time Taken to preview capture :" + (System.currentTimeMillis() - startTimePreview) / 1000);

            if (imageRejectionCode == 0 || imageRejectionCode == 3000) {
                BTBPCaptureResult captureResult = new BTBPCaptureResult(imagePath, imageName, imageRotationAngle, mCameraFacing, isAndroidIQCNeeded);
                cameraCallbacks.onSuccess(captureResult);
                Log.d("AutoCapture", "showPreview: success " + captureResult);
            } else {
                String rejectionTitle = "", rejectionContent = "";
                try {
                    rejectionTitle = IQCList.get(String.valueOf(imageRejectionCode)).get("ResponseTitle");
                    rejectionContent = IQCList.get(String.valueOf(imageRejectionCode)).get("ResponseContent");
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d(TAG, "imageRejectionCode : " + imageRejectionCode);
                }

                final String finalRejectionTitle = rejectionTitle;
                final String finalRejectionContent = rejectionContent;
                AnalysisFailure analysisFailure = new AnalysisFailure(finalRejectionTitle, finalRejectionContent, imagePath);
                analysisFailure.setRejectionCode(imageRejectionCode);
                cameraCallbacks.onImageQualityFailure(analysisFailure, mCameraFacing);
            }
            Log.d("AutoCapture", "finish called");
            finish();
            // Explicit Garb collector call
            System.gc();
        } catch (Exception e) {
            Log.d("Exception", "Exception at Displaying image");
            e.printStackTrace();
        }
    }

    /**
     * The button and the countdown share this sequence: controls are locked, autofocus lock starts
     * the still, and AUTO stops further frame analysis.
     */
    public void takePhoto(View view) {
        disableButtons();
        lockFocus();
        CaptureTakenMode = CaptureMode.AUTO;
    }

    public void takePick() {

        disableButtons();
        lockFocus();
        CaptureTakenMode = CaptureMode.AUTO;
    }

    /**
     * Swaps lens and orientation table together, then closes and reopens the camera on the running
     * background thread; the analysis workers keep running.
     */
    public void toggleCamera(View view) {

        handleMultipleClicks();
        if (mCameraFacing == CameraCharacteristics.LENS_FACING_FRONT) {
            mCameraFacing = CameraCharacteristics.LENS_FACING_BACK;
            ORIENTATIONS = ORIENTATIONS_BACK;
        } else {
            mCameraFacing = CameraCharacteristics.LENS_FACING_FRONT;
            ORIENTATIONS = ORIENTATIONS_FRONT;
        }
        closeCamera();
        restartCamera();
    }

    /**
     * UN_DEFINED is the idle state that allows analysis; AUTO is set whenever a capture starts.
     */
    public enum CaptureMode {
        MANUAL, AUTO, UN_DEFINED
    }

    private ImageView faceOutline;
    private TextView tv_fps;
    /**
     * Keeps DisplayThread's loop running, posting bmp to previewFrameImageView whenever bmp is not
     * null.
     */
    boolean isDisplayRunning = true;
    private ImageView previewFrameImageView;
    private Switch autoCaptureSwitch;
    private String timestamp = "";
    /**
     * Result of the last instantIQCCheck, read by showPreview right after the call on the same
     * thread.
     */
    private int imageRejectionCode = 0;
    private HashMap<String, HashMap<String, String>> IQCList;
    private String CCLibraryPath = null;
    private boolean isBeautyFace = false;
    private float beautyTreatedPercentage = 0.5f;
    private int IDLE_TIME_LIMIT = 1000 * 15;
    private boolean isFaceRecoTimeout = true;
    /**
     * Start of the one-second window used by the image listener to count frames for tv_fps.
     */
    private long startTime = System.currentTimeMillis();
    private int frameRate = 0;
    /**
     * Runs on the background thread for each preview frame. acquireLatestImage drops older queued
     * frames, and the finally block closes the image so the reader's two buffers are freed;
     * otherwise no new frames could be acquired.
     */
    private final ImageReader.OnImageAvailableListener mOnImageAvailableListener = new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(ImageReader imageReader) {
            Log.d(TAG, "onImageAvailable: mPreview Builder ISO          " + mPreviewCaptureRequestBuilder.get(CaptureRequest.SENSOR_SENSITIVITY));
            Log.d(TAG, "onImageAvailable: mPreview Builder exposure time" + mPreviewCaptureRequestBuilder.get(CaptureRequest.SENSOR_EXPOSURE_TIME));
            Log.d(TAG, "onImageAvailable: Control Mode                  " + mPreviewCaptureRequestBuilder.get(CaptureRequest.CONTROL_MODE));
            Log.d(TAG, "onImageAvailable: Control AE Mode               " + mPreviewCaptureRequestBuilder.get(CaptureRequest.CONTROL_AE_MODE));
            Log.d(TAG, "onImageAvailable: Control AWB Mode              " + mPreviewCaptureRequestBuilder.get(CaptureRequest.CONTROL_AWB_MODE));
            Image image = imageReader.acquireLatestImage();
            if (image == null) {
                if (image != null) {
                    image.close();
                }
                return;
            }
            try {
                byte[] yuvBytes = ImageUtils.imageToByteArray(image);

                // Only while auto mode is on and no capture has started: preprocessing runs under
                // the activity monitor, so it never overlaps the landmark thread copying
                // rotateImage, and runFLD is set and the waiting landmark thread woken under the
                // same monitor.
                if (isAutoCapture && CaptureTakenMode == CaptureMode.UN_DEFINED) {
                    synchronized (AutoCaptureActivity.this) {
                        Log.d(TAG, "onImageAvailable: Device width and height in px: " + displayWidth + " " + displayHeight);
                        liveFeed.n_preprocessing(yuvBytes, YUVMat.nativeObj, rotateImage.nativeObj, feature_resizeFactor, cameraRotationAngle, cameraId, 100, "");
                        Log.d(TAG, "onImageAvailable: rotate image height" + rotateImage.rows() + " width " + rotateImage.cols() + " resize factor " + feature_resizeFactor);
                        // run face box detection on every third frame
                        if (faceDetectionCountdown % 3 == 0) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    synchronized (AutoCaptureActivity.this) {
                                        if (StaticMembers.isModelLoaded) {
                                            faceRect = liveFeed.n_faceBoxDetection(rotateImage.nativeObj, fld_resizeFactor);
                                        }
                                    }
                                }
                            }).start();
                            faceDetectionCountdown = 0;
                        }

                        faceDetectionCountdown++;
                        runFLD = true;
                        AutoCaptureActivity.this.notify();
                    }

                }
                // Counts frames and, once a second, posts the count to tv_fps on the UI thread and
                // starts a new window.
                if ((System.currentTimeMillis() - startTime) >= 1000) {
                    final int fps = frameRate;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tv_fps.setText("FPS : " + fps);
                        }
                    });
                    frameRate = 0;
                    startTime = System.currentTimeMillis();
                } else {
                    frameRate++;
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (image != null) {
                    image.close();
                }

            }
        }
    };

    /**
     * Waits on the activity monitor for runFLD, copies the rotated frame and the face box under
     * it, then runs the native landmark step outside the lock so the listener can preprocess the
     * next frame meanwhile. The first round without a loaded model only shows a dialog, loads the
     * model and skips that frame. Results go to the feature thread under the landMarkThread
     * monitor with runFeature set.
     */
    private class FacialLandMarkDetection implements Runnable {
        @Override
        public void run() {
            try {
                int[] faceBox = new int[4];
                Mat tempDetected = new Mat();
                do {

                    synchronized (AutoCaptureActivity.this) {
                        try {
                            while (!runFLD && !stopThreads) {
                                AutoCaptureActivity.this.wait();
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        if (runFLD) {
                            rotateImage.copyTo(tempDetected);
                            faceBox = faceRect.clone();
                        }
                    }

                    if (runFLD && !stopThreads) {
                        runFLD = false;
                        try {

                            synchronized (landMarkThread) {
                                if (!StaticMembers.isModelLoaded) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            pd = new ProgressDialog(context);
                                            pd.setMessage("initialization");
                                            pd.setCancelable(false);
                                            pd.show();
                                            DialogUtils.updateProgressDialogColor(context, pd, getResources().getColor(R.color.indigo_blue));
                                        }
                                    });
                                    setupFLD();
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            pd.dismiss();
                                        }
                                    });
                                } else {
                                    liveFeed.n_setFPS(featureFPS);
                                    // A box with faceBox[2] not greater than faceBox[0], such as
                                    // the all-zero starting box, means no face, so only the flag
                                    // in element 150 is set for FeatureProcessing.
                                    if (faceBox[2] - faceBox[0] > 0) {

                                        facialLandMarks = liveFeed.n_facialLandmarkDetection_SingleFace(tempDetected.nativeObj, fld_resizeFactor, false, faceBox);

                                    } else {
                                        facialLandMarks[150] = 1;
                                    }

                                    tempDetected.copyTo(landMarkOutputImage);

                                    runFeature = true;

                                    Log.d(TAG, "FeatureProcessing: landMarkThread" + runFeature + "," + stopThreads);

                                    landMarkThread.notify();
                                }
                            }

                        } catch (Exception e) {
                            Log.d(TAG, "Error at facialLandMarkDetection: " + e.getMessage());
                        }
                    }
                } while (!stopThreads);

                tempDetected.release();
            } catch (Exception e) {
                Log.d(TAG, "Exception arise at running thread");
            }
        }
    }

    /**
     * Waits on the landMarkThread monitor for runFeature, copies the landmarks and frame under it,
     * then outside the lock either runs the native live quality check or uses 2012 when the
     * no-face flag is set, and passes the code to displayFrame. Both loops end once stopThreads is
     * seen after a wake-up.
     */
    public class FeatureProcessing implements Runnable {

        @Override
        public void run() {
            try {
                int[] localRect = new int[151];
                Mat tempDetected = new Mat();
                do {
                    synchronized (landMarkThread) {
                        try {
                            Log.d(TAG, "FeatureProcessing: " + runFeature + "," + stopThreads);
                            while (!runFeature && !stopThreads) {
                                landMarkThread.wait();
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        if (runFeature) {
                            localRect = facialLandMarks.clone();

                            landMarkOutputImage.copyTo(tempDetected);

                        }
                    }

                    if (runFeature && !stopThreads) {
                        runFeature = false;
                        try {
                            int imageFeedback;

                            // index 150 is set to 1 when no face box was found
                            if (localRect[150] != 1) {
                                imageFeedback = liveFeed.n_imageQualityChecking(tempDetected.nativeObj, localRect, IQC_thresholds, 1, checkforMirrorBasedIQC, mirrorAspectRatio);
                            } else {
                                imageFeedback = rejectionCodes[0];
                                Log.d(TAG, "Image quality feedback failed " + imageFeedback);
                            }

                            final int finalImageFeedback = imageFeedback;
                            displayFrame(finalImageFeedback);
                            Log.d(TAG, "Image quality feedback " + imageFeedback);

                        } catch (Exception e) {
                            Log.d(TAG, "Error at FeatureProcessing: " + e.getMessage());
                        }
                    }
                    Log.d(TAG, "FeatureProcessing: end of feature processing");
                } while (!stopThreads);
                tempDetected.release();
            } catch (Exception e) {
                Log.d(TAG, "Exception arise at running thread");
            }
        }

    }


    /**
     * Posting keeps writing and checking the JPEG off the reader callback, as a separate message
     * on the background handler.
     */
    private final ImageReader.OnImageAvailableListener mOnImageAvailableListener2 = new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(ImageReader imageReader) {
            mBackgroundHandler.post(new ImageSaver(imageReader.acquireLatestImage()));
        }
    };

    /**
     * Owns one JPEG Image and always closes it in finally; writes its bytes to mAutoImageFile and
     * then runs showPreview on this thread. A null image, when no frame was ready, does nothing.
     */
    private class ImageSaver implements Runnable {
        private final Image mImage;

        private ImageSaver(Image image) {
            mImage = image;
        }

        @Override
        public void run() {
            if (mImage == null) {
                return;
            }
            try {

                if (mImage.getFormat() == ImageFormat.JPEG) {
                    byte[] bytes = ImageUtils.imageToByteArray(mImage);
                    FileManager.writeFrame(mAutoImageFile.getAbsolutePath(), bytes);
                    showPreview(mAutoImageFile.getAbsolutePath());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mImage.close();
            }
        }
    }

    /**
     * Loops while isDisplayRunning, posting a runnable to the UI thread on every pass that shows
     * bmp in previewFrameImageView when bmp is not null.
     */
    private class DisplayThread implements Runnable {

        @Override
        public void run() {
            do {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (bmp != null) {
                            previewFrameImageView.setImageBitmap(bmp);
                        }
                    }
                });
            } while (isDisplayRunning);


        }
    }

}
