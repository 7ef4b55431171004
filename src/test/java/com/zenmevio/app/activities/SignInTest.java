/*
 * Signs in through the app driver and checks what a new member session sets up: the device
 * registered with the server under member 1, the access token and its expiry stored in
 * preferences, the public navbar replaced by the member one, and the bottom bar labelled, complete
 * and badged from the member config.
 */
package com.zenmevio.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.view.Menu;
import android.view.View;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.zenmevio.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import community.CommunityServer;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Test
    public void signInRegistersTheDeviceAndShowsTheMemberBars() throws Exception {
        MainActivity activity = AppDriver.signIn();
        final SharedPreferences preferences = activity.getSharedPreferences("USER_PREFERENCES", 0);
        // Registration finishes asynchronously, so the test waits for the stored access token
        // before reading anything else.
        AppDriver.waitFor(() -> preferences.contains("USER_ACCESS_TOKEN"));

        assertEquals("1", CommunityServer.devices().get(preferences.getString("USER_DEVICE_TOKEN", null)));
        assertTrue(preferences.contains("USER_TOKEN_EXPIRE_AT"));
        assertEquals(View.GONE, activity.findViewById(R.id.toolbar_public_page).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.toolbar_front_navbar).getVisibility());

        BottomNavigationView bottom = activity.findViewById(R.id.bottomNavigation);
        Menu menu = bottom.getMenu();
        assertEquals("Home", menu.findItem(R.id.nav_home).getTitle());
        assertEquals("Directory", menu.findItem(R.id.people_directory).getTitle());
        assertTrue(menu.findItem(R.id.nav_create).isVisible());
        assertTrue(menu.findItem(R.id.nav_menu).isVisible());
        assertTrue(menu.findItem(R.id.nav_home).isChecked());
        // The notification badge must show 3 unread.
        assertEquals(3, bottom.getBadge(R.id.nav_notification).getNumber());
        // Messaging may be visible or invisible, but must not be removed from the layout.
        assertFalse(activity.findViewById(R.id.toolbar_messaging).getVisibility() == View.GONE);
    }
}
