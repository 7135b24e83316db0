/*
 * Static helpers that run blocking HTTP calls through OkHttp, wrapped by FirebasePerfOkHttpClient
 * for performance tracing, and add a SessionID header from StaticValues. Most methods copy the
 * body and HTTP code into a ServiceResponse whose status is set true whatever the code, so callers
 * must check getStatusCode. The JSON post instead returns the raw Response, or null. get, the JSON
 * post and put build their own client and ignore the one passed in, while getStream and the
 * RequestBody post use the caller's client.
 */
package torveren.CommonClasses;

import Models.ServiceResponse;

import android.util.Log;

import androidx.annotation.Keep;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

@Keep
public class ApiCall {

    private static final MediaType JSON  = MediaType.parse("application/json; charset=utf-8");

    public static ServiceResponse get(OkHttpClient client, String url) throws IOException {
        // The client parameter is overwritten with a new client that has 60-second connect, write
        // and read timeouts.
        client = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60,TimeUnit.SECONDS)
                .build();
        Response response = FirebasePerfOkHttpClient.execute(client.newCall(new Request.Builder().addHeader("SessionID",StaticValues.sessionID)
                .url(url).build()));
        ServiceResponse serviceResponse = new ServiceResponse();
        // string() reads the whole body into memory and closes it.
        serviceResponse.setResponse(response.body().string());
        serviceResponse.setStatusCode(response.code());
        serviceResponse.setStatus(true);
        return serviceResponse;
    }

    static ServiceResponse getStream(OkHttpClient client, String url) throws IOException {
        Response response = FirebasePerfOkHttpClient.execute(client.newCall(new Request.Builder().addHeader("SessionID",StaticValues.sessionID)
                .url(url).build()));
        ServiceResponse serviceResponse = new ServiceResponse();
        // peekBody copies the whole body without consuming it, so the byte stream below can still
        // be read; the caller must close that stream.
        serviceResponse.setResponse(response.peekBody(Long.MAX_VALUE).string());
        serviceResponse.setStatusCode(response.code());
        serviceResponse.setStatus(true);
        serviceResponse.setStream(response.body().byteStream());
        return serviceResponse;
    }

    static Response post(OkHttpClient client1, String url, String json) {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60,TimeUnit.SECONDS)
                .build();
        RequestBody body = RequestBody.create(JSON, json);
        Request request = new Request.Builder().addHeader("versionNumber", StaticValues.appVersion)
                .addHeader("SessionID", StaticValues.sessionID)
                .url(url)
                .post(body).build();


        long startTime = System.currentTimeMillis();
        Response response = null;
        // Network failures are caught and printed, leaving response null, so callers must handle a
        // null return.
        try {
            response = FirebasePerfOkHttpClient.execute(client.newCall(request));
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("POST API ", "post: request execution done");
        long endTime = System.currentTimeMillis();
        // Elapsed seconds to one decimal, used only for the log line below.
        float timespent = Math.round(((endTime - startTime) / 1000.0f) * 10) / 10.0f;


        Log.d("API Call data parse", "post: start time " + startTime + " end time " + endTime + " time spent " + timespent);

        return response;
    }

    static ServiceResponse put(OkHttpClient client1, String url, String json) throws IOException {
        // Uses 30-second timeouts, half those of get and the JSON post.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();

        RequestBody body = RequestBody.create(JSON,json);
        Response response = FirebasePerfOkHttpClient.execute(client.newCall(new Request.Builder()
                .addHeader("SessionID",StaticValues.sessionID).url(url).put(body).build()));
        ServiceResponse serviceResponse = new ServiceResponse();
        serviceResponse.setResponse(response.body().string());
        serviceResponse.setStatusCode(response.code());
        serviceResponse.setStatus(true);
        return serviceResponse;
    }

    /**
     * Unlike the JSON post, this sends no versionNumber header, and exceptions propagate to the
     * caller.
     */
    public static ServiceResponse post(OkHttpClient client, String url, RequestBody requestBody) throws IOException {
        Response response = FirebasePerfOkHttpClient.execute(client.newCall(new Request.Builder().addHeader("SessionID",StaticValues.sessionID)
                .url(url).post(requestBody).build()));
        ServiceResponse serviceResponse = new ServiceResponse();
        serviceResponse.setResponse(response.body().string());
        serviceResponse.setStatusCode(response.code());
        serviceResponse.setStatus(true);
        return serviceResponse;
    }
}
