/*
 * Static entry point for the camera and analysis flow: it loads the native image-analysis model,
 * uploads a capture, polls the server for progress and fetches the final result or rejection
 * reason. A typical order is uploadImageForAnalysis, which returns a case id through
 * AnalysisRequestCallback, then startAnalysisStatusListener for that id, then getAnalysisResults
 * once onAnalysisCompleted fires. Each network step goes through a fresh ServiceManager and
 * answers through one of the nested abstract callback classes. The static fields errorCounter,
 * isStatusThreadRunning and AnalysisStatus are shared by all of these calls, so one analysis at a
 * time is assumed.
 */
package org.elrilin.torveren.camera;

import AI.ImageAnalysisJNI;
import AI.StaticMembers;

import Models.AnalysisFailure;
import Models.AnalysisRequest;
import Models.AnalysisResult;
import Models.BTBPCaptureResult;
import Models.Question;
import Models.ServiceResponse;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.util.Size;

import torveren.CommonClasses.ServiceManager;
import torveren.CommonClasses.Utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BTBPCamera {

    /**
     * Error codes 51 to 65 are passed to the onError methods of the callback classes below; each
     * value is distinct, so callers can switch on them.
     */
    public static final int DEVICE_NOT_SUPPORTED = 54;
    public static final int ERROR_ACCESS_DENIED = 52;
    public static final int ERROR_BACK_BUTTON_PRESSED = 55;
    public static final int ERROR_BATTERY_LOW = 51;
    public static final int ERROR_CONNECTION_TIMEOUT = 61;
    private static final int ERROR_INVALID_ANALYSIS_REQUEST = 59;
    public static final int ERROR_INTERNET_CONNECTION = 60;
    public static final int ERROR_INSUFFICIENT_STORAGE = 53;
    public static final int ERROR_IMAGE_DATA_NOT_FOUND = 58;
    public static final int UN_KNOWN_ERROR = 57;
    public static final int CAMERA_PERMISSION_NOT_GRANTED = 56;
    public static final int INTERNAL_ERROR = 62;
    public static final int UPLOAD_IMAGE_FAILED = 63;
    public static final int SERVER_BUSY = 64;
    public static final int UN_AUTHERIZED_ERROR = 65;


    public static final int CAMERA_FACING_BACK = 1;
    public static final int CAMERA_FACING_FRONT = 0;


    /**
     * Consecutive failed responses allowed before a retrying call gives up; with 2, the first
     * failure triggers one retry and the second reports an error.
     */
    private static int MAX_ERROR_LIMIT = 2;
    /**
     * Shared by every network path in this class and reset to 0 on any 200 response, so failures
     * from different requests add up toward MAX_ERROR_LIMIT.
     */
    private static int errorCounter = 0;
    /**
     * Volatile because the polling thread reads it while stopAnalysisRequest and the error
     * branches of other calls write it from other threads.
     */
    private static volatile boolean isStatusThreadRunning = true;
    private static String TAG = "BTBPCamera widget";

    /**
     * Last status value parsed from the server: 10 means success, 996 to 999 mean failure, and
     * smaller values are progress steps; set to 0 by a successful upload response.
     */
    private static volatile int AnalysisStatus;
    public static CameraControls cameraControls;
    public static OpenCameraCallBacks openCameraCallbacks;

    public abstract static class CameraControls {
    }


    /**
     * Host activity for the camera screen; its own error codes 1 to 6 form a separate range from
     * the outer class's 51 to 65, so check which onError a code came from.
     */
    public abstract static class OpenCameraCallBacks extends Activity {
        public static final int ERROR_CAMERA_NOT_AVAILABLE = 1;
        public static final int ERROR_CAMERA_ACCESS_DENIED = 2;
        public static final int ERROR_STORAGE_ACCESS_DENIED = 3;
        public static final int ERROR_IMAGE_DISPLAY = 4;
        public static final int ERROR_LIBRARY_LOADING_ERROR = 5;
        public static final int ERROR_DEVICE_NOT_SUPPORTED = 6;


        public abstract void onError(int errorCode);

        public abstract void onSuccess(BTBPCaptureResult captureResult);

        public abstract void restartCamera();

        public abstract void onImageQualityFailure(AnalysisFailure analysisFailure, int errorCode);

        public abstract void onFrameSelected(Size previewSize, Size pictureSize);

        public abstract void onLiveIQC(String msg, int signalStrength);
    }

    /**
     * Receives the parsed result of getAnalysisResults, or SERVER_BUSY or
     * ERROR_INTERNET_CONNECTION once retries run out.
     */
    public abstract static class AnalysisResultsCallback {
        public abstract void onSuccess(AnalysisResult analysisResult);

        public abstract void onError(int errorCode);
    }

    /**
     * Receives progress, completion and failure from startAnalysisStatusListener; progress is the
     * status times ten.
     */
    public abstract static class AnalysisStatusListener {
        public abstract void onAnalysisStatusChanged(int progress);

        public abstract void onAnalysisCompleted();

        public abstract void onAnalysisFailed(AnalysisFailure failureResult);

        public abstract void onError(int errorCode);
    }

    /**
     * onAnalysisStarted gets the ImageId returned by the upload, which is the case id used for
     * status polling and result calls.
     */
    public abstract static class AnalysisRequestCallback {
        public abstract void onAnalysisStarted(int caseId);

        public abstract void onError(AnalysisRequest request, int errorCode, String Response);
    }


    /**
     * Fetches the rejection header and reason after polling ends in a failure status, and passes
     * them to onAnalysisFailed. A non-200 reply or missing response retries by calling itself
     * until errorCounter reaches MAX_ERROR_LIMIT, then reports SERVER_BUSY or
     * ERROR_INTERNET_CONNECTION and stops the status loop.
     */
    private static void getAnalysisFailureResult(final AnalysisStatusListener analysisStatusListener, final int caseId) {

        Log.d(TAG + "TRACK ANALYSIS STATUS ", "getAnalysisFailureResult: " + caseId);
        new ServiceManager(new ServiceManager.ServiceCallBacks() {
            @Override
            public void onServiceCallSuccess(ServiceResponse response, int requestCode) {
                if (requestCode == ServiceManager.REQUEST_ANALYSIS_RESULTS) {
                    if (response.status && response.response != null) {
                        if (response.getStatusCode() == 200) {
                            try {
                                errorCounter = 0;
                                String rejectionTitle = "";
                                String rejectionContent = "";
                                // Parsing stops at the first missing key, so if headerForRejection
                                // exists but reasonForRejection does not, the title is kept and
                                // the content stays empty.
                                try {

                                    JSONObject json = new JSONObject(response.response);
                                    rejectionTitle = json.getString("headerForRejection");
                                    rejectionContent = json.getString("reasonForRejection");
                                } catch (Exception ex) {
                                }

                                AnalysisFailure failureResult = new AnalysisFailure(rejectionTitle, rejectionContent, "");
                                // No image is attached to a server-side rejection, unlike the
                                // image-quality failures passed to onImageQualityFailure.
                                failureResult.setImageBytes(null);

                                if (analysisStatusListener != null) {
                                    analysisStatusListener.onAnalysisFailed(failureResult);
                                }

                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                        } else {
                            errorCounter += 1;
                            if (errorCounter == MAX_ERROR_LIMIT) {

                                if (analysisStatusListener != null) {
                                    analysisStatusListener.onError(BTBPCamera.SERVER_BUSY);
                                }
                                isStatusThreadRunning = false;
                                errorCounter = 0;
                            } else {
                                getAnalysisFailureResult(analysisStatusListener, caseId);
                            }
                        }
                    } else {
                        errorCounter += 1;
                        if (errorCounter == MAX_ERROR_LIMIT) {

                            if (analysisStatusListener != null) {
                                analysisStatusListener.onError(BTBPCamera.ERROR_INTERNET_CONNECTION);
                            }

                            isStatusThreadRunning = false;
                            errorCounter = 0;
                        } else {
                            getAnalysisFailureResult(analysisStatusListener, caseId);
                        }
                    }
                }
            }
        }).getAnalysisResults(caseId, null, ServiceManager.REQUEST_ANALYSIS_RESULTS);
    }


    /**
     * Requests the full result for a case, sending questionList with it, and maps the JSON body
     * straight onto AnalysisResult with Gson. Failures retry by calling this method again with the
     * same arguments; on the second consecutive failure (MAX_ERROR_LIMIT) the callback gets
     * SERVER_BUSY for a non-200 reply or ERROR_INTERNET_CONNECTION for no response, and the
     * counter is reset.
     */
    public static void getAnalysisResults(Context context, AnalysisResultsCallback analysisResultsCallback, int caseId, List<Question> questionList) {
        Log.d(TAG + "TRACK ANALYSIS STATUS ", "getAnalysisResults: " + caseId);
        new ServiceManager(new ServiceManager.ServiceCallBacks() {
            @Override
            public void onServiceCallSuccess(ServiceResponse response, int requestCode) {
                if (response.status && response.response != null) {
                    if (response.getStatusCode() == 200) {
                        errorCounter = 0;
                        Gson gson = new Gson();
                        // The TypeToken gives Gson the target type; the JSON field names must
                        // match AnalysisResult's fields, and unmatched fields are left at their
                        // defaults.
                        Type type = new TypeToken<AnalysisResult>() {
                        }.getType();
                        AnalysisResult analysisResult = gson.fromJson(response.response, type);
                        if (analysisResultsCallback != null) {
                            analysisResultsCallback.onSuccess(analysisResult);
                        }
                    } else {
                        errorCounter += 1;
                        if (errorCounter == MAX_ERROR_LIMIT) {

                            if (analysisResultsCallback != null) {
                                analysisResultsCallback.onError(BTBPCamera.SERVER_BUSY);
                            }
                            isStatusThreadRunning = false;
                            errorCounter = 0;
                        } else {
                            getAnalysisResults(context, analysisResultsCallback, caseId, questionList);
                        }
                    }
                } else {
                    errorCounter += 1;
                    if (errorCounter == MAX_ERROR_LIMIT) {

                        if (analysisResultsCallback != null) {
                            analysisResultsCallback.onError(BTBPCamera.ERROR_INTERNET_CONNECTION);
                        }

                        isStatusThreadRunning = false;
                        errorCounter = 0;
                    } else {
                        getAnalysisResults(context, analysisResultsCallback, caseId, questionList);
                    }
                }
            }
        }).getAnalysisResults(caseId, questionList, ServiceManager.REQUEST_ANALYSIS_RESULTS);
    }

    /**
     * Statuses 996 to 999 end the polling loop as a failure.
     */
    private static boolean isAnalysisFailed(int status) {
        if (status == 996 || status == 997 || status == 998 || status == 999) {
            return true;
        }
        return false;
    }

    /**
     * Only status 10 ends the polling loop as a success; any other value outside 996 to 999 keeps
     * it polling.
     */
    private static boolean isAnalysisSuccess(int status) {
        if (status == 10) {
            return true;
        }
        return false;
    }

    /**
     * Returns true if the native model is already loaded or loads now. Loading is attempted only
     * on armeabi-v7a or arm64-v8a devices and only when the file path from Utils exists and is
     * non-empty; any exception is printed and yields false, leaving isModelLoaded unset so a later
     * call can try again.
     */
    public static boolean loadModal(Context context) {

        boolean loadModel = false;

        String cpuAbi32 = "armeabi-v7a";
        String cpuAbi64 = "arm64-v8a";

        String[] modelAbis = new String[]{cpuAbi32, cpuAbi64};
        String deviceAbi = Utils.getAbi();


        if (StaticMembers.isModelLoaded) {
            // The model is loaded only once
            return true;
        } else if ((deviceAbi.equals(modelAbis[0]) || (deviceAbi.equals(modelAbis[1])))) {

            try {

                Utils utilities = new Utils(context);
                String fldPath = utilities.getFLDLibraryPath();

                if (fldPath != null) {
                    File fldLibrary = new File(fldPath);
                    if (fldLibrary.exists() && fldLibrary.length() > 0) {
                        // isModelLoaded is set only after this native call returns without
                        // throwing, so a failed load is not cached.
                        ImageAnalysisJNI.n_loadModel(fldPath);
                        StaticMembers.isModelLoaded = true;
                        loadModel = true;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return loadModel;
    }

    /**
     * Stores the callbacks used by the camera.
     *
     * @param activity    context of the caller
     * @param caseId      id in which this image is related
     * @param callBacks   Camera Call backs
     */
    public static void openCamera(Context activity, String caseId, OpenCameraCallBacks callBacks, int installationId) {

        // The field is static, so a later call replaces the callbacks of an earlier one for every
        // user of the class.
        openCameraCallbacks = callBacks;

    }

    /**
     * Starts a background thread that polls the status of caseId once per second until it reaches
     * 10 or 996 to 999, or until isStatusThreadRunning is cleared. The loop only runs if
     * AnalysisStatus is not already terminal, which uploadImageForAnalysis ensures by setting it
     * to 0. activity must be an Activity, because success is delivered through runOnUiThread.
     */
    public static void startAnalysisStatusListener(final Context activity, final int caseId, final AnalysisStatusListener analysisStatusListener) {
        // Set before the thread starts so a stop from an earlier session does not end this loop at
        // once.
        isStatusThreadRunning = true;

        Log.d(TAG + "TRACK ANALYSIS STATUS ", "startAnalysisStatusListener: " + caseId);

        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG + "TRACK ANALYSIS STATUS ", "startAnalysisStatusListener: inside thread status " + AnalysisStatus);

                // Both the flag and the status are read again on each pass, so stopAnalysisRequest
                // or an error branch ends the loop within about one sleep interval.
                while (isStatusThreadRunning && !isAnalysisFailed(AnalysisStatus) && !isAnalysisSuccess(AnalysisStatus)) {
                    Log.d(TAG + "TRACK ANALYSIS STATUS ", "startAnalysisStatusListener: service success " + caseId);
                    new ServiceManager(new ServiceManager.ServiceCallBacks() {
                        @Override
                        public void onServiceCallSuccess(ServiceResponse response, int requestCode) {

                            if (requestCode == ServiceManager.GET_ANALYSIS_STATUS) {
                                // response.status is not checked here; any reply other than 200
                                // counts toward the error limit.
                                if (response.getStatusCode() == 200) {
                                    try {
                                        System.out.println("is the respone");
                                        // A body that is not an integer throws, is printed, and
                                        // leaves both AnalysisStatus and errorCounter as they
                                        // were, so polling carries on.
                                        AnalysisStatus = Integer.parseInt(response.response);
                                        Log.d(TAG, "onAnalysisStatusChanged: status code" + AnalysisStatus);
                                        errorCounter = 0;
                                        if (!isAnalysisFailed(AnalysisStatus)) {
                                            // For example, status 4 reports 40, and the success
                                            // status 10 reports 100 just before the loop ends;
                                            // failure statuses are not reported as progress.
                                            int progress = AnalysisStatus * 10;
                                            if (analysisStatusListener != null) {
                                                analysisStatusListener.onAnalysisStatusChanged(progress);
                                            }

                                        }

                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                } else {
                                    errorCounter += 1;
                                    // Uses >= rather than ==, so the check still passes if the
                                    // shared counter went past the limit in another call.
                                    if (errorCounter >= MAX_ERROR_LIMIT) {

                                        if (analysisStatusListener != null) {
                                            analysisStatusListener.onError(BTBPCamera.SERVER_BUSY);
                                        }
                                        isStatusThreadRunning = false;
                                        errorCounter = 0;
                                    }
                                }
                            } else {
                                errorCounter += 1;
                                if (errorCounter >= MAX_ERROR_LIMIT) {

                                    if (analysisStatusListener != null) {
                                        analysisStatusListener.onError(BTBPCamera.ERROR_INTERNET_CONNECTION);
                                    }

                                    isStatusThreadRunning = false;
                                    errorCounter = 0;
                                }
                            }
                        }
                    }).getAnalysisStatus(caseId, ServiceManager.GET_ANALYSIS_STATUS);
                    Log.d(TAG + "TRACK ANALYSIS STATUS ", "startAnalysisStatusListener: called getAnalysisStatus " + caseId);
                    try {
                        // An interrupt is only printed and does not end the loop; only the flag or
                        // a terminal status does.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // False when polling was stopped or gave up after errors, so neither completion
                // nor failure is reported after onError or stopAnalysisRequest.
                if (isStatusThreadRunning) {
                    if (isAnalysisFailed(AnalysisStatus)) {
                        // Called directly from the polling thread, not through runOnUiThread as
                        // the success path is.
                        getAnalysisFailureResult(analysisStatusListener, caseId);
                    } else if (isAnalysisSuccess(AnalysisStatus)) {
                        ((Activity) activity).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (analysisStatusListener != null) {
                                    analysisStatusListener.onAnalysisCompleted();
                                }

                            }
                        });
                    }
                }
            }
        }).start();
    }

    /**
     * Only clears the flag; the polling thread notices it at its next loop check and then reports
     * nothing more.
     */
    public static void stopAnalysisRequest() {
        isStatusThreadRunning = false;
    }

    /**
     * Uploads an image for analysis.
     *
     * @param analysisRequest         Analysis Request Data
     * @param analysisRequestCallback The call backs of Analysis Request
     */

    public static void uploadImageForAnalysis(AnalysisRequest analysisRequest, AnalysisRequestCallback analysisRequestCallback) {
        // On a 200 reply, a non-zero ImageId starts the analysis, while ImageId 0 reports
        // UPLOAD_IMAGE_FAILED with the server's Message field. 401 maps to UN_AUTHERIZED_ERROR,
        // other codes to UPLOAD_IMAGE_FAILED with Message, and a missing response to
        // ERROR_INTERNET_CONNECTION. This call has no retry and does not touch errorCounter.
        new ServiceManager(new ServiceManager.ServiceCallBacks() {
            @Override
            public void onServiceCallSuccess(ServiceResponse response, int requestCode) {

                String message = "";
                if (response.status && response.response != null) {
                    if (response.getStatusCode() == 200) {
                        try {
                            JSONObject jObject = new JSONObject(response.response);
                            System.out.println(jObject);
                            System.out.println("is the respone");
                            int caseId = jObject.getInt("ImageId"); //get image id
                            // Reset on every 200 reply with an ImageId, even when it is 0, so a
                            // later startAnalysisStatusListener does not exit at once on the
                            // previous case's final status.
                            AnalysisStatus = 0;
                            if (caseId != 0) {
                                //upload image successful
                                if (analysisRequestCallback != null) {
                                    analysisRequestCallback.onAnalysisStarted(caseId);
                                }
                            } else {
                                try {
                                    JSONObject errorObject = new JSONObject(response.response);
                                    message = errorObject.getString("Message");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                if (analysisRequestCallback != null)
                                    analysisRequestCallback.onError(analysisRequest, BTBPCamera.UPLOAD_IMAGE_FAILED, message);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            // A body without ImageId lands here with message still empty, since
                            // nothing has set it yet.
                            if (analysisRequestCallback != null)
                                analysisRequestCallback.onError(analysisRequest, BTBPCamera.UPLOAD_IMAGE_FAILED, message);
                        }
                    } else if (response.getStatusCode() == 401) {
                        if (analysisRequestCallback != null)
                            analysisRequestCallback.onError(analysisRequest, BTBPCamera.UN_AUTHERIZED_ERROR, "Internal error occured");
                    } else {
                        try {
                            JSONObject errorObject = new JSONObject(response.response);
                            // If the error body is not JSON or lacks Message, the error is still
                            // reported, with an empty message.
                            message = errorObject.getString("Message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (analysisRequestCallback != null) {
                            analysisRequestCallback.onError(analysisRequest, BTBPCamera.UPLOAD_IMAGE_FAILED, message);
                        }
                    }
                } else {
                    if (analysisRequestCallback != null) {
                        analysisRequestCallback.onError(analysisRequest, BTBPCamera.ERROR_INTERNET_CONNECTION, "");
                    }
                    System.out.println("upload image failed and goes to onerror");

                }
            }


        }).uploadImage(analysisRequest, ServiceManager.UPLOAD_IMAGE);
    }


}
