// Stand-in for the Facebook SDK's CallbackManager: hands the sign-in screen's answer to the callback.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

public class CallbackManager {
    /**
     * A fixed 60-day lifetime (60·24·60·60·1000 ms); the SDK takes expiry from the login response.
     */
    private static final long TOKEN_LIFETIME = 60L * 24 * 60 * 60 * 1000;

    private FacebookCallback<LoginResult> callback;

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public void setLoginCallback(FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /** The answer carries "token" and "user_id" on success, or "error" with RESULT_CANCELED. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != LoginManager.REQUEST_CODE || callback == null) {
            return false;
        }
        Intent answer = data == null ? new Intent() : data;
        String token = answer.getStringExtra("token");
        String userId = answer.getStringExtra("user_id");
        String error = answer.getStringExtra("error");
        if (resultCode == Activity.RESULT_OK && token != null && userId != null) {
            AccessToken accessToken = new AccessToken(token, userId, System.currentTimeMillis() + TOKEN_LIFETIME);
            AccessToken.setCurrentAccessToken(accessToken);
            callback.onSuccess(new LoginResult(accessToken));
        } else if (resultCode == Activity.RESULT_CANCELED && error != null) {
            callback.onError(new FacebookException(error));
        } else {
            callback.onCancel();
        }
        return true;
    }
}
