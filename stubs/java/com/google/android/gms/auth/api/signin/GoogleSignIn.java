// Stand-in for Google Sign-In's GoogleSignIn (play-services-auth; Google Sign-In is a sign-in
// service that can't be had here). GoogleSignInAccount and GoogleSignInOptions are the real ones
// from play-services-base; Task/Tasks and ApiException are the real play-services-tasks/-basement.
//
// The stand-in's signed-in Google account is a setting a test or a person can change:
//   GoogleSignIn.standInEmail        the account's email (null: the sign-in fails, status 12500)
//   GoogleSignIn.standInDisplayName  the account's display name
// GoogleSignInClient.getSignInIntent() gives an Intent (action STAND_IN_SIGN_IN_ACTION, extra
// EXTRA_EMAIL = standInEmail). No activity answers it on a device; under Robolectric a test returns
// a result for it, e.g. shadowOf(activity).receiveResult(startedIntent, Activity.RESULT_OK,
// new Intent().putExtra(GoogleSignIn.EXTRA_EMAIL, "someone@example.com")). getSignedInAccountFromIntent
// then answers the account with that email (or standInEmail when the extra is absent); a null
// Intent (sign-in backed out of) answers ApiException with status 12501 (cancelled).
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.UUID;

public final class GoogleSignIn {

    public static final String STAND_IN_SIGN_IN_ACTION = "com.google.android.gms.auth.STAND_IN_SIGN_IN";
    public static final String EXTRA_EMAIL = "email";

    public static String standInEmail = "google.user@example.com";
    public static String standInDisplayName = "Google User";

    private static final int SIGN_IN_FAILED = 12500;
    private static final int SIGN_IN_CANCELLED = 12501;

    private static GoogleSignInAccount lastSignedInAccount;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastSignedInAccount;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null)
            return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED)));
        String email = data.hasExtra(EXTRA_EMAIL) ? data.getStringExtra(EXTRA_EMAIL) : standInEmail;
        if (email == null)
            return Tasks.forException(new ApiException(new Status(SIGN_IN_FAILED)));
        // play-services-base's own (package-private) constructor: version, id, idToken, email,
        // displayName, photoUrl, serverAuthCode, expirationTimeSecs, obfuscatedIdentifier,
        // grantedScopes, givenName, familyName.
        lastSignedInAccount = new GoogleSignInAccount(3, UUID.nameUUIDFromBytes(email.getBytes()).toString(),
                null, email, standInDisplayName, null, null, Long.MAX_VALUE / 1000,
                email, new ArrayList<>(), null, null);
        return Tasks.forResult(lastSignedInAccount);
    }

    static void signOut() {
        lastSignedInAccount = null;
    }
}
