// Stand-in for the Facebook SDK's CallbackManager, which is part of Facebook Login, a sign-in
// service that can't be had here. The stand-in LoginButton hands its result to the registered
// callback directly, so onActivityResult has nothing to deliver and answers false.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
