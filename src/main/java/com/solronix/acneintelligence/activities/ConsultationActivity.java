/*
 * Runs a selfie-based skin consultation: it settles camera and location permissions, optionally
 * asks the device to turn on location, then moves the user through permission, camera, preview and
 * analysis-progress screens by swapping fragments into one container. The visible screen is
 * tracked in activeFragment, indexed by the Screens enum, and updateGUI rebuilds the surrounding
 * buttons, instructions and three-step progress bar from it. A captured image is uploaded through
 * BTBPCamera, and three callback objects then carry the flow from upload to status polling to
 * result retrieval. The analysis callbacks drop events whose request code no longer matches the
 * shared StaticValues.analysisRequestCode. Most shared state, such as the login response, session
 * id and first-time and ordered-items flags, lives in static StaticValues fields.
 */
package com.solronix.acneintelligence.activities;

import Models.AnalysisFailure;
import Models.AnalysisRequest;
import Models.AnalysisResult;
import Models.BTBPCaptureResult;
import Models.LoginRequest;
import Models.LoginResponse;
import Models.Question;
import Models.ServiceResponse;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.util.Log;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import torveren.CommonClasses.AnalyticsUtils;
import torveren.CommonClasses.BitmapUtils;
import torveren.CommonClasses.DeviceUtils;
import torveren.CommonClasses.DialogUtils;
import torveren.CommonClasses.GPSTracker;
import torveren.CommonClasses.ScreenCodes;
import torveren.CommonClasses.ServiceManager;
import torveren.CommonClasses.SharedPreferenceUtils;
import torveren.CommonClasses.StaticValues;
import torveren.CommonClasses.Utils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solronix.acneintelligence.AcneIntelligenceApplication;
import com.solronix.acneintelligence.AppUtils.AppConfig;
import com.solronix.acneintelligence.AppUtils.FacebookAnalytics;
import com.solronix.acneintelligence.AppUtils.UnAutherizedHandler;
import com.solronix.acneintelligence.R;
import com.solronix.acneintelligence.fragmentInterfaces.ConsultationFragmentsChangeListener;
import com.solronix.acneintelligence.fragments.AnalysisProgressFragment;
import com.solronix.acneintelligence.fragments.PermissionDeniedFragment;
import com.solronix.acneintelligence.fragments.PermissionsFragment;
import com.solronix.acneintelligence.fragments.PreviewFragment;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.elrilin.torveren.CustomViews.CustomTypefaceSpan;
import org.elrilin.torveren.camera.AutoCaptureFragment;
import org.elrilin.torveren.camera.BTBPCamera;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the host for the consultation fragments through ConsultationFragmentsChangeListener and
 * handles every button click in one onClick switch keyed on view id.
 */
public class ConsultationActivity extends AppCompatActivity implements ConsultationFragmentsChangeListener,View.OnClickListener {
    /**
     * Passed to startResolutionForResult in settingsrequest; onActivityResult reacts only to this
     * code, continuing with location on RESULT_OK or without it on RESULT_CANCELED.
     */
    public static final int REQUEST_CHECK_SETTINGS = 200;
    private static final String TAG = ConsultationActivity.class.getSimpleName();
    private static final String ANALYSIS = " ANALYSIS TIMING ";
    /**
     * Used by both permission request calls; onRequestPermissionsResult ignores results that carry
     * any other code.
     */
    private static final int REQUEST_PERMISSION_RESULT = 100;
    /**
     * Local code fed to doNecessaryAction when the camera fragment can't be fetched; it shares a
     * switch with the BTBPCamera error constants, so it must differ from all of them or the switch
     * won't compile.
     */
    private static final int FRAGMENT_NOT_FOUND = 300;
    /**
     * Static, so every instance sees it; onPause sets it and onResume uses it once to refresh the
     * permissions fragment, then clears it.
     */
    private static boolean inBackground = false;
    public BitmapUtils bitmapUtils = new BitmapUtils();
    public ViewGroup instructionBtnLayout;
    public ViewGroup cameraBtnLayoutContainer;
    /**
     * Set when the status listener reports completion and cleared when results arrive;
     * onQuestionsAnswered reads it to decide whether results can be fetched at once.
     */
    public static boolean isAnalysisCompleted = false;
    /**
     * Screens value of the fragment most recently committed by setFragment, -1 before the first
     * commit; updateGUI uses it as an index into Screens.values(), and the analysis callbacks
     * compare it with AnalysisProgress to ignore events that arrive on other screens.
     */
    private int activeFragment = -1;
    private long endTimeAnaysis;
    private Context context;
    private BroadcastReceiver broadcastReceiver;
    private BroadcastReceiver localeChangeReceiver;
    private ViewGroup appBarLayout;
    /**
     * Starts as the creation time and is replaced on each upload in onUploadClicked, which copies
     * it into StaticValues.analysisRequestCode; callbacks compare the two, so responses to an
     * earlier upload no longer match and are skipped.
     */
    private long analysisRequestCode = System.currentTimeMillis();
    private RelativeLayout instructionsLayout;
    private RelativeLayout cameraBtnLayout;
    private ImageView acceptLayoutLL;
    private ImageView retakeLayoutLL;
    private TextView looksGoodText;
    private ViewGroup hideInstructionBtn;
    private ImageView analysisImg;
    private ImageView selfieImg;
    private ImageView resultsImg;
    private TextView selfieTextView;
    private TextView analysisTextView;
    private TextView resultsTextView;
    private View resultsPendingView;
    private View analysisPendingView;
    private ImageButton serverRejectionBtn;
    private ImageButton flipCamera;

    private long startTimeAnaysis;
    /**
     * Debounce flag for onClick; set on the first accepted click and cleared by a handler 400 ms
     * later.
     */
    boolean isClickInProgress = false;
    /**
     * Image id from onAnalysisStarted; the status retry dialog, onQuestionsAnswered and the
     * results retry dialog all reuse it.
     */
    private int analysisImageId;
    private ImageView closeInstImgView;
    /**
     * Last successful capture, set in the camera onSuccess callback and cleared by
     * onRetakeClicked; onUploadClicked reads its file and showIQCFailed borrows its path when a
     * failure has none.
     */
    private BTBPCaptureResult captureResult = null;
    /**
     * Chooses which stored result deleteImagePath looks at; true only between a camera onSuccess
     * and the next failure or retake.
     */
    private boolean isCaptureSuccess = false;
    /**
     * Last quality or analysis failure, stored by showIQCFailed so that a retake can delete its
     * image file.
     */
    private AnalysisFailure analysisFailureResult = null;
    private ImageView cameraClick;
    private TextView iqcMsg;
    private Button gotItButton;
    private LinearLayout consultLaterLayout;
    private ImageView backBtn;
    private boolean isInstructionTobeDisplayed;
    private final int cameraFacing = 0;
    private ImageView showInstructionsIcon;

    /**
     * Parses the login service JSON into a LoginResponse through Gson and a TypeToken, then fills
     * StaticValues: the login response, first name, first-time flag, decoded history bitmaps and
     * the ordered-items flag.
     */
    public static void StoreLoginInfoInPrefs(ServiceResponse response) {
        Type type = new TypeToken<LoginResponse>() {
        }.getType();
        StaticValues.loginResponse = new Gson().fromJson(response.response, type);
        StaticValues.firstName = StaticValues.loginResponse.getFirstName();
        // A user counts as first-time when the consultation history is null or empty; one or more
        // entries make isFirstTimeUser false.
        if (StaticValues.loginResponse.getConsultationHistory() == null || StaticValues.loginResponse.getConsultationHistory().size() <= 0) {
            StaticValues.isFirstTimeUser = true;
        } else {
            StaticValues.isFirstTimeUser = false;
        }


        // Each history entry carries a base64 image that is decoded and shrunk here, so later
        // screens can show a ready bitmap.
        if (StaticValues.loginResponse.getConsultationHistory() != null) {
            for (AnalysisResult analysisResult : StaticValues.loginResponse.getConsultationHistory()) {
                byte[] imageBytes = Base64.decode(analysisResult.getAcne().getBaseImage(), Base64.DEFAULT);
                // Targets 60% of screen width by 36% of screen height; on a 1080 by 1920 screen
                // that is 648 by 691 after the casts truncate 691.2.
                analysisResult.setResultBitmap(BitmapUtils.getResizedBitmapFromBytes(imageBytes, (int) (StaticValues.screenWidth * 0.6), (int) (StaticValues.screenHeight * 0.36)));
            }
        }

        // isOrderedItems becomes true only when a current routine exists and both its morning and
        // evening product lists are non-null; it later decides whether the back arrow is shown and
        // whether back presses do anything.
        if (StaticValues.loginResponse.getCurrentRoutine() != null && StaticValues.loginResponse.getCurrentRoutine().getEveningProducts() != null && StaticValues.loginResponse.getCurrentRoutine().getMorningProducts() != null) {
            StaticValues.isOrderedItems = true;
        } else {
            StaticValues.isOrderedItems = false;
        }


    }

