// Stand-in for Google Sign-In's GoogleSignInClient (play-services-auth; a sign-in service that
// can't be had here). See GoogleSignIn for the stand-in account and how a sign-in completes.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {

    GoogleSignInClient() {
    }

    public Intent getSignInIntent() {
        return new Intent(GoogleSignIn.STAND_IN_SIGN_IN_ACTION)
                .putExtra(GoogleSignIn.EXTRA_EMAIL, GoogleSignIn.standInEmail);
    }

    public Task<Void> signOut() {
        GoogleSignIn.signOut();
        return Tasks.forResult(null);
    }
}
