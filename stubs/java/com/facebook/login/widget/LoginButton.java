// Stand-in for the Facebook SDK's LoginButton (Facebook Login, a sign-in service, can't be had
// here): a plain Button. A click signs in the stand-in account (LoginManager.standInEmail /
// standInName) at once, with no Facebook screen: it sets a new current AccessToken and then, on the
// main thread, hands onSuccess(LoginResult) to the callback given to registerCallback.
package com.facebook.login.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;

import java.util.List;
import java.util.UUID;

public class LoginButton extends Button {

    private static final String TAG = "LoginButton";
    private FacebookCallback<LoginResult> callback;

    public LoginButton(Context context) {
        super(context);
        init();
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logIn();
            }
        });
    }

    public void setReadPermissions(List<String> permissions) {
        Log.d(TAG, "setReadPermissions " + permissions);
    }

    public void setFragment(Fragment fragment) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    private void logIn() {
        final AccessToken token = new AccessToken(UUID.randomUUID().toString(), "1000000000");
        AccessToken.setCurrentAccessToken(token);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null)
                    callback.onSuccess(new LoginResult(token));
            }
        });
    }
}
