package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;


/**
 * Stand-in for the Facebook SDK's Graph request (not the real SDK). Only "/me" exists: it answers,
 * on the main thread, the "id" and those requested "fields" that the profile set with
 * {@link StandInFacebook#setAccount} holds, if the token is the current one of that account;
 * otherwise it answers a null object.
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
        final GraphResponse response = answer();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCompleted(response.getJSONObject(), response);
                }
            }
        });
    }

    private GraphResponse answer() {
        String userId = StandInFacebook.getAccountId();
        JSONObject profile = StandInFacebook.getAccountProfile();
        // Only the current token object itself is accepted (identity, not equal fields), whereas
        // the real Graph API takes any valid token.
        if (accessToken == null || accessToken != AccessToken.getCurrentAccessToken() || accessToken.isExpired()
                || userId == null || !userId.equals(accessToken.getUserId())) {
            return new GraphResponse(null);
        }
        try {
            JSONObject me = new JSONObject();
            me.put("id", userId);
            String fields = parameters == null ? null : parameters.getString("fields");
            if (profile != null) {
                if (fields == null) {
                    // Without "fields" the Graph API answers only id and name.
                    if (profile.has("name")) {
                        me.put("name", profile.get("name"));
                    }
                } else {
                    for (String field : fields.split(",")) {
                        String key = field.trim();
                        if (profile.has(key) && !"id".equals(key)) {
                            me.put(key, profile.get(key));
                        }
                    }
                }
            }
            return new GraphResponse(me);
        } catch (JSONException e) {
            return new GraphResponse(null);
        }
    }
}
