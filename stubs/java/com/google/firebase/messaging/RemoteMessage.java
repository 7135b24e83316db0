// Stand-in for the Firebase Cloud Messaging SDK's RemoteMessage, which can't be had here
// (firebase-messaging is not served). Built from a Bundle as the real one is:
//   "from"                       -> getFrom()
//   "gcm.notification.body"      -> getNotification().getBody() (getNotification() is null without it)
//   every other String value whose key does not start with "gcm." or "google." -> getData()
// e.g. a test: Bundle b = new Bundle(); b.putString("gcm.notification.body", "Hi");
//              b.putString("openAddPaymentMethod", "1"); new RemoteMessage(b)
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public String getFrom() {
        return bundle.getString("from");
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof String && !key.equals("from")
                    && !key.startsWith("gcm.") && !key.startsWith("google.")) {
                data.put(key, (String) value);
            }
        }
        return data;
    }

    public Notification getNotification() {
        if (bundle.getString("gcm.notification.body") == null)
            return null;
        return new Notification(bundle.getString("gcm.notification.body"));
    }

    public static class Notification {
        private final String body;

        Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}
