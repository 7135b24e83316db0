// Stand-in for the Facebook SDK's GraphRequest (the Graph API can't be reached here). Only the
// "me" request is supported: executeAsync() answers, on the main thread, a JSONObject with "id" and
// those of the requested "fields" (comma-separated; "email", "name") that the stand-in account
// sets: LoginManager.standInEmail / LoginManager.standInName. A null email leaves "email" out, as
// for a Facebook account that does not share one.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.login.LoginManager;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject me = new JSONObject();
                try {
                    me.put("id", accessToken != null ? accessToken.getUserId() : "");
                    String fields = parameters.getString("fields", "");
                    for (String field : fields.split(",")) {
                        String f = field.trim();
                        if (f.equals("email") && LoginManager.standInEmail != null)
                            me.put("email", LoginManager.standInEmail);
                        else if (f.equals("name") && LoginManager.standInName != null)
                            me.put("name", LoginManager.standInName);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.onCompleted(me, new GraphResponse(me));
            }
        });
    }
}
