package com.zenmevio.app.operations;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;

public class HBUserCreateDeviceToken {

    private String TAG = "HBUserCreateDeviceToken";

    private Context context;
    private String apiEndpoint;

    public HBUserCreateDeviceToken(Context context, String apiEndpoint) {
        this.context = context;
        this.apiEndpoint = apiEndpoint;
    }

    public void getResponse() {
        RequestParams params = new RequestParams();
        params.put("platform", "android");

        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(new PersistentCookieStore(context));
        client.post(apiEndpoint + "/v1/device_tokens", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.i(TAG, "onSuccess : " + statusCode);
                SharedPreferences.Editor ed = context.getSharedPreferences("USER_PREFERENCES", Context.MODE_PRIVATE).edit();
                ed.putString("USER_DEVICE_TOKEN", response.optString("device_token"));
                ed.putString("USER_ACCESS_TOKEN", response.optString("access_token"));
                ed.putString("USER_TOKEN_EXPIRE_AT", response.optString("expire_at"));
                ed.commit();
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
