package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.login.LoginManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's Graph API request (Facebook can't be reached here): the "me"
 * request answers, on the main thread, with the fields asked for of the user that the login
 * stand-in signed in (LoginManager.setUser), or with an error when the token isn't that user's.
 */
public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        final GraphResponse response = execute();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(response.getJSONObject(), response);
            }
        });
    }

    private GraphResponse execute() {
        JSONObject user = LoginManager.getInstance().getUser();
        if (user == null || accessToken == null || !accessToken.getUserId().equals(user.optString("id"))) {
            return new GraphResponse(null, "Invalid OAuth access token");
        }
        JSONObject fields = new JSONObject();
        try {
            for (String field : parameters.getString("fields", "id").split(",")) {
                if (user.has(field)) {
                    fields.put(field, user.get(field));
                }
            }
        } catch (JSONException e) {
            return new GraphResponse(null, e.getMessage());
        }
        return new GraphResponse(fields, null);
    }
}
