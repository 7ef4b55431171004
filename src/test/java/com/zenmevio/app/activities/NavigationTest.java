/*
 * Covers moving around the signed-in app: the bottom navigation items and the drawer toggle, the
 * messages button and its badge, the back button together with the pop-up window, and reload,
 * title and landscape handling across lifecycle changes. The static helpers are also used by other
 * tests. js() reads the last script evaluated on a WebView. openPopUp() first calls giveHandler(),
 * which swaps the WebView's provider for reflective proxies, then asks the app's chrome client to
 * open a window. Assertions read what the shadows recorded, not rendered content.
 */
package com.zenmevio.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;
import com.zenmevio.app.R;
import com.zenmevio.app.operations.HBBurgerMenuConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    static final String HOME = AppDriver.HOME;

    static String js(WebView web) {
        return shadowOf(web).getLastEvaluatedJavascript();
    }

    /** Chromium hands the View's Handler out through its provider; Robolectric's stand-in provider gives null. */
    static void giveHandler(WebView web) throws Exception {
        // Reads the WebView's private provider field through Robolectric's reflection helpers.
        Object provider = ReflectionHelpers.getField(web, "mProvider");
        // The provider interfaces are not in the public SDK, so they are loaded by name.
        Class<?> pc = Class.forName("android.webkit.WebViewProvider"), dc = Class.forName("android.webkit.WebViewProvider$ViewDelegate");
        Object delegate = pc.getMethod("getViewDelegate").invoke(provider);
        // Proxies the view delegate: getHandler answers with the handler passed in as its
        // argument, and every other method is forwarded to the real delegate.
        Object d = Proxy.newProxyInstance(dc.getClassLoader(), new Class<?>[]{dc},
                (p, m, args) -> m.getName().equals("getHandler") ? args[0] : m.invoke(delegate, args));
        // Installs a provider proxy that hands out the proxied delegate for getViewDelegate and
        // forwards every other call to the original provider.
        ReflectionHelpers.setField(web, "mProvider", Proxy.newProxyInstance(pc.getClassLoader(), new Class<?>[]{pc},
                (p, m, args) -> m.getName().equals("getViewDelegate") ? d : m.invoke(provider, args)));
    }

    /** The page opens a window with no link under the finger: the app lays a pop-up WebView over the page. */
    static void openPopUp(WebView web) throws Exception {
        giveHandler(web);
        // Under the chrome client contract the message carries a WebViewTransport; the app is to
        // put its new WebView on it and send the message to this main-looper handler.
        Message window = Message.obtain(new Handler(Looper.getMainLooper()));
        window.obj = web.new WebViewTransport();
        // The window is not a dialog and comes from a user gesture; true means the app accepted
        // it.
        assertTrue(shadowOf(web).getWebChromeClient().onCreateWindow(web, false, true, window));
    }

    @Test
    public void bottomItemsOpenTheirPagesAndMenuTogglesTheDrawer() throws Exception {
        MainActivity a = AppDriver.signIn();
        WebView web = AppDriver.webView(a);
        AppDriver.navigate(a, HOME + "/");
        BottomNavigationView bottom = a.findViewById(R.id.bottomNavigation);
        // Parallel arrays: selecting each id must evaluate a navigate script to the path at the
        // same index and check that item.
        int[] ids = {R.id.nav_notification, R.id.nav_create, R.id.people_directory};
        String[] paths = {"/notifications", "/share", "/directory"};
        for (int i = 0; i < ids.length; i++) {
            bottom.setSelectedItemId(ids[i]);
            assertEquals("publicHistory.navigate(\"" + paths[i] + "\")", js(web));
            assertTrue(bottom.getMenu().findItem(ids[i]).isChecked());
        }
        // Home differs: it loads the home URL itself instead of navigating by script.
        bottom.setSelectedItemId(R.id.nav_home);
        assertEquals(HOME, shadowOf(web).getLastLoadedUrl());
        assertTrue(bottom.getMenu().findItem(R.id.nav_home).isChecked());

        DrawerLayout drawer = a.findViewById(R.id.drawer_layout);
        bottom.setSelectedItemId(R.id.nav_menu);
        for (int i = 0; i < 60; i++) { // frames: the drawer slides in as it is drawn
            // 60 frames of 16 ms give about 960 ms, and computeScroll advances the drawer's
            // scroller once per frame.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(GravityCompat.END));
        assertTrue(bottom.getMenu().findItem(R.id.nav_menu).isChecked());
        // Selecting the menu item again must close the drawer and move the check back to Home.
        bottom.setSelectedItemId(R.id.nav_menu);
        assertFalse(drawer.isDrawerOpen(GravityCompat.END));
        assertTrue(bottom.getMenu().findItem(R.id.nav_home).isChecked());
    }

    @Test
    public void messagesButtonOpensMessagingAndClearsTheBadge() throws Exception {
        MainActivity a = AppDriver.signIn();
        // The badge is a private field, read by reflection so its visibility can be checked
        // directly.
        Field f = MainActivity.class.getDeclaredField("badgeMessages");
        f.setAccessible(true);
        BadgeDrawable badge = (BadgeDrawable) f.get(a);
        assertTrue(badge.isVisible());
        a.findViewById(R.id.toolbar_messaging).performClick();
        assertEquals("publicHistory.navigate(\"/messages\")", js(AppDriver.webView(a)));
        assertFalse(badge.isVisible());
        // The static unread-message count must also drop to zero.
        assertEquals(0, HBBurgerMenuConfig.getUnreadMessages());
    }

    @Test
    public void backLeavesTheDeepPageThenClosesThePopUpThenGoesBack() throws Exception {
        MainActivity a = AppDriver.signIn();
        WebView web = AppDriver.webView(a);
        View back = a.findViewById(R.id.toolbar_back_front);
        AppDriver.navigate(a, HOME + "/users/2");
        // The shadow returns whatever canGoBack it is given; true here gives the back button a
        // step to take.
        shadowOf(web).setCanGoBack(true);
        assertEquals(View.VISIBLE, back.getVisibility());
        back.performClick();
        // The tap must hide the button and call goBack exactly once.
        assertEquals(View.GONE, back.getVisibility());
        assertEquals(1, shadowOf(web).getGoBackInvocations());

        openPopUp(web);
        assertEquals(1, web.getChildCount());
        // The first back press only closes the pop-up, so goBack stays at 1; the second goes back
        // in the page.
        a.onBackPressed();
        assertEquals(0, web.getChildCount());
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        a.onBackPressed();
        assertEquals(2, shadowOf(web).getGoBackInvocations());
    }

    @Test
    public void reloadAfterAnHourAwayTitleInTheTopBarShortLandscapeBar() throws Exception {
        ActivityController<MainActivity> c = AppDriver.member();
        MainActivity a = c.get();
        BottomNavigationView bottom = a.findViewById(R.id.bottomNavigation);
        WebView web = AppDriver.webView(a);

        int reloads = shadowOf(web).getReloadInvocations();
        // A pause followed at once by a resume must not reload; counts are compared with the
        // baseline taken above.
        c.pause().resume();
        assertEquals(reloads, shadowOf(web).getReloadInvocations());
        c.pause();
        // Written after pause() so the stored time is the one resume() reads: 61 * 60 * 1000 =
        // 3,660,000 ms ago, one minute past an hour; commit() writes synchronously before resume
        // runs.
        a.getSharedPreferences("USER_PREFERENCES", 0).edit()
                .putLong("appMovedToBackgroundDate", System.currentTimeMillis() - 61 * 60 * 1000L).commit();
        c.resume();
        assertEquals(reloads + 1, shadowOf(web).getReloadInvocations());

        // A title of "Groups | Community" must show only the part before the separator.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "Groups | Community");
        assertEquals("Groups", ((TextView) a.findViewById(R.id.toolbar_title_front)).getText().toString().trim());

        Configuration land = new Configuration(a.getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // After the switch to landscape, the bar must be shorter than its portrait dimension and
        // show no labels.
        c.configurationChange(land);
        assertTrue(bottom.getLayoutParams().height < a.getResources().getDimensionPixelSize(R.dimen.bottom_bar_height));
        assertEquals(NavigationBarView.LABEL_VISIBILITY_UNLABELED, bottom.getLabelVisibilityMode());
    }
}
