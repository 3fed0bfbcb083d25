// Stand-in for the Facebook SDK's com.facebook.GraphRequest (sign-in is not rebuilt; Facebook's
// servers are not reached). Without an access token every request answers with an error, as the
// SDK does. With a token set by the caller, /me answers the fields the token itself knows (id)
// and any other path answers that Graph API is not available here. Callbacks run on the main
// thread, as the SDK's do.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private Bundle parameters;
    private final HttpMethod httpMethod;
    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod,
                        Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters != null ? new Bundle(parameters) : new Bundle();
        this.httpMethod = httpMethod != null ? httpMethod : HttpMethod.GET;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", null, null, new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                if (callback != null) {
                    callback.onCompleted(response.getJSONObject(), response);
                }
            }
        });
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }

    public String getGraphPath() {
        return graphPath;
    }

    public HttpMethod getHttpMethod() {
        return httpMethod;
    }

    public Bundle getParameters() {
        return parameters;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public GraphResponse executeAndWait() {
        if (accessToken == null) {
            return new GraphResponse(this, null, new FacebookRequestError(104, "OAuthException",
                    "An access token is required to request this resource."));
        }
        if (accessToken.isExpired()) {
            return new GraphResponse(this, null, new FacebookRequestError(190, "OAuthException",
                    "Error validating access token: Session has expired."));
        }
        String path = graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
        if ("me".equals(path) && httpMethod == HttpMethod.GET) {
            try {
                JSONObject me = new JSONObject();
                me.put("id", accessToken.getUserId());
                return new GraphResponse(this, me, null);
            } catch (JSONException e) {
                return new GraphResponse(this, null, new FacebookRequestError(-1, "JSONException", e.getMessage()));
            }
        }
        return new GraphResponse(this, null, new FacebookRequestError(-1, "FacebookException",
                "Graph API is not available: " + graphPath));
    }

    public void executeAsync() {
        // Fresco's GraphRequest.executeAsync runs the request on a background executor and returns
        // a GraphRequestAsyncTask. This stub instead runs executeAndWait synchronously on the
        // calling thread and returns nothing. Only the callback is posted to the main looper, so
        // it runs after this method returns, even when the call is made on the main thread.
        final GraphResponse response = executeAndWait();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCompleted(response);
                }
            }
        });
    }
}
