// Stand-in for the Facebook SDK's FacebookCallback (Facebook Login can't be had here): the result
// callback a LoginButton delivers to.
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
