package com.zenmevio.app.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.zenmevio.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;


@RunWith(RobolectricTestRunner.class)
public class DirectoryTest {

    @Test
    public void anHbnativeLinkListsThePeopleOfItsParams() throws Exception {
        Intent intent = link(AppDriver.member().get());
        assertEquals(DirectoryActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("https://localhost", intent.getStringExtra("NetworkHost"));
        assertEquals("city=Paris", intent.getStringExtra("params"));
        ListView list = directory(intent).findViewById(R.id.directory_list);
        // The community server answers the Paris query with two people, in this order.
        assertEquals(2, list.getCount());
        assertEquals("Alice Martin;Chloe Durand", list.getItemAtPosition(0) + ";" + list.getItemAtPosition(1));
    }

    @Test
    public void aPickedProfileOpensWithABackToTheSameDirectory() throws Exception {
        ActivityController<MainActivity> main = AppDriver.member();
        MainActivity a = main.get();
        // Person 0 (Alice Martin) with choice 0, the profile, gives her id 1 in the profile path.
        pick(main, link(a), 0, 0);
        assertEquals("publicHistory.navigate(\"/users/1\")", shadowOf(AppDriver.webView(a)).getLastEvaluatedJavascript());
        View back = a.findViewById(R.id.toolbar_back_front);
        assertEquals(View.VISIBLE, back.getVisibility());
        // The back button opens the directory again with the same query the first link had.
        back.performClick();
        Intent again = shadowOf(a).getNextStartedActivity();
        assertEquals(DirectoryActivity.class.getName(), again.getComponent().getClassName());
        assertEquals("city=Paris", again.getStringExtra("params"));
    }

    @Test
    public void aPickedMessageOpensTheConversation() throws Exception {
        ActivityController<MainActivity> main = AppDriver.member();
        // Person 1 (Chloe Durand) with choice 1, the message, leads to the conversation path her
        // entry carries.
        pick(main, link(main.get()), 1, 1);
        assertEquals("publicHistory.navigate(\"/messages/new?user_id=3\")", shadowOf(AppDriver.webView(main.get())).getLastEvaluatedJavascript());
    }

    /** A page's hbnative link to the Paris people; returns what it starts. */
    private static Intent link(MainActivity a) {
        // true means the WebViewClient handled the link itself instead of letting the page load
        // it.
        assertTrue(AppDriver.tap(a, "hbnative://directory?city=Paris"));
        return shadowOf(a).getNextStartedActivity();
    }

    private static DirectoryActivity directory(Intent intent) throws Exception {
        DirectoryActivity d = Robolectric.buildActivity(DirectoryActivity.class, intent).setup().get();
        ListView list = d.findViewById(R.id.directory_list);
        // The list fills only when the answer arrives, so the main looper is run until the adapter
        // holds rows.
        AppDriver.waitFor(() -> list.getCount() > 0);
        return d;
    }

    /** MainActivity pauses while the member picks a person, then profile (0) or message (1), in the directory. */
    private static void pick(ActivityController<MainActivity> main, Intent intent, int person, int choice) throws Exception {
        // The pick happens while MainActivity is paused. Its effect is checked only after
        // main.resume().
        main.pause();
        DirectoryActivity d = directory(intent);
        ((ListView) d.findViewById(R.id.directory_list)).performItemClick(null, person, person);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, choice, choice);
        // Shows that the dialog's choice called finish().
        assertTrue(d.isFinishing());
        main.resume();
    }
}
