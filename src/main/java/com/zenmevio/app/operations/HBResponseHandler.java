package com.zenmevio.app.operations;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;

import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;

/** The community server's JSON answers; an error answer is logged and changes nothing. */
public class HBResponseHandler extends JsonHttpResponseHandler {

    private String TAG;

    public HBResponseHandler(String tag) {
        TAG = tag;
    }

    /** A client that sends the cookies the WebView's pages left (copied by MainActivity's HBWebViewClient). */
    public static AsyncHttpClient client(Context context) {
        // A new client for each call, but every one reads the same persisted cookies, so all
        // requests carry the same session.
        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(new PersistentCookieStore(context));
        return client;
    }

    /**
     * Both overloads are needed: the library calls this one when the error body parses as JSON,
     * and the other one when it does not.
     */
    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        Log.e(TAG, "onFailure : " + statusCode + " " + throwable);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        Log.e(TAG, "onFailure : " + statusCode + " " + responseString + " " + throwable);
    }
}