    /**
     * Decides the first step of the flow. With both location permissions, settingsrequest checks
     * device location settings. Without camera permission (and without full location), init runs.
     * Otherwise the camera is granted but location is not: the system dialog is requested only on
     * API 23+ when shouldShowRequestPermissionRationale is true for either location permission,
     * and every other path runs init directly. Below API 23 hasPermission always returns true, so
     * those devices always go to settingsrequest.
     */
    private void askPerms() {
        if ((hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION) && hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) || !hasPermission(Manifest.permission.CAMERA)) {

            if ((hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION) && hasPermission(Manifest.permission.ACCESS_FINE_LOCATION))) {
                settingsrequest();
            } else {
                init();
            }

        } else {
            if (StaticValues.shouldAskLocationPerm) {
                if (PermissionChecker.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION) || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_PERMISSION_RESULT);
                        } else {
                            settingsrequest();
                        }

                    } else {
                        init();
                    }
                } else {
                    init();
                }
            } else {
                init();
            }
        }
    }

    /**
     * True from API 23 upward, the first level above LOLLIPOP_MR1 with runtime permission grants.
     */
    private boolean hasRuntimePermissions() {
        return (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1);
    }

    /**
     * Builds the fragment for a screen, attaches its arguments and hands it to setFragment, while
     * recording the new screen code and two analytics hits.
     */
    private void changeFragment(Screens screens, Bundle bundle, boolean forceReload) {
        // Re-requesting the visible screen is a no-op unless forceReload is set; for example
        // changeFragment(AutoCapture, null, false) while the camera is showing does nothing, which
        // is why doNecessaryAction forces a reload to rebuild a failed camera.
        if (activeFragment != screens.getValue() || forceReload) {
            Fragment fragment = null;
            int newScreenCode = -1;
            // The integer cases must match the Screens values; a screen whose value has no case
            // leaves fragment null, so only the screen code and analytics are updated.
            switch (screens.getValue()) {
                case 0:
                    fragment = PermissionsFragment.newInstance();
                    newScreenCode = ScreenCodes.permissions;
                    break;
                case 1:
                    fragment = PermissionDeniedFragment.newInstance();
                    newScreenCode = ScreenCodes.deniedPermission;
                    break;
                case 2:
                    fragment = AutoCaptureFragment.newInstance();
                    newScreenCode = ScreenCodes.camera;
                    if (bundle == null) {
                        bundle = new Bundle();
                    }

                    // The camera fragment is told a dialog is up only for a first-time user who
                    // has not seen the instructions; updateGUI sets isSeenInstructions right
                    // after, so this happens at most once per process.
                    bundle.putBoolean("isDialogShown", StaticValues.isFirstTimeUser && !StaticValues.isSeenInstructions);

                    ((AutoCaptureFragment) fragment).openCameraCallBack = openCameraCallBacks;
                    break;
                case 3:
                    fragment = PreviewFragment.newInstance();
                    newScreenCode = ScreenCodes.preview;
                    break;
                case 4:
                    fragment = AnalysisProgressFragment.newInstance();
                    newScreenCode = ScreenCodes.loading;
                    break;
            }
            StaticValues.currentScreenCode = newScreenCode;
            // Logs the code of the screen being left and then a hit for the new one;
            // currentScreenCode is updated first so the hit carries the new code.
            AnalyticsUtils.addAnalytic(context, AnalyticsUtils.previousScreenCode, "");
            AnalyticsUtils.addHitAnalytic(context, StaticValues.currentScreenCode, "");
            if (fragment != null) {
                if (bundle != null)
                    fragment.setArguments(bundle);
                setFragment(fragment, screens);
            }
        }
    }

    /**
     * Requests the given permissions only on API 23 and later; below that the call does nothing
     * and nothing calls back.
     */
    private void checkPermissionByName(final String[] permissions) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            requestPermissions(permissions, REQUEST_PERMISSION_RESULT);
        }
    }

    /**
     * Fallback used whenever location can't be obtained or is declined; the flow continues exactly
     * as with location, just without stored coordinates.
     */
    private void continueWithoutLoc() {
        Log.d(TAG, "continueWithoutLoc: ");
        init();
    }

    /**
     * Turns the consult-later phrase into a tappable, colored, bold link in both the instructions
     * view and the camera view, and bolds a key phrase in each of the three instruction lines.
     */
    private void createClickableSpan() {
        TextView instructionsNeeded = (TextView) findViewById(R.id.consult_later_text_in_instructions);
        String textToBeCliked = instructionsNeeded.getText().toString().trim();
        String consultLaterSpanText = context.getResources().getString(R.string.consult_later_spannable);

        // The phrase must occur in the view's text; indexOf returns -1 otherwise and setSpan
        // rejects a negative start. For text "Need help? Consult later" and phrase "Consult later"
        // the span covers 11 to 24.
        int consultLaterStartIndex = textToBeCliked.indexOf(consultLaterSpanText);
        int consultLaterEndIndex = textToBeCliked.indexOf(consultLaterSpanText) + consultLaterSpanText.length() - 0;
        SpannableString consultLaterSpannedString = new SpannableString(textToBeCliked);
        // Tapping the span leaves the activity through onConsultLaterClicked; updateDrawState
        // keeps the link color from super but removes the underline.
        ClickableSpan consultLaterClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                onConsultLaterClicked();
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };
        Typeface custom_font = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Bold.ttf");

        consultLaterSpannedString.setSpan(consultLaterClickableSpan, consultLaterStartIndex, consultLaterEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        consultLaterSpannedString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.indigo_blue)), consultLaterStartIndex, consultLaterEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        consultLaterSpannedString.setSpan(new CustomTypefaceSpan("", custom_font), consultLaterStartIndex, consultLaterEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Without LinkMovementMethod the TextView doesn't pass taps to the ClickableSpan.
        instructionsNeeded.setMovementMethod(LinkMovementMethod.getInstance());
        instructionsNeeded.setText(consultLaterSpannedString);

        TextView consultLaterText = (TextView) findViewById(R.id.consult_later_text_in_camera);
        // Built from the instructions text, not from the camera view's own text, so both views end
        // up showing the same string and the indices computed above stay valid.
        SpannableString consultLaterSpannedString2 = new SpannableString(textToBeCliked);
        ClickableSpan consultLaterClickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                onConsultLaterClicked();
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };
        consultLaterSpannedString2.setSpan(consultLaterClickableSpan2, consultLaterStartIndex, consultLaterEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        consultLaterSpannedString2.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.indigo_blue)), consultLaterStartIndex, consultLaterEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        consultLaterSpannedString2.setSpan(new CustomTypefaceSpan("", custom_font), consultLaterStartIndex, consultLaterEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        consultLaterText.setMovementMethod(LinkMovementMethod.getInstance());
        consultLaterText.setText(consultLaterSpannedString2);

        // Each instruction line gets its own resource phrase bolded by highlightInstructionSpan,
        // with the same rule that the phrase must appear in the line.
        TextView instructionTextOne = (TextView) findViewById(R.id.inst_one);
        String textToBeSpanned = instructionTextOne.getText().toString().trim();
        String spanPointOne = context.getResources().getString(R.string.new_inst_1_spannable);
        highlightInstructionSpan(instructionTextOne, textToBeSpanned, spanPointOne);

        TextView instructionTextTwo = (TextView) findViewById(R.id.inst_two);
        textToBeSpanned = instructionTextTwo.getText().toString().trim();
        spanPointOne = context.getResources().getString(R.string.new_inst_2_spannable);
        highlightInstructionSpan(instructionTextTwo, textToBeSpanned, spanPointOne);

        TextView instructionTextThree = (TextView) findViewById(R.id.inst_three);
        textToBeSpanned = instructionTextThree.getText().toString().trim();
        spanPointOne = context.getResources().getString(R.string.new_inst_3_spannable);
        highlightInstructionSpan(instructionTextThree, textToBeSpanned, spanPointOne);


    }

    private void deleteImagePath() {
        if (isCaptureSuccess) {
            // the file of a successful capture is left in place
            if (captureResult != null && captureResult.getImagePath() != null && captureResult.getImagePath().length() > 0)
                captureResult.getImagePath();
        } else {
            // After a failed check, the rejected image file is removed; null or empty paths are
            // skipped.
            if (analysisFailureResult != null && analysisFailureResult.getImagePath() != null && analysisFailureResult.getImagePath().length() > 0)
                Utils.deleteFile(analysisFailureResult.getImagePath());
        }
    }

    /**
     * Clears the folder used for stored images under the app's private files directory: the folder
     * is named by StaticValues.imageDirectoryPath when that is non-empty, else by the app name
     * string.
     */
    private void deleteRejectedImagesDirectory() {
        String folderName = getString(R.string.app_name);
        if (!StaticValues.imageDirectoryPath.equalsIgnoreCase("") && StaticValues.imageDirectoryPath.length() != 0) {
            folderName = StaticValues.imageDirectoryPath;
        }
        String rootPath = String.valueOf(getFilesDir());
        // Utils.deleteDir is tried first; if the folder still exists afterwards, deleteRecursive
        // removes whatever is left.
        Utils.deleteDir(rootPath + File.separator + folderName + File.separator);
        File file = new File(getFilesDir(), folderName + File.separator);
        if (file.exists()) {
            deleteRecursive(file);
        }
    }

    /**
     * Maps camera and local error codes to a recovery screen. Missing camera permission forces the
     * denied-permission screen; unknown and image-display errors force a fresh camera fragment.
     * Fragment-not-found and missing image data request the camera without forcing, so they do
     * nothing if the camera is already showing. Any other code is ignored.
     */
    private void doNecessaryAction(int errorCode) {
        switch (errorCode) {
            case BTBPCamera.CAMERA_PERMISSION_NOT_GRANTED:
                Log.d(TAG, "doNecessaryAction: Camera Permissions not granted show permissions screen and if accepts again launch fragment from the view flipper");
                changeFragment(Screens.DeniedPermission, null, true);
                break;
            case BTBPCamera.UN_KNOWN_ERROR:
                Log.d(TAG, "doNecessaryAction: UnKnown error");
                changeFragment(Screens.AutoCapture, null, true);
                break;

            case BTBPCamera.OpenCameraCallBacks.ERROR_IMAGE_DISPLAY:
                Log.d(TAG, "doNecessaryAction: Error at displaying image show unknow error and again launch fragment");
                changeFragment(Screens.AutoCapture, null, true);
                break;
            case FRAGMENT_NOT_FOUND:
                changeFragment(Screens.AutoCapture, null, false);
                Log.d(TAG, "doNecessaryAction: for camera click referance is not found");
                break;

            case BTBPCamera.ERROR_IMAGE_DATA_NOT_FOUND:
                changeFragment(Screens.AutoCapture, null, false);
                Log.d(TAG, "doNecessaryAction: Image data not found from the bundles");
                break;
            default:
                break;
        }
    }

    /**
     * Closes the activity three seconds later with the slide transition, through a Handler on the
     * calling thread's looper.
     */
    private void finishAct() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        }, 3000);
    }

    /**
     * Sends the results request for an analysed image, passing the login response's questions or
     * an empty list when no login response is held. An image id of 0 logs an analytics hit and
     * calls onUnAutherizedError before the request is sent. The outcome arrives on
     * analysisResultsCallback.
     */
    private void getAnalysisResults(int imageId) {
        Log.d(TAG, "getAnalysisResults: caled image id : 0" + imageId);
        List<Question> mQuestions = new ArrayList<>();
        if (StaticValues.loginResponse != null) {
            mQuestions = StaticValues.loginResponse.getQuestions();
        }
        UnAutherizedHandler.checkSession(1014, context);
        if (imageId == 0) {
            AnalyticsUtils.addHitAnalytic(context, 1014, "image id got 0 when calling results");
            UnAutherizedHandler.onUnAutherizedError(context);

        }
        BTBPCamera.getAnalysisResults(context, analysisResultsCallback, imageId, mQuestions);
    }

    /**
     * Records the start time and starts the status listener for this image; progress, completion,
     * failure and errors come back through analysisStatusListener. The retry dialog in that
     * listener calls this again with the same image id.
     */
    private void getAnalysisStatus(int imageId) {
        startTimeAnaysis = System.currentTimeMillis();
        Log.d(TAG, "getAnalysisStatus: startTimeAnalysis" + startTimeAnaysis);
        UnAutherizedHandler.checkSession(1014, context);
        BTBPCamera.startAnalysisStatusListener(context, imageId, analysisStatusListener);
    }

    /**
     * Below API 23 every permission counts as granted; from 23 on the actual grant state is
     * checked.
     */
    private boolean hasPermission(final String perm) {
        return (!hasRuntimePermissions() || (PermissionChecker.checkSelfPermission(context, perm) == PackageManager.PERMISSION_GRANTED));
    }

    /**
     * Users without ordered items get no back arrow; onBackPressed matches this by doing nothing
     * for them.
     */
    private void hideBackArrowForFirstTimeUser() {
        if (!StaticValues.isOrderedItems) {
            backBtn.setVisibility(View.GONE);
            Log.d(TAG, "hideBackArrowForFirstTimeUser: hidden checkperm");
        } else {
            backBtn.setVisibility(View.VISIBLE);
            Log.d(TAG, "hideBackArrowForFirstTimeUser: shown checkperm");
        }
    }

    /**
     * Bolds spanPointOne inside textToBeSpanned and sets the result on the view; the phrase must
     * be present, or indexOf gives -1 and setSpan fails. The typeface is loaded from assets on
     * every call.
     */
    private void highlightInstructionSpan(TextView instructionTextOne, String textToBeSpanned, String spanPointOne) {
        int indexOfSpanOne = textToBeSpanned.indexOf(spanPointOne);
        int indexOfSpanOneEnding = textToBeSpanned.indexOf(spanPointOne) + spanPointOne.length() - 0;
        SpannableString stringSpanningOne = new SpannableString(textToBeSpanned);

        Typeface custom_font_bold = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Bold.ttf");
        stringSpanningOne.setSpan(new CustomTypefaceSpan("", custom_font_bold), indexOfSpanOne, indexOfSpanOneEnding, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        instructionTextOne.setText(stringSpanningOne);
    }

    /**
     * Starts the visible flow: shows the permissions screen, clears previously stored images,
     * installs the crash logger and creates the push receiver. It can run more than once, from
     * askPerms, the location callbacks or permission results, and each call wraps the current
     * default handler again.
     */
    private void init() {
        changeFragment(Screens.Permissions, null, false);
        deleteRejectedImagesDirectory();

        // This handler logs and then passes the throwable on to the earlier default handler, if any.
        final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                handleUncaughtException(thread, ex);
                if (previousHandler != null) {
                    previousHandler.uncaughtException(thread, ex);
                }
            }
        });
        // This only builds the receiver; onResume registers it and onPause unregisters it.
        setupPushReceiver();
    }

    /**
     * Binds every view, wires click listeners and puts the screen into its starting state with
     * camera controls, instructions and the instructions icon hidden. It must run before askPerms,
     * because init leads to updateGUI, which touches these views.
     */
    private void initiate() {
        appBarLayout = (ViewGroup) findViewById(R.id.app_bar_layout);
        instructionsLayout = (RelativeLayout) findViewById(R.id.instructions_layout);
        cameraBtnLayout = (RelativeLayout) findViewById(R.id.camera_btn_layout);
        cameraBtnLayoutContainer = (ViewGroup) findViewById(R.id.cam_layout_container);
        instructionBtnLayout = (ViewGroup) findViewById(R.id.instruction_button_layout);
        cameraClick = (ImageView) findViewById(R.id.camera_click);
        consultLaterLayout = (LinearLayout) findViewById(R.id.consult_later_container);
        gotItButton = (Button) findViewById(R.id.got_it_btn);

        // Shared by the close icon, the got-it button and the hide-instructions button: it swaps
        // the instructions for the camera controls, tells the camera fragment no dialog is up and
        // resets the progress bar to the selfie step.
        View.OnClickListener instructionsHideListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                instructionsLayout.setVisibility(View.GONE);
                cameraBtnLayout.setVisibility(View.VISIBLE);
                if (AppConfig.isIQCDisplayed) {
                    iqcMsg.setVisibility(View.VISIBLE);
                }
                cameraBtnLayoutContainer.setBackgroundColor(context.getResources().getColor(R.color.fifty_black));
                setAutoCaptureFragmentFlags(false);
                updateProgressLayout(0);
            }
        };
        closeInstImgView = (ImageView) findViewById(R.id.close_img);
        closeInstImgView.setOnClickListener(instructionsHideListener);
        gotItButton.setOnClickListener(instructionsHideListener);
        hideInstructionBtn = (ViewGroup) findViewById(R.id.hide_instruction_button);
        hideInstructionBtn.setOnClickListener(instructionsHideListener);

        backBtn = (ImageView) findViewById(R.id.back_icon_btn);
        backBtn.setOnClickListener(this);

        iqcMsg = (TextView) findViewById(R.id.iqc_text);

        if (!AppConfig.isIQCDisplayed) {
            iqcMsg.setVisibility(View.GONE);
        }

        showInstructionsIcon = (ImageView) findViewById(R.id.settings_icon);
        showInstructionsIcon.setOnClickListener(this);
        acceptLayoutLL = (ImageView) findViewById(R.id.accept_layout_ll);
        retakeLayoutLL = (ImageView) findViewById(R.id.retake_layout_ll);
        looksGoodText = (TextView) findViewById(R.id.looks_good_txt);
        // Accept, retake and the looks-good text start hidden; the camera success and failure
        // callbacks reveal them.
        acceptLayoutLL.setVisibility(View.GONE);
        retakeLayoutLL.setVisibility(View.GONE);
        looksGoodText.setVisibility(View.GONE);
        retakeLayoutLL.setOnClickListener(this);
        acceptLayoutLL.setOnClickListener(this);
        cameraClick.setOnClickListener(this);

        flipCamera = (ImageButton) findViewById(R.id.toggle_camera_control);
        flipCamera.setOnClickListener(this);

        selfieTextView = (TextView) findViewById(R.id.selfie_txt);
        analysisTextView = (TextView) findViewById(R.id.analysis_txt);
        resultsTextView = (TextView) findViewById(R.id.results_txt);
        selfieImg = (ImageView) findViewById(R.id.selfie_img);
        analysisImg = (ImageView) findViewById(R.id.analysis_img);
        resultsImg = (ImageView) findViewById(R.id.results_img);
        analysisPendingView = findViewById(R.id.analysis_pending_view);
        resultsPendingView = findViewById(R.id.results_pending_view);

        serverRejectionBtn = (ImageButton) findViewById(R.id.server_rejection_btn);
        // Returns to the camera screen; since changeScreen doesn't force a reload, a tap while the
        // camera is already showing does nothing.
        serverRejectionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeScreen(Screens.AutoCapture);
            }
        });

        Utils.setupScreenDimension(context);
        hideBackArrowForFirstTimeUser();
        // Camera controls stay hidden until updateGUI shows the camera screen.
        cameraBtnLayoutContainer.setVisibility(View.GONE);
        cameraBtnLayout.setVisibility(View.GONE);

        instructionsLayout.setVisibility(View.GONE);

        showInstructionsIcon.setVisibility(View.INVISIBLE);
    }

    /**
     * Moves an accepted capture to the analysis progress screen with the capture result in the
     * bundle; if the image file is gone from disk, it falls back to a retake.
     */
    private void onAcceptClicked() {


        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                iqcMsg.setVisibility(View.GONE);
            }
        });
        boolean isImageExists = false;
        if (captureResult != null && captureResult.getImagePath() != null) {
            isImageExists = new File(captureResult.getImagePath()).exists();
        }
        // The path must be non-null, non-empty and point to an existing file; any missing piece
        // sends the user back to the camera.
        if (isImageExists && captureResult != null && captureResult.getImagePath() != null && captureResult.getImagePath().length() > 0) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("captureResult", captureResult);
            bundle.putBoolean("isSuccess", true);
            changeFragment(Screens.AnalysisProgress, bundle, false);
        } else {
            onRetakeClicked();
        }
    }

    /**
     * RESULT_FIRST_USER lets the caller tell consult-later apart from finished results (RESULT_OK)
     * and back (RESULT_CANCELED).
     */
    private void onConsultLaterClicked() {

        setResult(Activity.RESULT_FIRST_USER, new Intent());
        finish();
        System.gc();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Reached through onConsultationCompleted; RESULT_OK signals the caller that the consultation
     * produced results.
     */
    private void onResultsFetched() {
        setResult(Activity.RESULT_OK, new Intent());
        finish();
        System.gc();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Sends the user back to the camera and clears the last capture or failure. deleteImagePath
     * must run before captureResult and analysisFailureResult are nulled, because it reads them to
     * find the file to delete.
     */
    private void onRetakeClicked() {
        changeFragment(Screens.AutoCapture, null, false);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                retakeLayoutLL.setVisibility(View.GONE);
                acceptLayoutLL.setVisibility(View.GONE);
                looksGoodText.setVisibility(View.GONE);
                cameraClick.setVisibility(View.VISIBLE);
            }
        });
        deleteImagePath();
        captureResult = null;
        analysisFailureResult = null;
        isCaptureSuccess = false;
        // Restores the live-quality background that updateGuiOnIQCFailed swaps for the rejected
        // one.
        iqcMsg.setBackground(context.getResources().getDrawable(R.drawable.iqc_text_bg_live));
        if (AppConfig.isIQCDisplayed) {
            iqcMsg.setVisibility(View.VISIBLE);
        } else {
            iqcMsg.setVisibility(View.GONE);
        }

        updateProgressLayout(0);
    }

    /**
     * Passes the dialog flag to the camera fragment only while the camera screen is active. The
     * instanceof check matters because a replace is committed asynchronously, so the container can
     * still hold the previous fragment right after changeFragment.
     */
    private void setAutoCaptureFragmentFlags(boolean isDialogShown) {
        if (activeFragment == Screens.AutoCapture.getValue()) {
            try {
                Log.d(TAG, "onClick: clicked camera");
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container_frameLayout);
                if (fragment != null && fragment instanceof AutoCaptureFragment) {
                    ((AutoCaptureFragment) fragment).isDialogShown = isDialogShown;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Replaces the container's fragment, then records its screen and refreshes the surrounding
     * views. commitAllowingStateLoss lets the switch happen from callbacks even after state has
     * been saved, at the cost of losing it on restore. If the transaction throws, activeFragment
     * keeps its old value.
     */
    private void setFragment(Fragment fragment, Screens screens) {
        if (fragment != null) {
            try {
                getSupportFragmentManager().beginTransaction().replace(R
                        .id.fragment_container_frameLayout, fragment)
                        .commitAllowingStateLoss();
                activeFragment = screens.getValue();
                updateGUI();
                System.gc();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * API 21 and below go through ImageViewCompat; newer levels set the tint list on the view
     * directly.
     */
    private void setImageTintForImage(ImageView imgSrc, int colorValue) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {

            ImageViewCompat.setImageTintList(imgSrc, ColorStateList.valueOf(context.getResources()
                    .getColor(colorValue)));
        } else {
            imgSrc.setImageTintList(ColorStateList.valueOf(context.getResources()
                    .getColor(colorValue)));
        }
    }

    /**
     * Shows a rejected capture on the preview screen with the failure, camera facing and isSuccess
     * false in the bundle. It logs the rejection code, stores the failure for a later retake and
     * updates the buttons on the UI thread.
     */
    private void showIQCFailed(final AnalysisFailure failure, int facing) {
        AnalyticsUtils.addAnalytic(context, AnalyticsUtils.previousScreenCode, "" + failure.getRejectionCode());
        Bundle bundle = new Bundle();
        // A failure path that is null, empty or three characters or fewer, such as "a.j", is
        // replaced by the last capture's path when that one is longer than three characters.
        if (failure.getImagePath() == null || failure.getImagePath().equalsIgnoreCase("") || failure.getImagePath().length() <= 3) {
            if (captureResult != null && captureResult.getImagePath() != null && !captureResult.getImagePath().equalsIgnoreCase("") && captureResult.getImagePath().length() > 3) {
                failure.setImagePath(captureResult.getImagePath());
            }
        }
        bundle.putSerializable("captureFailure", failure);
        bundle.putInt("cameraFacing", facing);
        bundle.putBoolean("isSuccess", false);
        changeFragment(Screens.Preview, bundle, false);
        analysisFailureResult = failure;
        isCaptureSuccess = false;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateGuiOnIQCFailed(failure.getResponseContent());
            }
        });
    }

    /**
     * Offers a retry dialog for a failed upload; the retry resends the same request object.
     */
    private void showUploadFailed(final AnalysisRequest request, int errorCode, String errorMessage) {
        System.out.println("came to showupload failed method" + errorCode);
        // An empty server message is replaced by the upload-failed string plus the text
        // Utils.getMessage gives for the error code.
        if (errorMessage.equalsIgnoreCase("") || errorMessage.length() <= 0) {
            String message = Utils.getMessage(context, errorCode);
            errorMessage = context.getResources().getString(R.string.image_upload_failed) + " " + message;
        }
        DialogInterface.OnClickListener positiveButtonListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                uploadImage(request);
            }
        };
        DialogUtils.showAlert(context, errorMessage, context.getResources().getString(R.string.try_again), positiveButtonListener);
    }

    /**
     * With no location in StaticValues, reads coordinates from GPSTracker and stores them as
     * strings under the "latitude" and "longitude" preferences, which onUploadClicked reads back
     * with "0.0" as default. init runs after storing them or straight away when a location is
     * already held.
     */
    private void startLocationUpdates() {
        if (StaticValues.location == null) {
            GPSTracker gps = new GPSTracker(this);
            if (gps.getIsGPSTrackingEnabled()) {
                String stringLatitude = String.valueOf(gps.latitude);
                String stringLongitude = String.valueOf(gps.longitude);

                SharedPreferenceUtils.setSharedPreferenceValue(context, "latitude", stringLatitude);
                SharedPreferenceUtils.setSharedPreferenceValue(context, "longitude", stringLongitude);
                Log.d(TAG, "stringLatitude :" + stringLatitude);
                Log.d(TAG, "stringLongitude :" + stringLongitude);
                init();
            }
        } else {
            init();
        }
    }

    /**
     * Rebuilds the surrounding chrome for the active screen on the UI thread. It indexes
     * Screens.values() with activeFragment, so it relies on each Screens value equalling its
     * position in the enum.
     */
    private void updateGUI() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Screens activeScreen = Screens.values()[activeFragment];
                // The two permission screens get a transparent app bar; the others get the
                // gradient drawable.
                if (activeScreen == Screens.Permissions || activeScreen == Screens.DeniedPermission) {
                    appBarLayout.setBackgroundColor(context.getResources().getColor(R.color.transparent));
                    appBarLayout.setBackground(null);
                } else {
                    appBarLayout.setBackground(context.getResources().getDrawable(R.drawable.app_analiss_indigo_gradient));
                }
                switch (activeScreen) {
                    case AutoCapture:
                        serverRejectionBtn.setVisibility(View.GONE);
                        showInstructionsIcon.setVisibility(View.VISIBLE);
                        instructionsLayout.setVisibility(View.VISIBLE);

                        // First-time users see the instructions overlay on their first visit to
                        // the camera, with camera controls hidden and the fragment told a dialog
                        // is up; isSeenInstructions is set here, so later visits go straight to
                        // the camera controls.
                        if (StaticValues.isFirstTimeUser && !StaticValues.isSeenInstructions) {
                            setAutoCaptureFragmentFlags(true);
                            cameraBtnLayout.setVisibility(View.GONE);
                            iqcMsg.setVisibility(View.GONE);
                            instructionsLayout.setVisibility(View.VISIBLE);
                            StaticValues.isSeenInstructions = true;
                            cameraBtnLayoutContainer.setBackgroundColor(context.getResources().getColor(R.color.transparent));
                        } else {
                            setAutoCaptureFragmentFlags(false);
                            instructionsLayout.setVisibility(View.GONE);
                            cameraBtnLayoutContainer.setBackgroundColor(context.getResources().getColor(R.color.fifty_black));
                            cameraBtnLayout.setVisibility(View.VISIBLE);
                            if (AppConfig.isIQCDisplayed) {
                                iqcMsg.setVisibility(View.VISIBLE);
                            }

                        }

                        // Every arrival on the camera screen re-enables the shutter that the
                        // camera click disabled, and hides accept and retake.
                        cameraBtnLayoutContainer.setVisibility(View.VISIBLE);
                        cameraClick.setVisibility(View.VISIBLE);
                        cameraClick.setEnabled(true);
                        looksGoodText.setVisibility(View.GONE);
                        acceptLayoutLL.setVisibility(View.GONE);
                        retakeLayoutLL.setVisibility(View.GONE);

                        // Only ordered-items users get the back arrow back here; the progress and
                        // preview cases hide it again.
                        if (StaticValues.isOrderedItems) {
                            backBtn.setVisibility(View.VISIBLE);
                            Log.d(TAG, "run: back button visible checkperm");
                        }

                        break;
                    case Permissions:
                        cameraBtnLayoutContainer.setVisibility(View.GONE);
                        cameraBtnLayout.setVisibility(View.GONE);
                        instructionsLayout.setVisibility(View.GONE);
                        showInstructionsIcon.setVisibility(View.INVISIBLE);
                        break;
                    case DeniedPermission:
                        cameraBtnLayoutContainer.setVisibility(View.GONE);
                        cameraBtnLayout.setVisibility(View.GONE);
                        instructionsLayout.setVisibility(View.GONE);
                        showInstructionsIcon.setVisibility(View.INVISIBLE);
                        break;
                    case AnalysisProgress:
                        cameraBtnLayout.setVisibility(View.GONE);
                        instructionsLayout.setVisibility(View.GONE);
                        cameraBtnLayoutContainer.setVisibility(View.GONE);
                        showInstructionsIcon.setVisibility(View.INVISIBLE);

                        if (StaticValues.isOrderedItems) {
                            backBtn.setVisibility(View.GONE);
                            Log.d(TAG, "run: back button gone checkperm");
                        }
                        break;
                    case Preview:
                        showInstructionsIcon.setVisibility(View.INVISIBLE);
                        instructionsLayout.setVisibility(View.GONE);
                        cameraBtnLayout.setVisibility(View.VISIBLE);
                        cameraBtnLayoutContainer.setVisibility(View.VISIBLE);
                        if (StaticValues.isOrderedItems) {
                            backBtn.setVisibility(View.GONE);
                            Log.d(TAG, "run: back button gone checkperm");
                        }
                }
                // The progress screen also hides consult-later and highlights the analysis step.
                if (activeScreen == Screens.AnalysisProgress) {
                    consultLaterLayout.setVisibility(View.GONE);
                    updateProgressLayout(1);
                }

            }
        });
    }

    /**
     * Replaces the shutter with accept and retake and shows the looking-good message on the live
     * background.
     */
    private void updateGUIonIQCSuccess() {
        iqcMsg.setVisibility(View.GONE);
        cameraClick.setVisibility(View.GONE);
        looksGoodText.setVisibility(View.GONE);
        acceptLayoutLL.setVisibility(View.VISIBLE);
        retakeLayoutLL.setVisibility(View.VISIBLE);

        iqcMsg.setText(context.getResources().getText(R.string.looking_good));
        iqcMsg.setVisibility(View.VISIBLE);
        iqcMsg.setBackground(context.getResources().getDrawable(R.drawable.iqc_text_bg_live));
    }

    /**
     * Leaves only retake and consult-later for a rejected image; the rejection text is shown only
     * when AppConfig.isRejectionMessageToBeDisplayed is set. The progress bar moves to the
     * analysis step.
     */
    private void updateGuiOnIQCFailed(String message) {
        cameraClick.setVisibility(View.GONE);
        looksGoodText.setVisibility(View.GONE);
        acceptLayoutLL.setVisibility(View.GONE);
        consultLaterLayout.setVisibility(View.VISIBLE);
        retakeLayoutLL.setVisibility(View.VISIBLE);
        retakeLayoutLL.setEnabled(true);
        if (AppConfig.isRejectionMessageToBeDisplayed) {
            iqcMsg.setVisibility(View.VISIBLE);
            iqcMsg.setBackground(context.getResources().getDrawable(R.drawable.iqc_text_bg_rejected));
            iqcMsg.setText(message);
        }
        updateProgressLayout(1);
    }

    /**
     * Logs the user in again with the given request. A 200 response records the login and rebuilds
     * StaticValues through StoreLoginInfoInPrefs, and a 401 goes to onUnAutherizedError. Other
     * codes have their Message and RetryService fields parsed, and parse errors are only printed.
     */
    private void updateLoginInformation(final LoginRequest request) {
        UnAutherizedHandler.checkSession(1003, context);

        ServiceManager serviceManager = new ServiceManager(new ServiceManager.ServiceCallBacks() {
            @Override
            public void onServiceCallSuccess(ServiceResponse response, int serviceName) {
                if (response.status && response.response != null) {
                    if (response.getStatusCode() == 200) {
                        Utils.userLoggedIn(context, request);
                        StoreLoginInfoInPrefs(response);
                    } else if (response.getStatusCode() == 401) {
                        UnAutherizedHandler.onUnAutherizedError(context);
                    } else {
                        String errorMessage = null;
                        Boolean retryService = false;
                        try {
                            JSONObject jsonObject = new JSONObject(response.response);
                            errorMessage = jsonObject.getString("Message");
                            retryService = jsonObject.getBoolean("RetryService");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    String errorMessage = context.getResources().getString(R.string.please_check_your_internet_connection);
                }

            }
        });
        serviceManager.loginUser(request, ServiceManager.LOGIN_USER);
    }

    /**
     * Highlights one of the three steps: 0 selfie, 1 analysis, 2 results. For state 1, the
     * analysis circle, label and pending view get full alpha and the active drawable, while the
     * selfie and results items drop to 0.5 with the inner drawable. Any other value leaves the
     * views unchanged.
     */
    private void updateProgressLayout(int state) {
        if (state == 0) {
            selfieImg.setAlpha(1.0f);
            selfieImg.setImageDrawable(getResources().getDrawable(R.drawable.active_progresss_circle));
            selfieTextView.setAlpha(1.0f);

            analysisImg.setAlpha(0.5f);
            analysisImg.setImageDrawable(getResources().getDrawable(R.drawable.active_progresss_circle_inner));
            analysisTextView.setAlpha(0.5f);

            resultsImg.setAlpha(0.5f);
            resultsImg.setImageDrawable(getResources().getDrawable(R.drawable.active_progresss_circle_inner));
            resultsTextView.setAlpha(0.5f);

            analysisPendingView.setAlpha(0.5f);
            resultsPendingView.setAlpha(0.5f);

        } else if (state == 1) {
            selfieImg.setAlpha(0.5f);
            selfieImg.setImageDrawable(getResources().getDrawable(R.drawable.active_progresss_circle_inner));
            selfieTextView.setAlpha(0.5f);

            analysisImg.setAlpha(1.0f);
            analysisImg.setImageDrawable(getResources().getDrawable(R.drawable.active_progresss_circle));
            analysisTextView.setAlpha(1.0f);

            resultsImg.setAlpha(0.5f);
            resultsImg.setImageDrawable(getResources().getDrawable(R.drawable.active_progresss_circle_inner));
            resultsTextView.setAlpha(0.5f);

            analysisPendingView.setAlpha(1.0f);
            resultsPendingView.setAlpha(0.5f);
        } else if (state == 2) {
            selfieImg.setAlpha(0.5f);
            selfieImg.setImageDrawable(getResources().getDrawable(R.drawable.active_progresss_circle_inner));
            selfieTextView.setAlpha(0.5f);

            analysisImg.setAlpha(0.5f);
            analysisImg.setImageDrawable(getResources().getDrawable(R.drawable.active_progresss_circle_inner));
            analysisTextView.setAlpha(0.5f);

            resultsImg.setAlpha(1.0f);
            resultsImg.setImageDrawable(getResources().getDrawable(R.drawable.active_progresss_circle));
            resultsTextView.setAlpha(1.0f);

            analysisPendingView.setAlpha(0.5f);
            resultsPendingView.setAlpha(1.0f);
        }
    }

    /**
     * Checks the session, then sends the request; start or failure comes back on
     * analysisRequestCallback.
     */
    private void uploadImage(final AnalysisRequest analysisRequest) {
        UnAutherizedHandler.checkSession(1014, context);
        BTBPCamera.uploadImageForAnalysis(analysisRequest, analysisRequestCallback);
    }

    /**
     * Fragments ask for screens through this without forcing a reload, so asking for the visible
     * screen does nothing.
     */
    @Override
    public void changeScreen(Screens screen) {
        changeFragment(screen, null, false);
    }

    /**
     * Deletes children before their parent, because File.delete only removes empty directories;
     * delete results are not checked.
     */
    public void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursive(child);
            }
        }
        fileOrDirectory.delete();
    }

    /**
     * Logs the exception message and every stack frame as one text block; nothing is rethrown
     * here, as the handler installed in init passes the throwable on afterwards.
     */
    public void handleUncaughtException(Thread thread, Throwable e) {
        try {
            String stackTrace = "Exception Message :" + e.getMessage() + "\nException Stacktrace : \n";
            StackTraceElement[] arrElements = e.getStackTrace();
            for (StackTraceElement element : arrElements) {
                stackTrace += element + "\n";
            }
            e.printStackTrace();
            Log.d(TAG, stackTrace);
        } catch (Exception e2) {

            e2.printStackTrace();
            Log.d(TAG, "handleUncaughtException() - " + e
                    .getMessage());
        }

    }

    /**
     * Receives the outcome of the location settings dialog started in settingsrequest; other
     * result codes for that request are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CHECK_SETTINGS) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    startLocationUpdates();
                    break;
                case Activity.RESULT_CANCELED:
                    continueWithoutLoc();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Back presses count only for ordered-items users outside the analysis progress screen; super
     * isn't called, so in every other case back does nothing. The 100 ms delay lets the slide
     * transition be set before finish with RESULT_CANCELED.
     */
    @Override
    public void onBackPressed() {
        if (StaticValues.isOrderedItems && activeFragment != Screens.AnalysisProgress.getValue()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Utils.resetSessionData();
                    Intent result = new Intent();
                    setResult(Activity.RESULT_CANCELED, result);
                    overridePendingTransition(R.anim.slide_out_left, R.anim.slide_in_right);
                    finish();
                }
            }, 100);
        }
    }

    /**
     * Handles every button through one switch on view id. While isClickInProgress is set, clicks
     * on any of these buttons are dropped, so two taps within 400 ms result in one action.
     */
    @Override
    public void onClick(View v) {
        if (!isClickInProgress) {
            isClickInProgress = true;
            switch (v.getId()) {
                case R.id.accept_layout_ll: {
                    onAcceptClicked();
                    break;
                }
                case R.id.back_icon_btn: {
                    // Back via the arrow resets the session data and finishes without setResult,
                    // so the caller receives the default RESULT_CANCELED.
                    Utils.resetSessionData();
                    backBtn.setEnabled(false);
                    finish();
                    System.gc();

                    break;
                }
                case R.id.camera_click: {
                    // The shutter only works on the camera screen. A missing fragment, or any
                    // exception while fetching or shooting, goes to doNecessaryAction with
                    // FRAGMENT_NOT_FOUND.
                    if (activeFragment == Screens.AutoCapture.getValue()) {
                        try {
                            Log.d(TAG, "onClick: clicked camera");
                            AutoCaptureFragment fragment = (AutoCaptureFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container_frameLayout);

                            if (fragment != null) {
                                fragment.takePhoto();
                                // The shutter stays disabled after a shot until the capture
                                // screen is shown again.
                                cameraClick.setEnabled(false);
                                iqcMsg.setText("");
                                iqcMsg.setVisibility(View.GONE);
                            } else {
                                doNecessaryAction(ConsultationActivity.FRAGMENT_NOT_FOUND);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            doNecessaryAction(ConsultationActivity.FRAGMENT_NOT_FOUND);
                        }
                    }


                    break;
                }
                case R.id.retake_layout_ll: {
                    // The shutter is re-enabled 200 ms later, after onRetakeClicked has asked for
                    // the camera screen.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            cameraClick.setEnabled(true);
                        }
                    }, 200);
                    onRetakeClicked();
                    break;
                }
                case R.id.toggle_camera_control: {
                    // Switching cameras only has an effect on the camera screen; failures take the
                    // same FRAGMENT_NOT_FOUND route as the shutter.
                    if (activeFragment == Screens.AutoCapture.getValue()) {
                        try {
                            Log.d(TAG, "onClick: Toggle camera");
                            AutoCaptureFragment fragment = (AutoCaptureFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container_frameLayout);

                            if (fragment != null) {
                                fragment.toggleCamera();

                            } else {
                                doNecessaryAction(ConsultationActivity.FRAGMENT_NOT_FOUND);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            doNecessaryAction(ConsultationActivity.FRAGMENT_NOT_FOUND);
                        }
                    }
                    break;
                }
                case R.id.settings_icon: {
                    // Toggles the instructions overlay, keeping the camera fragment's dialog flag,
                    // the background tint and the IQC message in step with it.
                    if (instructionsLayout.getVisibility() == View.VISIBLE) {
                        instructionsLayout.setVisibility(View.GONE);
                        setAutoCaptureFragmentFlags(false);
                        cameraBtnLayoutContainer.setBackgroundColor(context.getResources().getColor(R.color.fifty_black));
                        cameraBtnLayout.setVisibility(View.VISIBLE);
                        if (AppConfig.isIQCDisplayed) {
                            iqcMsg.setVisibility(View.VISIBLE);
                        }
                        updateProgressLayout(0);
                    } else {
                        cameraBtnLayout.setVisibility(View.GONE);
                        iqcMsg.setVisibility(View.GONE);
                        instructionsLayout.setVisibility(View.VISIBLE);
                        cameraBtnLayoutContainer.setBackgroundColor(context.getResources().getColor(R.color.transparent));
                        setAutoCaptureFragmentFlags(true);
                        updateProgressLayout(0);
                    }
                    break;
                }
            }

            // debounce: accept the next click after 400 ms
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    isClickInProgress = false;
                }
            }, 400);
        }
    }

    @Override
    public void onConsultationCompleted() {
        // Called when the consultation flow signals completion; it returns RESULT_OK and finishes.
        onResultsFetched();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Sets up a portrait, title-less, always-on screen, binds views, then starts the
        // permission flow.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_consultation);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setStatusBarColor(getResources().getColor(R.color.button_start_gradient));
        // The "isBack" extra only picks the entry animation direction.
        boolean isOrderedItems = getIntent().getBooleanExtra("isBack", false);

        if (isOrderedItems) {
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        } else {
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }

        context = this;
        // Without a login response or a non-empty session id the user is sent to the splash
        // screen.
        if (StaticValues.loginResponse == null || StaticValues.sessionID == null || StaticValues.sessionID.equalsIgnoreCase("")) {
            UnAutherizedHandler.moveToSplash(context);
        }
        // Reset on every creation, so askPerms may request location again.
        StaticValues.shouldAskLocationPerm = true;

        // Called on the main thread, so runOnUiThread runs createClickableSpan at once, before
        // initiate.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                createClickableSpan();
            }
        });

        initiate();

        // Needs initiate to have run first, since several of its paths reach init and then
        // updateGUI.
        askPerms();

    }

    @Override
    protected void onDestroy() {
        // Clears the activity's fields holding the three analysis callbacks; openCameraCallBacks
        // is left in place.
        super.onDestroy();
        analysisRequestCallback = null;
        analysisStatusListener = null;
        analysisResultsCallback = null;
    }


    @Override
    public void onError(int errorCode) {
        // Error codes reported by a fragment take the same recovery path as camera errors.
        doNecessaryAction(errorCode);
    }

    // When our activity is in background
    @Override
    public void onPause() {
        super.onPause();
        inBackground = true;
        // Mirrors the registrations made in onResume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(localeChangeReceiver);

        // StaticValues.isAppFocused is cleared here and set again in onResume.
        StaticValues.isAppFocused = false;
        Log.d(TAG, "onpause");
    }

    /**
     * Results need both the finished analysis and answered questions. If analysis finished first,
     * this call fetches them; if questions come first, onAnalysisCompleted fetches them when it
     * sees isQuestionsAnswered.
     */
    @Override
    public void onQuestionsAnswered() {
        if (isAnalysisCompleted) {
            getAnalysisResults(analysisImageId);
        }
    }

    /**
     * Receives the upload outcome from uploadImage; both methods act only while the request code
     * still matches and the progress screen is showing.
     */
    BTBPCamera.AnalysisRequestCallback analysisRequestCallback = new BTBPCamera.AnalysisRequestCallback() {
        @Override
        public void onAnalysisStarted(final int imageId) {
            Log.d(TAG, "onAnalysisStarted: image id " + imageId);
            // Storing the image id, moving the progress bar to 30 and starting the status listener
            // happen only for the current upload on the progress screen.
            if (StaticValues.analysisRequestCode == analysisRequestCode) {
                if (activeFragment == Screens.AnalysisProgress.getValue()) {
                    analysisImageId = imageId;
                    Log.d(TAG + ANALYSIS, "onAnalysisStarted: " + imageId);
                    try {
                        AnalysisProgressFragment analysisProgressFragment = (AnalysisProgressFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container_frameLayout);
                        // A failed cast or a missing fragment only skips the progress update;
                        // polling still starts below.
                        analysisProgressFragment.updateProgress(30);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    getAnalysisStatus(imageId);
                } else {
                    Log.d(TAG + ANALYSIS, "onAnalysisStarted: skipped");
                }
            } else {
                Log.d(TAG + ANALYSIS, "onAnalysisStarted: skipped");
            }
        }

        @Override
        public void onError(AnalysisRequest analysisRequest, final int errorCode, final String errorMessage) {
            Log.d(TAG + ANALYSIS, "came to onAnalysisStatusChanged: error" + errorCode + errorMessage);
            // error code 65 is handled as a missing session
            if (errorCode == BTBPCamera.UN_AUTHERIZED_ERROR && StaticValues.analysisRequestCode == analysisRequestCode && activeFragment == Screens.AnalysisProgress.getValue()) {
                AnalyticsUtils.addHitAnalytic(context, ScreenCodes.loading, "session id null");

                UnAutherizedHandler.onUnAutherizedError(context);
            } else if (StaticValues.analysisRequestCode == analysisRequestCode && activeFragment == Screens.AnalysisProgress.getValue()) {
                showUploadFailed(analysisRequest, errorCode, errorMessage);
                Log.d(TAG + ANALYSIS, "onError: " + errorCode);
            } else {
                Log.d(TAG + ANALYSIS, "onError: skipped");
            }
        }
    };

    /**
     * Receives polling progress and the final status for the current image.
     */
    BTBPCamera.AnalysisStatusListener analysisStatusListener = new BTBPCamera.AnalysisStatusListener() {
        @Override
        public void onAnalysisStatusChanged(int statusValue) {
            Log.d(TAG + ANALYSIS, "came to analysisStatusListener onAnalysisStatusChanged: method" + statusValue);

            if (StaticValues.analysisRequestCode == analysisRequestCode) {
                if (activeFragment == Screens.AnalysisProgress.getValue()) {
                    AnalysisProgressFragment analysisProgressFragment = (AnalysisProgressFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container_frameLayout);
                    Log.d(TAG, "sampleTestStaticString:  " + AcneIntelligenceApplication.sampleTestStaticString);
                    // The bar trails the status by 20 and never moves backwards; status 70 moves
                    // it to 50 when it is below 50, while status 40 after the bar is at 30 would
                    // give 20 and is ignored.
                    if (analysisProgressFragment.progress < statusValue - 20) {
                        analysisProgressFragment.updateProgress(statusValue - 20);
                        Log.d(TAG + ANALYSIS, "onAnalysisStatusChanged: " + statusValue);
                    }

                } else {
                    Log.d(TAG + ANALYSIS, "onAnalysisStatusChanged: skipped");

                }
            } else {
                Log.d(TAG + ANALYSIS, "onAnalysisStatusChanged: skipped");
            }
        }

        @Override
        public void onAnalysisCompleted() {
            Log.d(TAG + ANALYSIS, "came to analysisStatusListener onAnalysisCompleted: method");
            // On completion the progress bar moves to the results step, and isAnalysisCompleted is
            // recorded for onQuestionsAnswered.
            if (StaticValues.analysisRequestCode == analysisRequestCode) {
                if (activeFragment == Screens.AnalysisProgress.getValue()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateProgressLayout(2);
                        }
                    });
                    if (StaticValues.loginResponse != null) {
                        // Results are fetched now when there are no questions, when questions are
                        // already answered, or when no login response is held; otherwise
                        // onQuestionsAnswered fetches them later.
                        if (StaticValues.loginResponse.getQuestions() == null || StaticValues.loginResponse.getQuestions().size() <= 0) {
                            getAnalysisResults(analysisImageId);
                        } else {
                            if (StaticValues.isQuestionsAnswered) {
                                getAnalysisResults(analysisImageId);
                            }
                        }
                    } else {
                        getAnalysisResults(analysisImageId);
                    }
                    isAnalysisCompleted = true;

                } else {
                    Log.d(TAG, "onAnalysisCompleted: skipped");
                }
            } else {
                Log.d(TAG, "onAnalysisCompleted: skipped");
            }
        }

        @Override
        public void onAnalysisFailed(final AnalysisFailure analysisFailure) {
            Log.d(TAG + ANALYSIS, "came to analysisStatusListener onAnalysisFailed: method");
            if (StaticValues.analysisRequestCode == analysisRequestCode) {
                if (activeFragment == Screens.AnalysisProgress.getValue()) {
                    // Analysis failures are shown like capture failures, on the preview screen,
                    // with camera facing passed as 0.
                    showIQCFailed(analysisFailure, 0);
                } else {
                    Log.d(TAG, "onAnalysisFailed: skipped");
                }
            } else {
                Log.d(TAG, "onAnalysisFailed: skipped");
            }
        }

        @Override
        public void onError(final int errorCode) {
            Log.d(TAG + ANALYSIS, "came to analysisStatusListener onError:");
            // Only the request code is checked here, so the retry dialog can appear on any screen;
            // retrying restarts the status listener for the stored image id.
            if (StaticValues.analysisRequestCode == analysisRequestCode) {
                String message = Utils.getMessage(context, errorCode);
                DialogInterface.OnClickListener positiveButtonListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        getAnalysisStatus(analysisImageId);
                    }
                };
                String alertMsg = context.getResources().getString(R.string.get_analysis_failed) + ". " + message;
                DialogUtils.showAlert(context, alertMsg, context.getResources().getString(R.string.try_again), positiveButtonListener);

            } else {
                Log.d(TAG, "onError: skipped");
            }
        }
    };

    /**
     * Receives the analysis results requested by getAnalysisResults.
     */
    BTBPCamera.AnalysisResultsCallback analysisResultsCallback = new BTBPCamera.AnalysisResultsCallback() {
        @Override
        public void onSuccess(final AnalysisResult analysisEntity) {
            Log.d(TAG, "came to onAnalysisResultCallback onSuccess: ");
            if (StaticValues.analysisRequestCode == analysisRequestCode && activeFragment == Screens.AnalysisProgress.getValue()) {
                // Clearing the flag stops a later onQuestionsAnswered from fetching the same
                // results again.
                isAnalysisCompleted = false;
                byte[] imageBytes = Base64.decode(analysisEntity.getAcne().getBaseImage(), Base64.DEFAULT);

                if (bitmapUtils == null)
                    bitmapUtils = new BitmapUtils();

                // The result bitmap uses the same sizing as the history images in
                // StoreLoginInfoInPrefs, 60% of screen width by 36% of screen height.
                analysisEntity.setResultBitmap(BitmapUtils.getResizedBitmapFromBytes(imageBytes, (int) (StaticValues.screenWidth * 0.6), (int) (StaticValues.screenHeight * 0.36)));

                StaticValues.analysisResult = analysisEntity;
                if (StaticValues.loginResponse == null) {
                    UnAutherizedHandler.onUnAutherizedError(context);
                } else {
                    // Logs in again with the stored credentials so StaticValues is rebuilt, and
                    // flags the week/month and track-history data for refresh.
                    LoginRequest request = new LoginRequest();
                    request.setEmail(StaticValues.emailId);
                    request.setPassword(StaticValues.password);
                    request.setLoginTypeID(StaticValues.loginType);

                    updateLoginInformation(request);
                    StaticValues.updateWeekMonthData = true;
                    StaticValues.updateTrackHistoryData = true;

                    try {
                        AnalysisProgressFragment analysisProgressFragment = (AnalysisProgressFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container_frameLayout);
                        analysisProgressFragment.updateProgress(100);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        }

        @Override
        public void onError(final int errorCode) {
            Log.d(TAG, "came to onAnalysisResultCallback onError: " + errorCode);
            // For the current upload on the progress screen, shows a retry dialog that requests
            // the results again for the same image id.
            if (StaticValues.analysisRequestCode == analysisRequestCode && activeFragment == Screens.AnalysisProgress.getValue()) {
                String errorMsg = Utils.getMessage(context, errorCode);
                DialogInterface.OnClickListener positiveButtonListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        getAnalysisResults(analysisImageId);
                    }
                };
                String alertMsg = context.getResources().getString(R.string.alert_getting_analysis_result_failed) + " " + errorMsg;

                DialogUtils.showAlert(context, alertMsg, context.getResources().getString(R.string.try_again), positiveButtonListener);
            } else {
                Log.d(TAG, "onError skipped");
            }
        }
    };

    /**
     * Wired into each camera fragment by changeFragment; the callbacks that touch views post their
     * work to the UI thread.
     */
    BTBPCamera.OpenCameraCallBacks openCameraCallBacks = new BTBPCamera.OpenCameraCallBacks() {
        @Override
        public void onError(final int errorCode) {
            Log.d(TAG, "onError: " + errorCode);
            // Camera errors take the shared recovery mapping in doNecessaryAction.
            doNecessaryAction(errorCode);
        }

        @Override
        public void onLiveIQC(final String message, final int errorCode) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "onLiveIQC: " + message);
                    // Codes 0 and 3000 both take the passing branch, which gives the shutter its
                    // active background and hides the message; any other code shows the message
                    // with the inactive background.
                    if (errorCode == 0 || errorCode == 3000) {
                        cameraClick.setBackground(context.getResources().getDrawable(R.drawable.camera_active_layout_bg));
                        iqcMsg.setVisibility(View.INVISIBLE);
                    } else {
                        iqcMsg.setVisibility(View.VISIBLE);
                        cameraClick.setBackground(context.getResources().getDrawable(R.drawable.camera_inactive_layout_bg));
                        iqcMsg.setText(message);
                    }
                }
            });
        }

        @Override
        public void onSuccess(BTBPCaptureResult result) {
            // A passing capture is kept for accept and upload, marked successful and shown on the
            // preview screen with accept and retake buttons.
            Bundle bundle = new Bundle();
            bundle.putSerializable("captureResult", result);
            bundle.putBoolean("isSuccess", true);
            captureResult = result;
            isCaptureSuccess = true;
            changeFragment(Screens.Preview, bundle, false);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateGUIonIQCSuccess();
                }
            });

        }

        @Override
        public void restartCamera() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Restores the shutter and hides accept, retake and the looks-good text.
                    retakeLayoutLL.setVisibility(View.GONE);
                    acceptLayoutLL.setVisibility(View.GONE);
                    looksGoodText.setVisibility(View.GONE);
                    cameraClick.setVisibility(View.VISIBLE);
                }
            });
        }

        @Override
        public void onImageQualityFailure(AnalysisFailure analysisFailure, int cameraFacing) {
            // Quality rejections carry the camera facing into showIQCFailed, unlike analysis
            // failures, which pass 0.
            showIQCFailed(analysisFailure, cameraFacing);
        }

        @Override
        public void onFrameSelected(Size previewSize, Size imageSize) {
            // Sends the chosen preview and capture sizes, the device name and the screen size as
            // one analytics hit for the camera screen; nothing is sent when either size is null.
            if (previewSize != null && imageSize != null) {
                StringBuilder builder = new StringBuilder();
                builder.append(" preview width :" + previewSize.getHeight()
                        + " preview height :" +
                        previewSize.getWidth()
                        + " captured width :" +
                        imageSize.getHeight()
                        + " captured height :" +
                        imageSize.getWidth() + " Device name :" + DeviceUtils.getDeviceName() +
                        " device height :" + StaticValues.screenHeight + " device width :" + StaticValues.screenWidth);
                Log.d(TAG, "onFrameSelected: " + builder);
                AnalyticsUtils.addHitAnalytic(context, ScreenCodes.camera, String.valueOf(builder));
            }
        }
    };

    @Override
    protected void onResume() {
        // Registers the push receiver for "com.service.result" and the locale receiver, matching
        // the unregistration in onPause.
        super.onResume();
        //registering our receiver
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, new IntentFilter("com.service.result"));
        LocalBroadcastManager.getInstance(this).registerReceiver(localeChangeReceiver, new IntentFilter(Intent.ACTION_LOCALE_CHANGED));
        StaticValues.isAppFocused = true;
        // On return from the background the permissions screen refreshes its own views, so a
        // change made while the app was hidden is picked up.
        if (inBackground) {
            if (activeFragment == Screens.Permissions.getValue()) {
                PermissionsFragment fragment = (PermissionsFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container_frameLayout);
                if (fragment != null)
                    fragment.updateGUI();
            }
            inBackground = false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        // Both location grants lead to the location settings check; anything less continues
        // through init without location.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION_RESULT) {
            if (hasPermission(Manifest.permission.ACCESS_FINE_LOCATION) && hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                settingsrequest();
            } else {
                init();
            }
        }
    }

    /**
     * Uploads the accepted capture. It resets session data, stamps a new request code that is
     * shared statically so callbacks for earlier uploads fall silent, and base64-encodes the
     * image. It then picks the session id and adds the stored coordinates. A missing file sends
     * the user back to the camera instead, and the scan analytics event is logged in both cases.
     */
    @Override
    public void onUploadClicked() {
        Utils.resetSessionData();
        UnAutherizedHandler.checkUserDetails(1014, context);
        String emailId = StaticValues.emailId;
        analysisRequestCode = System.currentTimeMillis();
        StaticValues.analysisRequestCode = analysisRequestCode;
        boolean isFileExists = false;
        if (captureResult != null && captureResult.getImagePath() != null) {
            isFileExists = new File(captureResult.getImagePath()).exists();
        }
        if (isFileExists && captureResult != null && captureResult.getImagePath() != null && captureResult.getImagePath().length() > 0) {
            String encodedImage = Utils.getBase64StringFromImage(captureResult.getImagePath());
            String sessionId = SharedPreferenceUtils.getSharedPreferenceString(context, "session_id", "");
            // The in-memory session id wins; only when it is null or empty is the stored
            // preference value used, and it is then copied into StaticValues.
            if (StaticValues.sessionID == null || StaticValues.sessionID.equalsIgnoreCase("")) {
                StaticValues.sessionID = sessionId;
            } else {
                sessionId = StaticValues.sessionID;
            }

            // Coordinates come from the preferences written by startLocationUpdates, with "0.0"
            // when none were saved.
            String latitude = SharedPreferenceUtils.getSharedPreferenceString(context, "latitude", "0.0");
            String longitude = SharedPreferenceUtils.getSharedPreferenceString(context, "longitude", "0.0");
            // The capture's image name gets ".jpg" appended, and its orientation is passed through
            // unchanged.
            AnalysisRequest analysisRequest = new AnalysisRequest(emailId, "", encodedImage, 1, captureResult.getOrientation(), "AcneIntelligence", sessionId, "AcneIntelligence", captureResult.getImageName() + ".jpg", 1, latitude, longitude);
            uploadImage(analysisRequest);

        } else {
            onRetakeClicked();
        }
        FacebookAnalytics.logChiefMediaEvents(FacebookAnalytics.EventType.SCAN_FACE);
    }

    /**
     * Checks that device location settings allow high-accuracy requests every 10 minutes (10 * 60
     * * 1000 = 600000 ms). A connected client leads to startLocationUpdates, while a suspended or
     * failed connection continues without location. setAlwaysShow asks for the settings dialog to
     * be shown whenever a change is needed.
     */
    public void settingsrequest() {
        final GoogleApiClient googleApiClient = new GoogleApiClient.Builder(this).addApi(LocationServices.API).addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
            @Override
            public void onConnected(@Nullable Bundle bundle) {
                Log.d(TAG, "onConnected: " + bundle);
                startLocationUpdates();
            }

            @Override
            public void onConnectionSuspended(int i) {
                continueWithoutLoc();
            }
        }).addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
            @Override
            public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                Log.d(TAG, "onConnectionFailed: " + connectionResult);
                continueWithoutLoc();
            }
        }).build();
        googleApiClient.connect();

        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(10 * 60 * 1000);
        locationRequest.setFastestInterval(10 * 60 * 1000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);

        builder.setAlwaysShow(true);
        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                // The client is disconnected as soon as the settings result is in, whatever its
                // status.
                googleApiClient.disconnect();
                final LocationSettingsStates state = result.getLocationSettingsStates();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        // All location settings are satisfied; nothing to do here.
                        break;
                    // A resolvable state opens the system dialog, whose answer arrives in
                    // onActivityResult under REQUEST_CHECK_SETTINGS; if the dialog can't be
                    // launched, nothing else happens here.
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Location settings are not satisfied. But could be fixed by showing the user
                        // a dialog.
                        try {
                            // Show the dialog by calling startResolutionForResult(),
                            // and check the result in onActivityResult().
                            status.startResolutionForResult(ConsultationActivity.this, REQUEST_CHECK_SETTINGS);
                        } catch (IntentSender.SendIntentException e) {
                            // Ignore the error.
                        }
                        break;
                    // Settings that can't be changed from here lead straight into the flow without
                    // location.
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        // Location settings are not satisfied and cannot be fixed from here.
                        continueWithoutLoc();
                        break;
                }
            }
        });
    }

    /**
     * Creates the receiver that shows the "com.service.message" extra from each broadcast, using
     * the activity's own context rather than the one passed to onReceive.
     */
    public void setupPushReceiver() {
        broadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, final Intent intent) {
                String message = intent.getStringExtra("com.service.message");
                Utils.showPushMessage(ConsultationActivity.this.context, message);
            }
        };
    }

    /**
     * Builds system UI visibility flags without applying them. The three layout flags are always
     * set; hiding adds low profile, hidden navigation and fullscreen, so visible true yields only
     * the layout flags.
     */
    private int setNavVisibility(boolean visible) {
        int newVis = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        if (!visible) {
            newVis |= View.SYSTEM_UI_FLAG_LOW_PROFILE
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                    | View.SYSTEM_UI_FLAG_FULLSCREEN; // hide status bar
        }
        return newVis;
    }

    /**
     * Each value equals the constant's position, which updateGUI relies on when it indexes
     * values() with activeFragment, and changeFragment's switch uses the same numbers, so
     * reordering or renumbering must keep all three in step.
     */
    public enum Screens {
        Permissions(0), DeniedPermission(1), AutoCapture(2), Preview(3), AnalysisProgress(4);

        private final int value;

        Screens(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

}
