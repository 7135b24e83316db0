// Stand-in for the Firebase Instance ID SDK, which can't be had here without the rest of Firebase:
// getToken() answers a random UUID made once and kept for the life of the process. No server is
// asked for it.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private static final String TOKEN = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return TOKEN;
    }
}
