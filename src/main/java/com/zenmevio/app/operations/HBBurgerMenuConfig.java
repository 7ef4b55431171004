/*
 * Fetches the signed-in member's mobile configuration (colours, labels, paths, unread counts,
 * directory settings and the menu and profile-settings page trees) and keeps it in static fields
 * that the static getters read. getInstance reuses one instance and overwrites its context and
 * query params on every call. getResponse then sends the request. On an answer, every field is
 * replaced, and the context is told through HBBurgerMenuConfigDelegate if it implements it. Until
 * the first answer, the getters return the field defaults.
 */
package com.zenmevio.app.operations;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.zenmevio.app.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import cz.msebera.android.httpclient.Header;

public class HBBurgerMenuConfig {

    private String TAG = "HBBurgerMenuConfig";

    /**
     * A menu entry. The pages of its sub-entries come from parsePages, which always sets a list,
     * empty when the answer has none.
     */
    public static class Page {
        public int id;
        public String label;
        public String url;
        public boolean external;
        public List<Page> pages;
    }

    /**
     * Defaults until the first answer. Each answer replaces the whole object.
     */
    public static class PeopleDirectorySettings {
        public boolean enabled = false;
        public String url = "";
        public String label = "";
    }

    public static class AccessibilityLabel {
        public String profileSettings = "";
        public String messages = "";
        public String backArrow = "";
    }

    /**
     * The answer handler reads the context field when the answer arrives. If getInstance is called
     * again before then, the newer context is the one notified.
     */
    private static HBBurgerMenuConfig instance;

    // colours stay null until the answer: MainActivity tints with them and catches the NullPointerException
    private static String colorMobileHeaderFront;
    private static String colorItem;
    private static String colorButtonPrimary;
    /**
     * The fields from here down start as "", false, 0 or empty so their getters never return null
     * before the first answer.
     */
    private static String logoUrl = "";
    private static String userImageProfile = "";
    private static String landingPage = "";
    private static boolean liveFeedActivated = false;
    private static String notificationPath = "";
    private static String messagingPath = "";
    private static String sharePath = "";
    private static String homeLabel = "";
    private static String notificationsLabel = "";
    private static String createLabel = "";
    private static String menuLabel = "";
    private static String fontFamily = "";
    private static int unreadNotifications = 0;
    private static int unreadMessages = 0;
    private static PeopleDirectorySettings peopleDirectorySettings = new PeopleDirectorySettings();
    private static AccessibilityLabel accessibilityLabel = new AccessibilityLabel();
    private static List<Page> menuItem = new ArrayList<>();
    private static List<Page> profileSettings = new ArrayList<>();

    private Context context;
    private RequestParams params;

    public static HBBurgerMenuConfig getInstance(Context context, RequestParams params) {
        if (instance == null) {
            instance = new HBBurgerMenuConfig();
        }
        instance.context = context;
        instance.params = params;
        return instance;
    }

