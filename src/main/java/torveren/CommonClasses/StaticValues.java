/*
 * Process-wide mutable state kept in public static fields that any class can read or overwrite
 * directly. Nothing synchronizes access, so fields touched from background threads need their own
 * coordination. Values last only as long as the process: after a restart each field returns to its
 * initializer, or to null, zero or false, so anything that must survive has to be saved elsewhere.
 */
package torveren.CommonClasses;

import Models.AnalysisResult;
import Models.CountryData;
import Models.LoginResponse;
import Models.Order;
import Models.Purchase;
import Models.TrackHistory;

import android.location.Location;

import java.util.ArrayList;
import java.util.List;

public class StaticValues {


    /**
     * These are plain static strings rather than constants, so like the other fields they can be
     * reassigned at runtime.
     */
    public static String appVersion = "2.0.33";

    public static String SERVICE_BASE_URL = "https://service.example/api/Service.svc/";

    public static String[] SUPPORTED_ABI_LIST = new String[]{"armeabi-v7a", "arm64-v8a"};


    public static int screenWidth;
    public static boolean isAutoCaptureEnabled;
    public static int screenHeight;
    public static String imageDirectoryPath = "images";
    public static boolean isAppFocused;
    public static boolean isGallery;
    public static AnalysisResult analysisResult;
    public static String emailId;
    /**
     * These boxed Double fields start as null, unlike shippingPrice and initialDiscount; unboxing
     * one in arithmetic before it is assigned throws NullPointerException.
     */
    public static Double total,  totalTax;
    public static Double subTotal;
    public static Double taxPercentage;

    public static String sessionID = "";
    public static long analysisRequestCode = 0;

    public static boolean isQuestionsAnswered = false;
    public static boolean isFirstTimeUser = true;
    public static boolean isOrderedItems = false;

    public static String forgotEmailId = "";

    public static boolean isTermsAccepted = false;
    public static Double shippingPrice = 0.0;
    public static Double initialDiscount = 0.0;
    public static boolean collectCreditCardDetails = false;

    public static boolean isSeenInstructions = false;

    public static String password;

    public static Purchase purchase;

    public static boolean historyLoadingDone = false;

    public static boolean isPromoCodeApplied = false;

    public static double promoCodeDiscount = 0.0;

    public static boolean isReloadHistory = true;
    public static String promoCodeResponse;
    public static String promocodeApplied;


    public static int loginType = 1;

    public static boolean wasWentToResults = false;

    public static boolean deepLinkToOrderSummary = false;
    public static boolean isDeeplinkToConsultation = false;
    public static boolean isDeeplinkToResults = false;

    /**
     * Holds a reference to an android Location object, so whoever assigns it shares that same
     * instance with every reader.
     */
    public static Location location;
    public static boolean addPaymentInfo = false;

    public static String firstName = "";

    public static boolean shouldAskLocationPerm = true;
    public static LoginResponse loginResponse;

    public static TrackHistory trackHistory;

    /**
     * The list fields start as empty lists and can be appended to directly, while countryDataList
     * starts as null.
     */
    public static List<Order> orderHistories = new ArrayList<>();

    public static ArrayList<CountryData> countryDataList;
    public static boolean isFreeShipping = false;
    public static String shippingText = "USPS, 5–7 days";
    public static String clickId = null;
    public static String campaign = null;

    /**
     * Starts at ScreenCodes.splashScreen, 1000, until a screen assigns its own code.
     */
    public static int currentScreenCode = ScreenCodes.splashScreen;

    public static String orderId = "";

    public static ArrayList<String> removedProducts = new ArrayList<>();
    public static List<String> giftProductIds = new ArrayList<>();

    public static int lastImageIdForTrackHistory = 0;
    public static boolean updateWeekMonthData = false;
    public static boolean updateTrackHistoryData = false;



}
