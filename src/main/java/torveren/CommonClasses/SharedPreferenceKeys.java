/*
 * Names the keys under which values are kept in the app's shared preferences. The strings
 * themselves are what is written to the preferences file, so changing one leaves values saved
 * under the old string unreachable, while the constant names can be renamed freely.
 */
package torveren.CommonClasses;

public class SharedPreferenceKeys {

    /**
     * Unlike the rest, this key is a non-final static, so any code can reassign it at runtime, and
     * later reads and writes then go to the new key.
     */
    public static String screenVisited = "analysis_results";

    public static final String EMAIL_ID = "email_id";
    public static final String SUBJECT_ID = "subject_id";
    public static final String STUDY_ID = "study_id";
    public static final String PASSWORD = "password";
    public static final String FIRST_OPEN = "fristOpen";
    public static final String PUSH_TOKEN_SYNCED = "push_token_synced";
    public static final String IS_FIRST_TIME_INSTALL = "is_first_time_install";
    public static final String PUSH_TOKEN = "push_token";

    public static final String CAMERA_FACING = "camera_facing";

    /**
     * The stored string differs from the constant name here, as with several other keys, so search
     * usages by constant rather than by stored text.
     */
    public static final String CALIBRATED_ISO_LIST = "calibrated_iso";
    public static final String CALIBRATED_EXPOSURE_TIME = "calibrated_exposure_time";
    public static final String CALIBRATED_COLOR_CORRECTION_GAIN = "calibrated_color_correction_gain";
    public static final String CALIBRATION_CAMERA_ID = "calibrated_camera_id";
    public static final String DAYS_REMAINING = "days_remaining";
    public static final String SESSION_ID = "session_id";
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
    public static final String CALIBRATION_KEY = "color_calibration_id";
    public static final String DEFAULT_LANGUAGUAGE = "default_language";
    public static final String TOTAL_DAYS = "total_days";
    public static final String DAYS_COMPLETED = "days_completed";
    public static final String PURCHASE_DETAILS = "purchase_info";

    public static final String HOW_ACNE_INTEL_WORKS_DISPLAYED = "how_acne_intel_works_displayed";

    public static final String LOGIN_TYPE = "login_type_id";

    public static final String DEVICE_UUID = "device_uuid";

}