    public void getResponse() {
        AsyncHttpClient client = HBResponseHandler.client(context);
        // The params given to getInstance are sent as the query string.
        client.get(context.getString(R.string.hb_api_endpoint) + "/v1/mobile/config", params, new HBResponseHandler(TAG) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.i(TAG, "onSuccess : " + statusCode);
                // optString yields "" for a missing key, so after an answer an absent colour is ""
                // rather than null.
                colorMobileHeaderFront = response.optString("color_mobile_header_front");
                colorItem = response.optString("color_item");
                colorButtonPrimary = response.optString("color_button_primary");
                logoUrl = response.optString("logo_url");
                userImageProfile = response.optString("user_image_profile");
                landingPage = response.optString("landing_page");
                liveFeedActivated = response.optBoolean("live_feed_activated");
                notificationPath = response.optString("notification_path");
                messagingPath = response.optString("messaging_path");
                sharePath = response.optString("share_path");
                homeLabel = response.optString("home_label");
                notificationsLabel = response.optString("notifications_label");
                createLabel = response.optString("create_label");
                menuLabel = response.optString("menu_label");
                fontFamily = response.optString("font_family");
                // optInt yields 0 when the key is absent or is not a number.
                unreadNotifications = response.optInt("unread_notifications");
                unreadMessages = response.optInt("unread_messages");

                JSONObject directory = response.optJSONObject("people_directory");
                // A new object on every answer, so an absent people_directory section goes back to
                // the defaults instead of keeping the previous values.
                peopleDirectorySettings = new PeopleDirectorySettings();
                if (directory != null) {
                    peopleDirectorySettings.enabled = directory.optBoolean("enabled");
                    peopleDirectorySettings.url = directory.optString("url");
                    peopleDirectorySettings.label = directory.optString("label");
                }

                JSONObject labels = response.optJSONObject("accessibility_labels");
                accessibilityLabel = new AccessibilityLabel();
                if (labels != null) {
                    accessibilityLabel.profileSettings = labels.optString("profile_settings");
                    accessibilityLabel.messages = labels.optString("messages");
                    accessibilityLabel.backArrow = labels.optString("back_arrow");
                }

                // The lists are replaced, not changed in place, so anyone holding the previous
                // list keeps the old entries.
                menuItem = parsePages(response.optJSONArray("menu"));
                profileSettings = parsePages(response.optJSONArray("profile_settings"));

                // A context that does not implement the delegate still gets the values stored, but
                // is not told.
                if (context instanceof HBBurgerMenuConfigDelegate) {
                    ((HBBurgerMenuConfigDelegate) context).setOnBurgerMenuConfig();
                }
            }
        });
    }

    /**
     * Builds the page tree recursively. A null array gives an empty list, and entries that are not
     * objects are skipped. For example, [{"label":"A","pages":[{"label":"B"}]}, 5] gives one page
     * A with one child B, whose pages list is empty.
     */
    private static List<Page> parsePages(JSONArray array) {
        List<Page> pages = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            if (object == null)
                continue;
            Page page = new Page();
            page.id = object.optInt("id");
            page.label = object.optString("label");
            page.url = object.optString("url");
            page.external = object.optBoolean("external");
            page.pages = parsePages(object.optJSONArray("pages"));
            pages.add(page);
        }
        return pages;
    }

    public static String getColorMobileHeaderFront() {
        return colorMobileHeaderFront;
    }

    public static String getColorItem() {
        return colorItem;
    }

    public static String getColorButtonPrimary() {
        return colorButtonPrimary;
    }

    public static String getLogoUrl() {
        return logoUrl;
    }

    public static String getUserImageProfile() {
        return userImageProfile;
    }

    public static String getLandingPage() {
        return landingPage;
    }

    public static boolean isLiveFeedActivated() {
        return liveFeedActivated;
    }

    public static String getNotificationPath() {
        return notificationPath;
    }

    public static String getMessagingPath() {
        return messagingPath;
    }

    public static String getSharePath() {
        return sharePath;
    }

    public static String getHomeLabel() {
        return homeLabel;
    }

    public static String getNotificationsLabel() {
        return notificationsLabel;
    }

    public static String getCreateLabel() {
        return createLabel;
    }

    public static String getMenuLabel() {
        return menuLabel;
    }

    /**
     * An empty family gives null, so callers keep their default typeface. Otherwise the family
     * name is passed to Typeface.create in bold.
     */
    public static Typeface getBoldFontFront() {
        return fontFamily.equals("") ? null : Typeface.create(fontFamily, Typeface.BOLD);
    }

    /**
     * Same rule as the bold variant, but with the normal style.
     */
    public static Typeface getSemiBoldFontFront() {
        return fontFamily.equals("") ? null : Typeface.create(fontFamily, Typeface.NORMAL);
    }

    public static int getUnreadNotifications() {
        return unreadNotifications;
    }

    /**
     * Lets the app change the count locally. The next answer overwrites it with the server's
     * value.
     */
    public static void setUnreadNotifications(int unreadNotifications) {
        HBBurgerMenuConfig.unreadNotifications = unreadNotifications;
    }

    public static int getUnreadMessages() {
        return unreadMessages;
    }

    public static void setUnreadMessages(int unreadMessages) {
        HBBurgerMenuConfig.unreadMessages = unreadMessages;
    }

    public static PeopleDirectorySettings getPeopleDirectorySettings() {
        return peopleDirectorySettings;
    }

    public static AccessibilityLabel getAccessibilityLabel() {
        return accessibilityLabel;
    }

    public static List<Page> getMenuItem() {
        return menuItem;
    }

    public static List<Page> getProfileSettings() {
        return profileSettings;
    }
}
