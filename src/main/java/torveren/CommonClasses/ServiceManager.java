/*
 * Builds HTTP requests for a remote service and runs each one as an AsyncTask on the shared thread
 * pool, reporting every outcome through a single callback interface. Each public method assembles
 * a URL from StaticValues.SERVICE_BASE_URL plus an endpoint name and, for POSTs, a JSON body built
 * with Gson or org.json, then starts an HttpGetAsync or HttpPostAsync that carries the caller's
 * action code. On a worker thread the task calls httpGet or httpPost, which pass the one
 * OkHttpClient owned by this instance to ApiCall and turn exceptions into error codes on a
 * ServiceResponse. Back on the main thread the task hands that response and the unchanged action
 * code to ServiceCallBacks.onServiceCallSuccess, whether the request succeeded or failed. Tasks
 * run in parallel, so responses can arrive in any order and callers tell them apart by action
 * code.
 */
package torveren.CommonClasses;

import Models.Address;
import Models.AnalysisRequest;
import Models.CardDetails;
import Models.LoginRequest;
import Models.NotificationPref;
import Models.Purchase;
import Models.PushTokenDetails;
import Models.Question;
import Models.ServiceResponse;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.List;

import javax.net.ssl.SSLException;

import okhttp3.OkHttpClient;
import okhttp3.Response;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ServiceManager
 * Description: class which manager the Network call for Requesting and Receiving Data from Server
 * pre-execute() - is callback received when a task is being started
 * post-execute() - is callback received whenever task has returned value ,immedietly the value returned from doinbacground is received
 */
public class ServiceManager {

    private static final String TAG = "Service Manger";
    /**
     * Action codes such as this one mean nothing to this class: each travels with its task and
     * comes back unchanged as the second argument of the callback, so callers choose which one to
     * pass.
     */
    public static final int REQUEST_ANALYSIS_RESULTS = 4;
    /**
     * Receives every finished GET and POST result, failures included; it is set once in the
     * constructor and shared by all tasks this instance starts.
     */
    ServiceCallBacks callBacks;
    /**
     * One OkHttpClient serves all requests of this instance and is passed to ApiCall by each http
     * helper; OkHttp keeps its connection pool per client, so all tasks here share it.
     */
    OkHttpClient client;

    public static final int GET_ANALYSIS_STATUS = 3;

    public static final int UPLOAD_IMAGE = 1;

    public static final int LOGIN_USER = 6;

    public static final int GET_RE_ORDER_PRODUCTS = 24;

    public static final int REGISTER_USER = 5;
    public static final int SEND_DEVICE_DETAILS = 2;
    /**
     * Error codes, unlike action codes, are written into ServiceResponse.errorCode by the http
     * helpers: 5 for an unknown host, a socket timeout or an SSL failure, 6 for a connect timeout,
     * and 7 for any other exception.
     */
    public static final int ERROR_INTERNET_CONNECTION = 5;
    public static final int ERROR_CONNECTION_TIMEOUT = 6;
    public static final int ERROR_SERVER = 7;
    public static final int MAX_ERROR_LIMIT = 3;
    public static final int FORGOT_PASSWORD = 7;
    public static final int UPDATE_UPSELL_SUBSCRIPTION = 14;
    public static final int PLACE_REORDER = 20;
    public static final int RESET_PASSWORD = 8;

    public static final int GET_ORDER_HISTORY_CODE = 18;
    public static final int PAUSEORCANCEL_SUBSCRIPTION = 28;
    public static final int REACTIVE_SUBSCRIPTION = 29;

    public static final int CREATE_CUSTOMER_SESSION = 9;

    public static final int REQUEST_UPDATE_PASSWORD = 19;
    public static final int GET_ALL_PRODUCT_INFO = 11;


    public static final int UPDATE_PAYMENT_DETAILS = 22;
    public static final int PLACE_SUBSCRIPTION = 13;
    public static final int GET_HISTORY_CHUNK = 17;
    public static final int GET_CURRENT_ORDER = 23;
    public static final int GET_AVAILABLE_COUNTRY = 27;

    public static final int REQUEST_SEND_ANALYTICS = 15;
    public static final int GET_PRODUCT_INFO_BY_ID = 16;
    public static final int GET_TRACK_HISTORY_CHUNK = 25;
    public static final int GET_WEEK_MONTH_CHUNK = 26;

