package com.facebook.login;

import android.os.Handler;
import android.os.Looper;

import android.support.v4.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import org.json.JSONObject;

import java.util.Collection;

/**
 * Stand-in for the Facebook SDK's login manager (Facebook sign-in can't run here). There is no
 * Facebook account on this machine: a login signs in as the user that a test (or the README's
 * start) sets with setUser, a JSON object with the Graph fields ("id", "email", ...), and is
 * cancelled when none is set; the read permissions asked for are all granted. logOut clears the
 * current token.
 */
public class LoginManager {

    private static final LoginManager instance = new LoginManager();

    private JSONObject user;
    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return instance;
    }

    public void setUser(JSONObject user) {
        this.user = user;
    }

    public JSONObject getUser() {
        return user;
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    /** Signs in as the set user and tells the callback, on the main thread. */
    public void logIn(final FacebookCallback<LoginResult> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (user == null) {
                    callback.onCancel();
                } else {
                    AccessToken.setCurrentAccessToken(new AccessToken("fb-token-" + user.optString("id"), user.optString("id")));
                    callback.onSuccess(new LoginResult(AccessToken.getCurrentAccessToken()));
                }
            }
        });
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /** Signs in as the set user and tells the registered callback. */
    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        logIn(callback);
    }
}
