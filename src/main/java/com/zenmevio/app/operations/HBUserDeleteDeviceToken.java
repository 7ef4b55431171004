package com.zenmevio.app.operations;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;

import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;

public class HBUserDeleteDeviceToken {

    private String TAG = "HBUserDeleteDeviceToken";

    private Context context;
    private String apiEndpoint;

    public HBUserDeleteDeviceToken(Context context, String apiEndpoint) {
        this.context = context;
        this.apiEndpoint = apiEndpoint;
    }

    public void getResponse() {
        SharedPreferences sp = context.getSharedPreferences("USER_PREFERENCES", Context.MODE_PRIVATE);
        String deviceToken = sp.getString("USER_DEVICE_TOKEN", "");
        String accessToken = sp.getString("USER_ACCESS_TOKEN", "");
        if (deviceToken.equals("")) {
            Log.i(TAG, "no device token saved");
            return;
        }

        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(new PersistentCookieStore(context));
        client.addHeader("Authorization", "Bearer " + accessToken);
        client.delete(apiEndpoint + "/v1/device_tokens/" + deviceToken, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.i(TAG, "onSuccess : " + statusCode);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Log.e(TAG, "onFailure : " + statusCode + " " + throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e(TAG, "onFailure : " + statusCode + " " + responseString + " " + throwable);
            }
        });
    }
}
