package torveren.CommonClasses;

/**
 * This class contains all the screen codes for the analytics.
 */

public class ScreenCodes {

    /**
     * SCREEN_NAME: SPLASH SCREEN
     */
    public static final int splashScreen = 1000;
    /**
     * SCREEN_NAME: APP INTRO SCREEN
     */
    public static final int appIntro = 1001;

    /**
     * SCREEN_NAME: SIGN_UP_SCREEN
     */
    public static final int signUp = 1002;

    /**
     * SCREEN_NAME: SIGN_IN_SCREEN
     */
    public static final int signIn = 1003;

    /**
     * SCREEN_NAME: TERMS_CONDITIONS_SCREEN
     */
    public static final int terms = 1004;


    /**
     * SCREEN_NAME: PRIVACY_POLICY_SCREEN
     */
    public static final int privacyPolicy = 1005;

    /**
     * SCREEN_NAME: FORGOT PASSWORD
     */
    public static final int forgotPassword = 1006;

    /**
     * SCREEN_NAME: CHECK MAIL
     */
    public static final int checkMail = 1007;


    /**
     * SCREEN_NAME: RESET PASSWORD SCREEN
     */
    public static final int resetPassword = 1008;

    /**
     * SCREEN_NAME: PERMISSION
     */
    public static final int permissions = 1009;
    /**
     * SCREEN_NAME: DENIED PERMISSION
     */
    public static final int deniedPermission = 1010;
    /**
     * SCREEN_NAME: CAMERA
     */
    public static final int camera = 1011;
    /**
     * SCREEN_NAME: Preview SCREEN
     */
    public static final int preview = 1012;
    /**
     * SCREEN_NAME: QUESTIONNAIRE
     */
    public static final int questionnaire = 1013;
    /**
     * SCREEN_NAME: loading
     */
    public static final int loading = 1014;
    /**
     * SCREEN_NAME: Results
     */
    public static final int results = 1015;
    /**
     * SCREEN_NAME: How Analysis Work
     */
    public static final int howAnalysisWork = 1016;
    /**
     * SCREEN_NAME: customizedRoutine
     */
    public static final int customizedRoutine = 1017;
    /**
     * SCREEN_NAME: addOns
     */
    public static final int addOns = 1018;
    /**
     * SCREEN_NAME: orderSummary
     */
    public static final int orderSummary = 1019;
    /**
     * SCREEN_NAME  shippingDetails screen
     */
    public static final int shippingAddress = 1020;
    /**
     * SCREEN_NAME: payment
     */
    public static final int payment = 1021;
    /**
     * SCREEN_NAME: Review order screen
     */
    public static final int reviewOrder = 1022;
    /**
     * SCREEN_NAME: thankyou screen
     */
    public static final int thankYou = 1023;
    /**
     * SCREEN_NAME: current analysis
     */
    public static final int currentAnalysis = 1025;
    /**
     * SCREEN_NAME: current routine screen
     */
    public static final int currentRoutine = 1026;
    /**
     * SCREEN_NAME: profile screen
     */

    public static final int profile = 1024;
    /**
     * SCREEN_NAME: settings screen
     */
    public static final int settings = 1027;
    /**
     * SCREEN_NAME: Add On screen
     */
    public static final int individualProduc = 1028;
    /**
     * SCREEN_NAME: How Our treatment works
     */
    public static final int howOurTreatmentWorks = 1029;
    /**
     * SCREEN_NAME: Notification Preferences
     */
    public static final int notificationPreferences = 1030;
    /**
     * SCREEN_NAME: Shipping Address Update
     */
    public static final int shippingAddressUpdate = 1031;
    /**
     * SCREEN_NAME: Payment Method Update
     */
    public static final int paymentMethodUpdate = 1032;
    /**
     * SCREEN_NAME: orderHistory
     */

    public static final int orderHistory = 1033;
    /**
     * SCREEN_NAME: update Password
     */
    public static final int updatePassword = 1034;
    /**
     * SCREEN_NAME: order details
     */
    public static final int orderDetails = 1035;
    /**
     * SCREEN_NAME: track order
     */
    public static final int trackPackage = 1036;
    /**
     * SCREEN_NAME : single product
     */
    public static final int singleProduct = 1037;
    /**
     * SCREEN_NAME : specialOrderSummary
     */
    public static final int specialOrderSummary = 1038;
    /**
     * SCREEN_NAME: progress screen
     */
    public static final int progress = 1039;
    /**
     * SCREEN_NAME: compareSummary screen
     */
    public static final int compare = 1040;
    /**
     * SCREEN_NAME: PhotosActivity screen
     */
    public static final int photosActivity = 1041;
    /**
     * SCREEN_NAME: imagePreviewActivity screen
     */

    public static final int imagePreviewActivity = 1042;
    /**
     * SCREEN_NAME: howacneInelWorks screen
     */
    public static final int howAcneInelWorks = 1043;

}
