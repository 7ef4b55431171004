/*
 * Registers this device with the API through a POST carrying platform=android. The device token,
 * access token and expiry from the answer are saved in the USER_PREFERENCES preferences, where
 * HBUserDeleteDeviceToken later reads them. A key missing from the answer is saved as "". A failed
 * request saves nothing.
 */
package com.zenmevio.app.operations;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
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

        AsyncHttpClient client = HBResponseHandler.client(context);
        client.post(apiEndpoint + "/v1/device_tokens", params, new HBResponseHandler(TAG) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.i(TAG, "onSuccess : " + statusCode);
                SharedPreferences.Editor ed = context.getSharedPreferences("USER_PREFERENCES", Context.MODE_PRIVATE).edit();
                ed.putString("USER_DEVICE_TOKEN", response.optString("device_token"));
                ed.putString("USER_ACCESS_TOKEN", response.optString("access_token"));
                ed.putString("USER_TOKEN_EXPIRE_AT", response.optString("expire_at"));
                // commit() writes synchronously, so the tokens are on disk before onSuccess
                // returns.
                ed.commit();
            }
        });
    }
}
