// Stand-in for the Firebase Performance Monitoring SDK's OkHttp wrapper, which can't be had here
// (firebase-perf is not served): execute() runs the call as it is, measuring nothing.
package com.google.firebase.perf.network;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public class FirebasePerfOkHttpClient {

    public static Response execute(Call call) throws IOException {
        return call.execute();
    }
}
