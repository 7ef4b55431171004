/*
 * Starts the app with no member and checks public mode: the login page loads under the public
 * navbar, the member navbar stays hidden and the back control carries its label. The test waits
 * until the navbar background is a ColorDrawable of exactly 0xFF1A237E before asserting, because
 * that colour is applied after launch.
 */
package com.zenmevio.app.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.zenmevio.app.R;
import com.zenmevio.app.operations.HBPublicPageConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PublicModeTest {

    @Test
    public void startOpensTheLoginPageUnderThePublicNavbar() throws Exception {
        final MainActivity activity = AppDriver.launch(null).get();
        final View navbar = activity.findViewById(R.id.toolbar_public_page);
        AppDriver.waitFor(() -> navbar.getBackground() instanceof ColorDrawable
                && ((ColorDrawable) navbar.getBackground()).getColor() == 0xFF1A237E);

        assertEquals(AppDriver.HOME + "/users/sign_in", shadowOf(AppDriver.webView(activity)).getLastLoadedUrl());
        assertEquals(View.VISIBLE, navbar.getVisibility());
        // The member navbar must stay hidden in public mode.
        assertEquals(View.GONE, activity.findViewById(R.id.toolbar_front_navbar).getVisibility());
        assertEquals("Back", activity.findViewById(R.id.public_page_back).getContentDescription());
    }
}
