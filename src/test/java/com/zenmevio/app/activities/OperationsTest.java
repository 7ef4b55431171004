/*
 * Checks two server-driven outcomes for a signed-in member, both against the local community
 * server. A page load without the member's session must sign the app out and delete its registered
 * device. A refused member configuration must leave the member bars as they were. Each test waits
 * on a visible result, the server's device record or a log line, because the work finishes
 * asynchronously.
 */
package com.zenmevio.app.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.view.View;
import android.webkit.CookieManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.zenmevio.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import community.CommunityServer;

@RunWith(RobolectricTestRunner.class)
public class OperationsTest {

    @Test
    public void aPageWithoutTheSessionSignsOutDeletingTheDevice() throws Exception {
        MainActivity a = AppDriver.signIn();
        SharedPreferences saved = a.getSharedPreferences("USER_PREFERENCES", 0);
        // The device must be registered and its tokens stored before the session is dropped, so
        // there is a device to delete.
        AppDriver.waitFor(() -> saved.contains("USER_ACCESS_TOKEN"));
        String device = saved.getString("USER_DEVICE_TOKEN", null);
        CookieManager.getInstance().removeAllCookies(null); // the site's sign-out drops the session cookie
        CookieManager.getInstance().setCookie(AppDriver.HOME, "_session=guest");
        AppDriver.visit(a, AppDriver.HOME + "/");
        // Waits until the server's record no longer holds the device token read earlier.
        AppDriver.waitFor(() -> !CommunityServer.devices().containsKey(device));
        assertTrue(saved.getAll().keySet().stream().noneMatch(k -> k.startsWith("USER_")));
        assertEquals(AppDriver.HOME + "/users/sign_in", shadowOf(AppDriver.webView(a)).getLastLoadedUrl());
        assertEquals(View.VISIBLE, a.findViewById(R.id.toolbar_public_page).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.bottomNavigation).getVisibility());
    }

    @Test
    public void aRefusedMemberConfigurationLeavesTheMemberBarsAsTheyWere() throws Exception {
        MainActivity a = AppDriver.signIn();
        // A remember token that matches no member makes the server answer the member config
        // request with 401.
        CookieManager.getInstance().setCookie(AppDriver.HOME, "remember_user_token=wrong");
        AppDriver.visit(a, AppDriver.HOME + "/feed");
        AppDriver.waitFor(() -> ShadowLog.getLogsForTag("HBBurgerMenuConfig").stream().anyMatch(l -> l.msg.startsWith("onFailure : 401")));
        BottomNavigationView bottom = a.findViewById(R.id.bottomNavigation);
        assertEquals(View.VISIBLE, bottom.getVisibility());
        // Labels and the badge count must still show the values from the earlier successful
        // config.
        assertEquals("Home", bottom.getMenu().findItem(R.id.nav_home).getTitle());
        assertEquals(3, bottom.getBadge(R.id.nav_notification).getNumber());
    }
}
