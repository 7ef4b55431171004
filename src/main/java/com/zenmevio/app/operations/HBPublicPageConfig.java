/*
 * Fetches the header look for public pages from the site's own home URL rather than the API
 * endpoint. getResponse stores the logo, two colours and the back-arrow label in public static
 * fields. It then notifies the context through HBPublicPageConfigDelegate if it implements it. The
 * fields stay null until an answer arrives, and a key the answer lacks becomes "".
 */
package com.zenmevio.app.operations;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;

import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;

public class HBPublicPageConfig {

    private String TAG = "HBPublicPageConfig";

    public static String uriLogo;
    public static String colorMobileHeaderPublic;
    public static String headerLinkColorPublic;
    public static String accessibilityLabelBackArrow;

    private Context context;
    private String homeUrl;

    public HBPublicPageConfig(Context context, String homeUrl) {
        this.context = context;
        this.homeUrl = homeUrl;
    }

    public void getResponse() {
        AsyncHttpClient client = HBResponseHandler.client(context);
        // Each instance keeps its own home URL, so the same code can ask different sites.
        client.get(homeUrl + "/mobile/public_config", new HBResponseHandler(TAG) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.i(TAG, "onSuccess : " + statusCode);
                uriLogo = response.optString("logo_url");
                colorMobileHeaderPublic = response.optString("header_color");
                headerLinkColorPublic = response.optString("header_link_color");
                accessibilityLabelBackArrow = response.optString("back_arrow_label");

                // Without the delegate the values are still stored, for later readers of the
                // statics.
                if (context instanceof HBPublicPageConfigDelegate) {
                    ((HBPublicPageConfigDelegate) context).setOnPublicPageConfig();
                }
            }
        });
    }
}
