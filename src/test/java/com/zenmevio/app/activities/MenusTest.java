/*
 * Exercises the member menus of the signed-in main activity: the expandable burger menu in the end
 * drawer, the profile pop-up opened from the toolbar picture, and the two ways an external page
 * opens. row() builds rows straight from each list's adapter. setting() and dialogs() idle the
 * main looper after tapping, so posted work has run before the assertions. Navigation is observed
 * as the last script evaluated on the WebView.
 */
package com.zenmevio.app.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.zenmevio.app.R;
import com.zenmevio.app.views.HBBrowserAlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class MenusTest {

    @Test
    public void aChildOfAnExpandedGroupNavigatesAndClosesTheDrawer() throws Exception {
        MainActivity a = AppDriver.signIn();
        DrawerLayout drawer = a.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.END, false); // the app's open animates, never drawn here
        ExpandableListView list = a.findViewById(R.id.listview_burger_menu);
        // Group 0 must be labelled Community, and tapping it must expand it so its first child can
        // be tapped.
        assertEquals("Community", ((TextView) row(list, 0, -1)).getText().toString());
        row(list, 0, -1).performClick();
        assertTrue(list.isGroupExpanded(0));
        row(list, 0, 0).performClick();
        // The child navigates inside the page through script and must also close the drawer.
        assertEquals("publicHistory.navigate(\"/groups\")", js(a));
        assertFalse(drawer.isDrawerOpen(GravityCompat.END));
    }

    @Test
    public void theProfilePopupListsTheSettingsAndDismissClosesIt() throws Exception {
        PopupWindow popup = setting(AppDriver.signIn(), -1);
        ExpandableListView list = popup.getContentView().findViewById(R.id.fragment_listview_profile_settings);
        // Each label gets a trailing semicolon, so the expected string also fixes the labels'
        // order and count.
        String labels = "";
        for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++)
            labels += ((TextView) row(list, i, -1)).getText() + ";";
        assertEquals("Sign out;Contact us;My account;", labels);
        popup.getContentView().findViewById(R.id.dismiss_popupwindow).performClick();
        assertFalse(popup.isShowing());
    }

    @Test
    public void signOutInTheProfilePopupReturnsToTheLoginPage() throws Exception {
        MainActivity a = AppDriver.signIn();
        // Group 0 of the profile pop-up signs out: the pop-up must be gone, the sign-in page
        // loaded and the public toolbar shown again.
        assertFalse(setting(a, 0).isShowing());
        assertEquals(AppDriver.HOME + "/users/sign_in", shadowOf(AppDriver.webView(a)).getLastLoadedUrl());
        assertEquals(View.VISIBLE, a.findViewById(R.id.toolbar_public_page).getVisibility());
    }

    @Test
    public void contactInTheProfilePopupWritesAnEmail() throws Exception {
        MainActivity a = AppDriver.signIn();
        setting(a, 1);
        Intent mail = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO + " mailto:contact@example.org", mail.getAction() + " " + mail.getDataString());
    }

    @Test
    public void aPlainSettingInTheProfilePopupNavigates() throws Exception {
        MainActivity a = AppDriver.signIn();
        assertFalse(setting(a, 2).isShowing());
        assertEquals("publicHistory.navigate(\"/settings\")", js(a));
    }

    @Test
    public void anExternalPageOpensOneBrowserDialogAtATime() throws Exception {
        MainActivity a = AppDriver.signIn();
        // Group 2 of the burger menu opens an external page in the app's browser dialog.
        View partners = row(a.findViewById(R.id.listview_burger_menu), 2, -1);
        List<HBBrowserAlertDialog> first = dialogs(a, partners);
        assertEquals(1, first.size());
        // A second tap while the dialog is showing must leave the same single dialog rather than
        // stack another.
        assertEquals(first, dialogs(a, partners));
        ((AlertDialog) first.get(0).getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // After the negative button closes it, the next tap must build a new dialog instance.
        List<HBBrowserAlertDialog> next = dialogs(a, partners);
        assertEquals(1, next.size());
        assertNotSame(first.get(0), next.get(0));
    }

    @Test
    public void anHbextPageGoesToTheSystemBrowser() throws Exception {
        MainActivity a = AppDriver.signIn();
        // Group 3 must leave the app through an ACTION_VIEW intent instead of the dialog.
        row(a.findViewById(R.id.listview_burger_menu), 3, -1).performClick();
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " https://example.org/store", view.getAction() + " " + view.getDataString());
    }

    /**
     * A negative child index asks for the group row. Views are built with no convertView and are
     * never attached to the list, so each call makes a new view, and a click on it fires only the
     * listeners set on that view.
     */
    private static View row(ExpandableListView list, int group, int child) {
        return child < 0 ? list.getExpandableListAdapter().getGroupView(group, false, null, list)
                : list.getExpandableListAdapter().getChildView(group, child, false, null, list);
    }

    /** Taps the profile picture, then the setting (none if -1); returns the popup. */
    private static PopupWindow setting(MainActivity a, int group) {
        // The popup is taken as the latest one the shadow application recorded, so this tap must
        // be what opens it.
        a.findViewById(R.id.toolbar_profile_front).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (group >= 0)
            row(popup.getContentView().findViewById(R.id.fragment_listview_profile_settings), group, -1).performClick();
        // Idling runs any work the tap posted, so the caller sees the state that follows it.
        AppDriver.idle();
        return popup;
    }

    private static String js(MainActivity a) {
        return shadowOf(AppDriver.webView(a)).getLastEvaluatedJavascript();
    }

    /** Taps the row, then lists the browser dialogs shown. */
    private static List<HBBrowserAlertDialog> dialogs(MainActivity a, View row) {
        // Idling before the tap lets earlier posted fragment transactions, such as a closed
        // dialog's removal, finish first, so the list shows only what this tap leaves.
        AppDriver.idle();
        row.performClick();
        AppDriver.idle();
        // Only fragments of the browser dialog type are kept; any other fragments of the activity
        // are ignored.
        return a.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof HBBrowserAlertDialog)
                .map(f -> (HBBrowserAlertDialog) f).collect(Collectors.toList());
    }
}