    public static final int CHIEF_MEDIA_ANALYTICS = 50;
    public static final int SESSION_ID = 100;
    public static final String TAG_LOG = "ServiceManager";
    public static final int GET_SERVICE_TAX = 12;
    public static final int UPDATE_ADDRESS = 21;
    public static final int UPDATE_NOTIFY_PREF = 24;

    public static final int GET_PRODUCT_VERSION = 10;

    /**
     * Every task started by this instance reports to the given callback, so it must be non-null
     * before the first request completes.
     */
    public ServiceManager(ServiceCallBacks callBacks) {
        this.callBacks = callBacks;
        client = new OkHttpClient();

    }

    /**
     * Gson serializes the whole request, so the JSON keys follow AnalysisRequest's fields or their
     * Gson annotations. The value query parameter is the current time in milliseconds, which makes
     * the URL differ from one call to the next.
     */
    public void uploadImage(AnalysisRequest request, int action_code) {
        String url = StaticValues.SERVICE_BASE_URL + "UploadBaseImage?value=" + new Date().getTime();
        String body = new Gson().toJson(request);
        new HttpPostAsync(body, action_code).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
    }

    public void getAnalysisStatus(int imageid, int action_code) {
        // The image id is an int, so it can go into the path with no escaping.
        String url = StaticValues.SERVICE_BASE_URL + "GetImageAnalysisStatusProgress/" + imageid;
        new HttpGetAsync(action_code).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
    }

