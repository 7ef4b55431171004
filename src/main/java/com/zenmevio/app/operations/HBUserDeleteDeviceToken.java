/*
 * Unregisters the device token saved by HBUserCreateDeviceToken. It sends a DELETE authorised with
 * the saved access token as a Bearer header. Nothing is sent when no device token is saved, and
 * the saved preferences are left unchanged in every case.
 */
package com.zenmevio.app.operations;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;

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
        // "" is the default when nothing was saved, or when the register answer lacked the key.
        if (deviceToken.equals("")) {
            Log.i(TAG, "no device token saved");
            return;
        }

        AsyncHttpClient client = HBResponseHandler.client(context);
        client.addHeader("Authorization", "Bearer " + accessToken);
        client.delete(apiEndpoint + "/v1/device_tokens/" + deviceToken, new HBResponseHandler(TAG) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.i(TAG, "onSuccess : " + statusCode);
            }
        });
    }
}
