// Stand-in for the Facebook SDK's LoginManager (Facebook Login, a sign-in service, can't be had
// here). It also holds the stand-in's signed-in Facebook account, a setting a test or a person can
// change before signing in:
//   LoginManager.standInEmail  the account's email the "me" Graph request answers
//                              (null: the account shares no email)
//   LoginManager.standInName   the account's name
// A click on the stand-in LoginButton signs this account in; logOut() clears the current token.
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginManager {

    public static String standInEmail = "facebook.user@example.com";
    public static String standInName = "Facebook User";

    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
