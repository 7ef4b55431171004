/*
 * Checks a pure URL rule of the main activity and how the top bar follows the visited URL. bar()
 * sums up four toolbar views as a string of visibility letters, so each page's state takes one
 * comparison.
 */
package com.zenmevio.app.activities;

import static org.junit.Assert.assertEquals;

import com.zenmevio.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    static final String HOME = AppDriver.HOME;

    @Test
    public void pathWithParametersKeepsThePathAndTheQueryAsWritten() {
        assertEquals("/groups", MainActivity.getPathWithParameters(HOME + "/groups"));
        // An empty query after "?" is dropped, while a non-empty one is kept exactly as written.
        assertEquals("/groups", MainActivity.getPathWithParameters(HOME + "/groups?"));
        assertEquals("/search?q=paris&page=2", MainActivity.getPathWithParameters(HOME + "/search?q=paris&page=2"));
    }

    /** Back button, logo, title, messages of the top bar: V(isible), I(nvisible) or G(one) each. */
    static String bar(MainActivity a) {
        String s = "";
        for (int id : new int[]{R.id.toolbar_back_front, R.id.toolbar_logo_front, R.id.toolbar_title_front, R.id.toolbar_messaging})
            s += "VIG".charAt(a.findViewById(id).getVisibility() / 4);
        return s;
    }

    @Test
    public void topBarLevelAndBackButtonFollowTheVisitedUrl() throws Exception {
        MainActivity a = AppDriver.signIn();
        AppDriver.navigate(a, HOME + "/settings");
        assertEquals("level-1 section", "GGVV", bar(a));
        AppDriver.navigate(a, HOME + "/users/2");
        assertEquals("deep page", "VGVG", bar(a));
        AppDriver.navigate(a, HOME + "/");
        assertEquals("home", "GVGV", bar(a));
    }
}
