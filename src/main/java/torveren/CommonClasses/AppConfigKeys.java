/*
 * Constant strings: a shared-preference file name, preference key names and an app name.
 */
package torveren.CommonClasses;

public class AppConfigKeys {
    public static final String SHARED_PREFERENCE_FILE = "torveren_shared_file";

    public static final String IS_AUTO_CAPTURE = "isAutoCapture";
    public static final String APP_NAME = "torveren";
    public static final String LANG_CODE = "langCode";
    public static final String ISLOCAL_PROCESSING = "isLocalProcessing";
    public static final String IQC_PARAMs = "IQCParams";
    public static final String DLIB_PATH = "dlib_path";
    public static final String CCDLIB_PATH = "CCdlib_path";
    public static final String FRecogDAT_PATH = "Frecogdlib_path";

    /**
     * These values differ from the "session_id" and "email_id" keys that AnalyticsUtils reads.
     */
    public static final String SessionID = "SessionID";
    public static final String EmailID = "EmailID";
}
