/*
 * Builds screen analytics records and sends them through ServiceManager. addAnalytic measures time
 * since its previous call with the shared ScreenStartTime, so initAnalytics must run first, or the
 * first interval is measured from epoch zero. addHitAnalytic sends a zero-time hit without
 * touching that clock. Both wrap one ScreenAnalyticsInfo in an AnalyticsInfo and pass it to
 * SaveAnalyticsInfo, which sends nothing when isAnalytics is false. All state is static and shared
 * by every caller.
 */
package torveren.CommonClasses;

import Models.ServiceResponse;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class AnalyticsUtils {
    private static String sessionId, emailId;
    public static int previousScreenCode = ScreenCodes.splashScreen;
    private static long ScreenStartTime;
    private static boolean isAnalytics = true;
    private static int errorCounter = 0;
    private static int MAX_ERROR_LIMIT = 1;
    public static final String TAG_LOG = "AnalyticsUtils";

    public static StringBuilder stringBuilder = new StringBuilder();

    public static void SaveAnalyticsInfo(AnalyticsInfo analyticsInfo) {

        if (isAnalytics == false) {
            return;
        }
        ServiceManager serviceManager = new ServiceManager(new ServiceManager.ServiceCallBacks() {
            @Override
            public void onServiceCallSuccess(ServiceResponse serviceResponse, int callingID) {
                // Must match the calling ID passed to saveAnalytics below; responses for other IDs
                // are ignored.
                if (callingID == ServiceManager.REQUEST_SEND_ANALYTICS) {
                    // Success needs both a true status and a non-null response body; anything else
                    // counts as a failure.
                    if (serviceResponse.getStatus() && serviceResponse.getResponse()!=null) {
                        errorCounter =0;
                        Log.d(TAG_LOG,"Analytics added successfully");
                    }else{
                        // errorCounter is shared by all sends, not kept per request. With
                        // MAX_ERROR_LIMIT at 1, the first failure raises it to 1, and 1 < 1 is
                        // false, so the record is dropped without a resend; a limit of 3 would
                        // allow two resends.
                        errorCounter ++;
                        if(errorCounter < MAX_ERROR_LIMIT){
                            SaveAnalyticsInfo(analyticsInfo);
                        }else{
                            errorCounter = 0;
                            Log.d(TAG_LOG,"Analytics adding failed");
                        }
                    }
                }
            }
        });

        serviceManager.saveAnalytics(analyticsInfo, ServiceManager.REQUEST_SEND_ANALYTICS);


    }

    public static void addAnalytic(Context activity, int screenCode, String Comment) {
        // A screen code of -1 skips the record entirely and leaves the timer running.
        if(screenCode == -1){
            return;
        }
        try {
            sessionId = SharedPreferenceUtils.getSharedPreferenceString(activity, "session_id", "");
            emailId = SharedPreferenceUtils.getSharedPreferenceString(activity, "email_id", "");
            AnalyticsInfo analyticsInfo = new AnalyticsInfo();
            analyticsInfo.setSessionID(sessionId);
            analyticsInfo.setEmailID(emailId);
            long endTime = System.currentTimeMillis();
            // Seconds since the last call, rounded to one decimal: 12,345 ms becomes 12.345, times
            // 10 is 123.45, which rounds to 123, giving 12.3.
            float timespent = Math.round(((endTime - ScreenStartTime) / 1000.0f) * 10) / 10.0f;
            // The timer resets even when the record is not sent, so a skipped interval is not
            // added to the next one.
            ScreenStartTime = endTime;
            ScreenAnalyticsInfo screenAnalyticsInfo = new ScreenAnalyticsInfo();
            screenAnalyticsInfo.setScreenCode(screenCode);
            screenAnalyticsInfo.setComments(Comment);
            screenAnalyticsInfo.setTimeSpent(timespent);
            // Intervals under 50 ms round to 0.0 and are not sent; previousScreenCode changes only
            // when a record is sent.
            if (timespent > 0) {
                previousScreenCode = screenCode;
                List<ScreenAnalyticsInfo> list = new ArrayList<>();
                list.add(screenAnalyticsInfo);
                analyticsInfo.setAnalyticsInfoList(list);
                SaveAnalyticsInfo(analyticsInfo);
            }
            Log.d("addAnalytics", "TimeSpent :" + screenAnalyticsInfo.getTimeSpent() + ": ScreenCode " + screenCode + " : Comment :" + Comment);
        } catch (Exception e) {
            Log.d("Analytics", "failed to add analytics");
        }
    }

    public static void addHitAnalytic(Context activity, int screenCode, String Comment) {
        try {
            sessionId = SharedPreferenceUtils.getSharedPreferenceString(activity, "session_id", "");
            emailId = SharedPreferenceUtils.getSharedPreferenceString(activity, "email_id", "");
            AnalyticsInfo analyticsInfo = new AnalyticsInfo();
            analyticsInfo.setSessionID(sessionId);
            analyticsInfo.setEmailID(emailId);
            ScreenAnalyticsInfo screenAnalyticsInfo = new ScreenAnalyticsInfo();
            screenAnalyticsInfo.setScreenCode(screenCode);
            screenAnalyticsInfo.setComments(Comment);
            screenAnalyticsInfo.setTimeSpent(0.0f);
            List<ScreenAnalyticsInfo> list = new ArrayList<>();
            list.add(screenAnalyticsInfo);
            analyticsInfo.setAnalyticsInfoList(list);
            previousScreenCode = screenCode;
            SaveAnalyticsInfo(analyticsInfo);
            Log.d("addAnalytics", "Screen Hit " + "ScreenCode" + screenCode);
        } catch (Exception e) {
            Log.d("Analytics", "failed to add analytics");
        }
    }


    public static void initAnalytics() {
        ScreenStartTime = System.currentTimeMillis();
    }
}