    public void getAnalysisResults(int imageid, List<Question> questions, int action_code) {
        String url = StaticValues.SERVICE_BASE_URL + "GetAnalysisResults?value=" + new Date().getTime();
        // Stays null when questions is null or empty. org.json's put with a null value removes the
        // key, so the body then carries only ImageID, e.g. {"ImageID":42}.
        JSONArray questionList = null;
        if (questions != null && questions.size() > 0) {
            // Gson produces a JSON array string, which is parsed back into a JSONArray so that
            // Questions is nested as an array rather than as a quoted string.
            String total_question = new Gson().toJson(questions);
            try {
                questionList = new JSONArray(total_question);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        JSONObject requestBody = new JSONObject();
        // A JSONException from either put is only logged, and the request is still sent with
        // whatever keys were added.
        try {
            requestBody.put("ImageID", imageid);
            requestBody.put("Questions", questionList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String body = requestBody.toString();
        new HttpPostAsync(body, action_code).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
    }

    public void registerUser(LoginRequest registerRequest, int action_code) {
        String url = StaticValues.SERVICE_BASE_URL + "RegisterUser" + "?value=" + new Date().getTime();
        // Body is the Gson form of the LoginRequest; loginUser sends the same type to its own
        // endpoint.
        String body = new Gson().toJson(registerRequest);

        Log.d(TAG, "registerUser: sending request");
        new HttpPostAsync(body, action_code).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
    }


    public void updateUpsellProducts(String email, int imageID, List<String> addOnProductIdsList, int action_code) {
        String url = StaticValues.SERVICE_BASE_URL + "AddUpsellProductToSubscription" + "?value=" + new Date().getTime();

        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("email", email);
            requestBody.put("imageID", imageID);
            // The id list is copied into a JSONArray so it serializes as a JSON array of strings
            // rather than as one text value.
            JSONArray jsonArray = new JSONArray(addOnProductIdsList);
            requestBody.put("productIdsList", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String body = requestBody.toString();
        new HttpPostAsync(body, action_code).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
    }


    public void loginUser(LoginRequest loginRequest, int action_code) {
        String url = StaticValues.SERVICE_BASE_URL + "LoginUser" + "?value=" + new Date().getTime();

        // Same Gson serialization of LoginRequest as registerUser, differing only in the endpoint.
        String body = new Gson().toJson(loginRequest);
        new HttpPostAsync(body, action_code).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
    }

    public void forgotPassword(String email, int action_code) {
        String url = StaticValues.SERVICE_BASE_URL + "ForgotPassword" + "?value=" + new Date().getTime();
        String body = "\"" + email + "\"";
        new HttpPostAsync(body, action_code).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
    }

    public void resetPassword(String email, String currentPassword, String newPassword, int action_code) {
        String url = StaticValues.SERVICE_BASE_URL + "ResetPassword" + "?value=" + new Date().getTime();

        JSONObject resetPassowrd = new JSONObject();

        try {
            resetPassowrd.put("email", email);
            resetPassowrd.put("newPassword", newPassword);
            // The currentPassword argument is sent under the key tempPassword.
            resetPassowrd.put("tempPassword", currentPassword);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String body = resetPassowrd.toString();
        new HttpPostAsync(body, action_code).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
    }


    public void saveAnalytics(AnalyticsInfo analyticsInfo, int action_code) {

        String url = StaticValues.SERVICE_BASE_URL + "SaveAnalyticsInfo" + "?value=" + new Date().getTime();
        JSONObject requestBody = new JSONObject();

        try {
            // The session id and email sit at the top level, and the per-screen entries are added
            // below as the AnalyticsDetails array.
            requestBody.put("SesionID", analyticsInfo.getSessionID());
            requestBody.put("EmailID", analyticsInfo.getEmailID());

            JSONArray jsonArray = new JSONArray();
            // Each screen entry becomes one object in AnalyticsDetails. TimeSpent is converted to
            // a string, so a value of 12 is sent as "12".
            for (ScreenAnalyticsInfo screenInfo : analyticsInfo.getAnalyticsInfoList()) {

                JSONObject screenObject = new JSONObject();

                screenObject.put("ScreenCode", screenInfo.getScreenCode());
                screenObject.put("TimeSpent", String.valueOf(screenInfo.getTimeSpent()));
                screenObject.put("comments", screenInfo.getComments());


                jsonArray.put(screenObject);
                Log.d(TAG_LOG, "saveAnalytics " + screenInfo.getScreenCode() + "screencodeTimeSpent :" + screenInfo.getTimeSpent() +
                        " ScreenCode :" + screenInfo.getScreenCode() + " Comment :" + screenInfo.getComments() + "sessionId :"
                        + analyticsInfo.getSessionID());
            }

            requestBody.put("AnalyticsDetails", jsonArray);

        } catch (Exception e) {
            // This broad catch also absorbs runtime failures inside the loop, such as a null list,
            // and the body is still sent with whatever keys were added before the failure.
            e.printStackTrace();
        }


        String body = requestBody.toString();


        new HttpPostAsync(body, action_code).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
    }

    public void saveAnalyticGet(AnalyticsInfo analyticsInfo, int action_code) {
        // Only the first screen entry is sent. An empty list makes get(0) throw on the calling
        // thread before any task is started. Query values are percent-encoded before being
        // appended.
        String url = StaticValues.SERVICE_BASE_URL + "SaveAnalyticsInfo" + "?EmailID=" + Uri.encode(String.valueOf(analyticsInfo.getEmailID())) + "&SessionId" +
                "=" + Uri.encode(String.valueOf(analyticsInfo.getSessionID())) + "&ScreenCode=" + Uri.encode(String.valueOf(analyticsInfo.getAnalyticsInfoList().get(0).getScreenCode()))
                + "&TimeSpent=" + Uri.encode(String.valueOf(analyticsInfo.getAnalyticsInfoList().get(0).getTimeSpent())) + "&Comments=" +
                Uri.encode(String.valueOf(analyticsInfo.getAnalyticsInfoList().get(0).getComments()));

        new HttpGetAsync(action_code).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
    }

    public void sendPushTokenDetails(PushTokenDetails pushTokenDetails, int action_code) {
        String url = StaticValues.SERVICE_BASE_URL + "DeviceInformation" + "?value=" + new Date().getTime();
        JSONObject requestBody = new JSONObject();

        try {
            requestBody.put("DeviceName", pushTokenDetails.getDeviceName());
            requestBody.put("DevicePlatform", pushTokenDetails.getDevicePlatform());
            requestBody.put("DeviceVersion", pushTokenDetails.getDeviceVersion());
            requestBody.put("EmailId", pushTokenDetails.getEmailID());
            // Opt-in is sent as true whatever the details object holds.
            requestBody.put("IsOptInForNotifications", true);
            requestBody.put("LangCode", pushTokenDetails.getLanguageCode());
            requestBody.put("PushId", pushTokenDetails.getPushId());
            requestBody.put("TimeZoneOffset", pushTokenDetails.getTimeZoneOffset());
            requestBody.put("height", pushTokenDetails.getScreenHeight());
            requestBody.put("width", pushTokenDetails.getScreenWidth());
            // All values are copied from the getters as they are; the broad catch lets the request
            // go out even if one getter throws.
            requestBody.put("AppsFlyerDeviceUniqueID", pushTokenDetails.getAppsFlyerDeviceUniqueID());
        } catch (Exception e) {
            e.printStackTrace();
        }

        String body = requestBody.toString();
        new HttpPostAsync(body, action_code).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);

    }

    public void getOrderHistory(int action_code, String email) {
        // The email is percent-encoded, so an address containing a plus sign arrives as %2B rather
        // than being read as a space.
        String url = StaticValues.SERVICE_BASE_URL + "OrderHistory" + "?EmailID=" + Uri.encode(email);
        new HttpGetAsync(action_code).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
    }
    /**
     * Same request as the two-argument form, but the address is read from the global
     * StaticValues.emailId at the moment of the call.
     */
    public void getOrderHistory(int action_code) {
        String url = StaticValues.SERVICE_BASE_URL + "OrderHistory" + "?EmailID=" + Uri.encode(StaticValues.emailId);
        new HttpGetAsync(action_code).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
    }

    public void getReOrderrableProducts(String email, int action_code) {
        // The encoded email forms the last path segment rather than a query parameter.
        String url = StaticValues.SERVICE_BASE_URL + "GetAllProductsForReOrderV2/" + Uri.encode(email);
        new HttpGetAsync(action_code).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
    }

    public void updateOrRemoveUpsellProductsV2(int imageID, List<String> droppedProductIdsList,
                                               List<String> addOnProductIdsList, int action_code) {
        String url = StaticValues.SERVICE_BASE_URL + "CustomizeReorderProducts" + "?value=" + new Date().getTime();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("imageID", imageID);
            // Both lists are wrapped as JSONArrays, so the server receives two arrays of product
            // ids next to the image id.
            jsonObject.put("droppedProductIdsList", new JSONArray(droppedProductIdsList));
            jsonObject.put("addOnProductIdsList", new JSONArray(addOnProductIdsList));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new HttpPostAsync(jsonObject.toString(), action_code).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
    }

    public void placeReorder(String cvvCode, String email, List<String> productList, String promoCode, int action_code) {
        // Unlike most endpoints here, no value timestamp is appended to this URL.
        String url = StaticValues.SERVICE_BASE_URL + "ReorderProducts";

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("email", email);
            jsonObject.put("productIdsList", new JSONArray(productList));
            jsonObject.put("cvv", cvvCode);
            // The card security code and promo code travel in the same body as the product id
            // array.
            jsonObject.put("promoCode", promoCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new HttpPostAsync(jsonObject.toString(), action_code).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
    }

    public void getAllProductInfo(int action_code) {
        // No query string is added, so repeated calls use an identical URL.
        new HttpGetAsync(action_code).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, StaticValues.SERVICE_BASE_URL + "getAllProductsInfo");
    }

    public void getHistoryChunk(String email, int lastImageID, int action_code) {

        String time_stamp = "?value=" + new Date().getTime();
        String url = StaticValues.SERVICE_BASE_URL + "UserTrackHistoryChunk" + time_stamp;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("email", email);
            // The email and lastImageID form the whole body; getTrackHistoryChunk sends the same
            // two keys plus chunkSize.
            jsonObject.put("lastImageID", lastImageID);

        } catch (Exception e) {
            e.printStackTrace();
        }

        new HttpPostAsync(jsonObject.toString(), action_code).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
    }

    public void getCurrentOrderDetails(String email, int action_code) {
        // The encoded email forms the last path segment.
        String url = StaticValues.SERVICE_BASE_URL + "GetCurrentOrderDetails/" + Uri.encode(email);
        new HttpGetAsync(action_code).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
    }

    public void updatePaymentDetails(CardDetails cardDetails, String email, int action_code) {
        String url = StaticValues.SERVICE_BASE_URL + "UpdatePaymentMethod";

        JSONObject requestBody = new JSONObject();
        Gson gson = new Gson();
        try {
            // CardDetails is serialized with Gson and parsed into a JSONObject so cardDetails is
            // nested as an object; putting the Gson string directly would send it as a quoted
            // string.
            requestBody.put("cardDetails", new JSONObject(gson.toJson(cardDetails)));
            requestBody.put("emailID", email);
            Log.d("json", "updatePaymentDetails: request built");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new HttpPostAsync(requestBody.toString(), action_code).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);

    }

    public void placeOrder(Purchase purchase, int action_code) {
        // The Purchase is serialized whole; getServiceTax posts the same Gson form to
        // CalculateOrderTotal.
        String body = new Gson().toJson(purchase);
        String url = StaticValues.SERVICE_BASE_URL + "subscribeUser" + "?value=" + new Date().getTime();

        new HttpPostAsync(body, action_code).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
    }



    public void createCustomerSession(int action_code, String latitude, String longitude) {
        String url = StaticValues.SERVICE_BASE_URL + "createCustomerSession" + "?value=" + new Date().getTime();
        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("AppVersion", StaticValues.appVersion);
            // Browser is always the fixed value Android, while the app and OS versions come from
            // StaticValues and DeviceUtils.
            requestBody.put("Browser", "Android");
            requestBody.put("DeviceOS", DeviceUtils.getOSVersion());

            JSONObject locationDetails = new JSONObject();
            // Latitude and longitude are kept as the strings passed in and nested under
            // LocationDetails.
            locationDetails.put("Latitude", latitude);
            locationDetails.put("Longitude", longitude);

            requestBody.put("LocationDetails", locationDetails);


        } catch (JSONException e) {
            e.printStackTrace();
        }

        String body = requestBody.toString();

        new HttpPostAsync(body, action_code).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);

    }

    public void getServiceTax(Purchase purchase, int action_code) {
        String url = StaticValues.SERVICE_BASE_URL + "CalculateOrderTotal" + "?value=" + new Date().getTime();
        String req = new Gson().toJson(purchase);

        new HttpPostAsync(req, action_code).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
    }

    public void getAvailableCountriesAndStates( int action_code){
        String url = StaticValues.SERVICE_BASE_URL+"GetAllSupportedCountriesWithStates"+"?value="+new Date().getTime();
        new HttpGetAsync(action_code).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
    }


    public void pauseOrCancelSubscription(String email, String type, int action_code){
        String url = StaticValues.SERVICE_BASE_URL+"PauseOrCancelSubscription ";

        JSONObject requetBody = new JSONObject();
        Gson g = new Gson();

        try {
            // EmailID and Type form the whole body; reactiveSubscription builds an identical body
            // for its own endpoint.
            requetBody.put("EmailID", email);
            requetBody.put("Type",type);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        new HttpPostAsync(requetBody.toString(), action_code).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,url);

    }

    public void reactiveSubscription(String email, String type, int action_code){
        String url = StaticValues.SERVICE_BASE_URL+"ReactiveSubscription ";

        JSONObject requetBody = new JSONObject();
        Gson g = new Gson();

        try {
            requetBody.put("EmailID", email);
            requetBody.put("Type",type);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        new HttpPostAsync(requetBody.toString(), action_code).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,url);

    }

    public void updatePassword(int loginTypeID, String currentPassword, String email, String newPassowrd, int action_code){
        String url = StaticValues.SERVICE_BASE_URL+"UpdatePassword";
        JSONObject requestBody = new JSONObject();

        try {
            requestBody.put("currentPassword", currentPassword);
            // LoginTypeID is sent as a number and the other three fields as strings.
            requestBody.put("LoginTypeID", loginTypeID);
            requestBody.put("email", email);
            requestBody.put("newPassword", newPassowrd);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        new HttpPostAsync(requestBody.toString(), action_code).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
    }

    public void updateAddress(Address billingAddress, boolean billingSameAsShipping, String email, Address shippingAddress, int action_code){
        String url = StaticValues.SERVICE_BASE_URL+"UpdateAddressForSubscription";

        JSONObject requestBody = new JSONObject();
        Gson g = new Gson();

        try {
            // Each address is Gson-serialized and parsed back so both are nested as JSON objects.
            // billingSameAsShipping is sent as a boolean beside them, and both addresses are sent
            // even when it is true.
            JSONObject billing = new JSONObject(g.toJson(billingAddress));
            JSONObject shipping = new JSONObject(g.toJson(shippingAddress));

            requestBody.put("billingAddress", billing);
            requestBody.put("billingSameAsShipping", billingSameAsShipping);
            requestBody.put("email", email);
            requestBody.put("shippingAddress", shipping);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        new HttpPostAsync(requestBody.toString(), action_code).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);

    }

    public void updateNotificationPref(NotificationPref s, int code){
        String url = StaticValues.SERVICE_BASE_URL+"UpdateNotificationPreferences";

        JSONObject notifyREq = null;

        Gson gson = new Gson();

        try {
            // The NotificationPref is sent exactly as Gson serializes it, with no wrapping object
            // around it.
            notifyREq = new JSONObject(gson.toJson(s));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new HttpPostAsync(notifyREq.toString(), code).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
    }


    public void getProductVersion(int action_code) {
        // No query string is added, so repeated calls use an identical URL.
        new HttpGetAsync(action_code).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, StaticValues.SERVICE_BASE_URL +
                "getProductsVersion");
    }

    public void getProductById(String productId, int action_code){
        String timestamp = "?value="+ new Date().getTime();
        // productId is placed into the path as given, without Uri.encode, ahead of the timestamp
        // query.
        String url = StaticValues.SERVICE_BASE_URL+"GetProductInfo/"+productId+timestamp;

        new HttpGetAsync(action_code).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);

    }

    public void getTrackHistoryChunk(String email, int lastImageID, int chunkSize, int action_code) {

        String time_stamp = "?value=" + new Date().getTime();
        String url = StaticValues.SERVICE_BASE_URL + "GetTrackHistoryForVisualization" + time_stamp;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("email", email);
            // chunkSize is sent as given; getWeekMonthGraphData reuses this shape with a fixed
            // chunkSize of -1 and no lastImageID.
            jsonObject.put("chunkSize", chunkSize);
            jsonObject.put("lastImageID", lastImageID);

        } catch (Exception e) {
            e.printStackTrace();
        }

        new HttpPostAsync(jsonObject.toString(), action_code).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
    }

    public void getWeekMonthGraphData(String email, int action_code){
        String time_stamp = "?value=" + new Date().getTime();
        String url = StaticValues.SERVICE_BASE_URL + "getWeeklyAndMonthlyVisualizationHistory" + time_stamp;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("email", email);
            jsonObject.put("chunkSize", -1);

        } catch (Exception e) {
            e.printStackTrace();
        }

        new HttpPostAsync(jsonObject.toString(), action_code).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);

    }

    /**
     * The URL is used exactly as supplied, without SERVICE_BASE_URL in front, so callers must pass
     * a complete address.
     */
    public void logCheifMediaAnalytics(String url, int action_code){
        new HttpGetAsync(action_code).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
    }


    /**
     * Runs on the task's worker thread and does not throw: every exception becomes an error code
     * and message on the returned response, which is otherwise whatever ApiCall.get returns.
     */
    private ServiceResponse httpGet(String url) {
        ServiceResponse resp = new ServiceResponse();

        try {
            if (hasActiveInternetConnection()) {
                // Spaces are replaced by %20 before the call, so GetProductInfo/a b becomes
                // GetProductInfo/a%20b; all other characters are left as they are.
                url = url.replaceAll(" ", "%20");
                resp = ApiCall.get(client, url);
            }
            else {
                resp.errorCode = ERROR_INTERNET_CONNECTION;
            }

        } catch (UnknownHostException e) {
            e.printStackTrace();
            // An unknown host, a socket timeout and an SSL failure all map to
            // ERROR_INTERNET_CONNECTION, while only the Apache ConnectTimeoutException maps to
            // ERROR_CONNECTION_TIMEOUT.
            resp.errorCode = ERROR_INTERNET_CONNECTION;
            resp.message = e.getMessage();
        }

        catch (ConnectTimeoutException e) {
            e.printStackTrace();
            resp.errorCode = ERROR_CONNECTION_TIMEOUT;
            resp.message = e.getMessage();
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            resp.errorCode = ERROR_INTERNET_CONNECTION;
            resp.message = e.getMessage();

        } catch (SSLException e) {
            e.printStackTrace();
            resp.errorCode = ERROR_INTERNET_CONNECTION;
            resp.message = e.getMessage();

        } catch (Exception e) {
            e.printStackTrace();
            // Any other exception, including runtime ones thrown from ApiCall, is reported as
            // ERROR_SERVER with the exception's message.
            resp.errorCode = ERROR_SERVER;
            resp.message = e.getMessage();
        }

        return resp;
    }

    /**
     * Unlike httpGet, this builds the ServiceResponse itself from the OkHttp Response. status
     * starts false and becomes true only once a body has been read.
     */
    public ServiceResponse httpPost(String url, String body) {

        ServiceResponse resp = new ServiceResponse();
        Response response;
        resp.status = false;
        try {
            if (hasActiveInternetConnection()) {
                response = ApiCall.post(client, url, body);
                // The timer starts after ApiCall.post has returned, so the logged duration covers
                // reading the body, not the full round trip.
                long start_time = System.currentTimeMillis();
                Log.d(TAG, "httpPost: time taken start time " + start_time);
                if (response != null && response.body() != null) {

                    // string() reads the whole body into memory and can be called only once. The
                    // status code is stored too, so a non-2xx reply that has a body still yields
                    // status true.
                    String responseString = response.body().string();
                    int statusCode = response.code();
                    resp.response = responseString;
                    resp.statusCode = statusCode;
                    resp.status = true;
                } else {
                    // A missing Response or body gives an empty string, statusCode 0 and status
                    // false, with errorCode left at its default.
                    resp.response = "";
                    resp.statusCode = 0;
                    resp.status = false;
                }


                long end_time = System.currentTimeMillis();
                // Milliseconds are turned into seconds rounded to one decimal: 1234 ms gives
                // 1.234, times 10 rounds to 12, and dividing by 10 logs 1.2.
                float sec = (end_time - start_time) / (float) 1000;
                float f = Math.round(sec * 10) / (float) 10;
                Log.d(TAG, "httpPost: time taken " + f);
            }
            else {
                resp.errorCode = ERROR_INTERNET_CONNECTION;
            }

        } catch (UnknownHostException e) {
            e.printStackTrace();
            resp.errorCode = ERROR_INTERNET_CONNECTION;
            resp.message = e.getMessage();
        }

        catch (ConnectTimeoutException e) {
            e.printStackTrace();
            resp.errorCode = ERROR_CONNECTION_TIMEOUT;
            resp.message = e.getMessage();
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            resp.errorCode = ERROR_INTERNET_CONNECTION;
            resp.message = e.getMessage();

        } catch (SSLException e) {
            e.printStackTrace();
            resp.errorCode = ERROR_INTERNET_CONNECTION;
            resp.message = e.getMessage();

        } catch (Exception e) {
            e.printStackTrace();
            resp.errorCode = ERROR_SERVER;
            resp.message = e.getMessage();
        }

        return resp;
    }

    /**
     * Same error mapping as httpGet, but it delegates to ApiCall.getStream and leaves spaces in
     * the URL as they are.
     */
    private ServiceResponse httpGetStream(String url) {
        ServiceResponse resp = new ServiceResponse();

        try {
            if (hasActiveInternetConnection()) {
                resp = ApiCall.getStream(client,url);
            }
            else {
                resp.errorCode = ERROR_INTERNET_CONNECTION;
            }

        } catch (UnknownHostException e) {
            e.printStackTrace();
            resp.errorCode = ERROR_INTERNET_CONNECTION;
            resp.message = e.getMessage();
        }

        catch (ConnectTimeoutException e) {
            e.printStackTrace();
            resp.errorCode = ERROR_CONNECTION_TIMEOUT;
            resp.message = e.getMessage();
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            resp.errorCode = ERROR_INTERNET_CONNECTION;
            resp.message = e.getMessage();

        } catch (SSLException e) {
            e.printStackTrace();
            resp.errorCode = ERROR_INTERNET_CONNECTION;
            resp.message = e.getMessage();

        } catch (Exception e) {
            e.printStackTrace();
            resp.errorCode = ERROR_SERVER;
            resp.message = e.getMessage();
        }

        return resp;
    }

    /**
     * Same error mapping as httpGet; the result of ApiCall.put is returned as it is.
     */
    private ServiceResponse httpPut(String url, String body) {
        ServiceResponse r = new ServiceResponse();
        try {
            if (hasActiveInternetConnection()) {
                r = ApiCall.put(client, url, body);
            }
            else {
                r.errorCode = ERROR_INTERNET_CONNECTION;
            }
        } catch (UnknownHostException e) {
            e.printStackTrace();
            r.errorCode = ERROR_INTERNET_CONNECTION;
            r.message = e.getMessage();
        }
        catch (ConnectTimeoutException e) {
            e.printStackTrace();
            r.errorCode = ERROR_CONNECTION_TIMEOUT;
            r.message = e.getMessage();
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            r.errorCode = ERROR_INTERNET_CONNECTION;
            r.message = e.getMessage();

        } catch (SSLException e) {
            e.printStackTrace();
            r.errorCode = ERROR_INTERNET_CONNECTION;
            r.message = e.getMessage();

        } catch (Exception e) {
            e.printStackTrace();
            r.errorCode = ERROR_SERVER;
            r.message = e.getMessage();
        }
        return r;
    }

    // Connectivity is not checked; requests are always attempted.
    private static boolean hasActiveInternetConnection() {
        return true;
    }

    /**
     * A non-static inner class, so doInBackground can call the outer httpGet and onPostExecute can
     * reach callBacks. Each instance runs only once, because AsyncTask allows a single execution
     * per object.
     */
    class HttpGetAsync extends AsyncTask<String, Void, ServiceResponse> {

        int requestCode;
        /**
         * Set in onPreExecute on the main thread and read in onPostExecute, so the logged time
         * spans any wait in the executor queue plus the request itself.
         */
        long startTime;

        HttpGetAsync(int requestCode) {
            this.requestCode = requestCode;
        }

        @Override
        protected ServiceResponse doInBackground(String... strings) {
            // Only the first argument is used; every caller in this class passes exactly one URL.
            String url = strings[0];
            return httpGet(url);
        }

        @Override
        protected void onPostExecute(ServiceResponse serviceResponse) {
            super.onPostExecute(serviceResponse);
            long currentTimeMillis = System.currentTimeMillis();
            float sec = (currentTimeMillis - startTime) / (float) 1000;
            float f = Math.round(sec * 10) / (float) 10;
            Log.d(TAG_LOG, "GET Time Taken : " + f + " requestCode :" + requestCode);

            // Runs on the main thread. Errors arrive here too, and only the fields of the response
            // tell them apart from successes.
            callBacks.onServiceCallSuccess(serviceResponse, requestCode);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            startTime = System.currentTimeMillis();
            Log.d(TAG, "onServiceCallSuccess: session ID " + StaticValues.sessionID);
        }
    }

    /**
     * Holds the body in a field because the execute arguments carry only the URL; the task
     * otherwise mirrors HttpGetAsync, with POST in place of GET.
     */
    public class HttpPostAsync extends AsyncTask<String, Void, ServiceResponse> {

        int requestCode;
        String requestBody;
        long startTime;

        public HttpPostAsync(String requestBody, int requestCode) {
            this.requestBody = requestBody;
            this.requestCode = requestCode;
            // Logs from the constructor, which runs on whatever thread creates the task, before
            // anything is queued.
            Log.d(TAG, "onStart: session ID " + StaticValues.sessionID);
        }

        @Override
        protected ServiceResponse doInBackground(String... strings) {
            String url = strings[0];
            return httpPost(url, requestBody);
        }

        @Override
        protected void onCancelled(ServiceResponse serviceResponse) {
            super.onCancelled(serviceResponse);
            // A cancelled task reports to the same callback. AsyncTask passes the background
            // result here, or null if doInBackground had not finished, so receivers must handle a
            // null response.
            callBacks.onServiceCallSuccess(serviceResponse, requestCode);
        }

        @Override
        protected void onPostExecute(ServiceResponse r) {
            super.onPostExecute(r);
            long currentTimeMillis = System.currentTimeMillis();
            float sec = (currentTimeMillis - startTime) / (float) 1000;
            float f = Math.round(sec * 10) / (float) 10;
            Log.d(TAG_LOG, "POST Time Taken : " + f + " end time " + currentTimeMillis +
                    " requestCode :" + requestCode);
            callBacks.onServiceCallSuccess(r, requestCode);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Taken before the task is queued on the executor, so the logged POST time includes
            // any wait for a free thread.
            startTime = System.currentTimeMillis();
            Log.d(TAG, "onPreExecute: start time " + startTime + "request code " + requestCode);
        }
    }


    /**
     * The single entry point for every outcome: actionCode is the value given to the request
     * method, and r may be null when a POST was cancelled.
     */
    public interface ServiceCallBacks {
        void onServiceCallSuccess(ServiceResponse r, int actionCode);
    }

}
