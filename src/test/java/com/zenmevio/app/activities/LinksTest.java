/*
 * Checks how the main activity, signed in or freshly launched, routes what the page hands it:
 * mail, phone, PDF and share links, sign-out, pop-up windows, file upload, downloads and push
 * links. Each test drives the activity through the AppDriver helpers, then reads what the
 * Robolectric shadows recorded, such as started intents, the WebView's last loaded URL or
 * evaluated script, requested permissions and queued downloads. started() and
 * peekNextStartedActivity read one shared queue of started intents, so the order of those calls
 * decides which intent each one sees.
 */
package com.zenmevio.app.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.zenmevio.app.R;

import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDownloadManager;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LinksTest {

    static final String HOME = AppDriver.HOME;

    /**
     * Pops the next intent the activity started and renders it as "action data", the shape the
     * assertions compare against; if no intent is left, i is null and the call throws a
     * NullPointerException.
     */
    static String started(MainActivity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        return i.getAction() + " " + i.getDataString();
    }

    @Test
    public void pageLinksOpenMailPhonePdfShareSheetAndSignOut() throws Exception {
        MainActivity a = AppDriver.signIn();
        // The test expects tap to report true for each link handed to another activity, and false
        // for the logout link, which stays inside the app.
        assertTrue(AppDriver.tap(a, "mailto:info@example.org"));
        assertEquals(Intent.ACTION_SENDTO + " mailto:info@example.org", started(a));
        assertTrue(AppDriver.tap(a, "tel:+33100"));
        assertEquals(Intent.ACTION_DIAL + " tel:+33100", started(a));
        assertTrue(AppDriver.tap(a, HOME + "/docs/rules.pdf"));
        // Peeked first, because started() below removes this same intent from the queue and
        // returns only its action and data.
        Intent pdf = shadowOf(a).peekNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " " + HOME + "/docs/rules.pdf", started(a));
        assertEquals("application/pdf", pdf.getType());

        // The target URL is percent-encoded so its colon and slashes stay inside the url
        // parameter; the share text must then be the text and the decoded url joined by a newline,
        // here "Hello\n" + HOME + "/groups".
        assertTrue(AppDriver.tap(a, "hbshare://share?text=Hello&url=" + Uri.encode(HOME + "/groups")));
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Hello\n" + HOME + "/groups", send.getStringExtra(Intent.EXTRA_TEXT));

        // Signing out must clear the static connection flag, load the sign-in page and bring the
        // public toolbar back.
        assertFalse(AppDriver.tap(a, HOME + "/logout"));
        assertFalse(MainActivity.isUserConnected);
        assertEquals(HOME + "/users/sign_in", shadowOf(AppDriver.webView(a)).getLastLoadedUrl());
        assertEquals(View.VISIBLE, a.findViewById(R.id.toolbar_public_page).getVisibility());
    }

    @Test
    public void aWindowOpenedOnAnInternalSearchForAQuotedPhraseNavigatesThere() throws Exception {
        MainActivity a = AppDriver.signIn();
        WebView web = AppDriver.webView(a);
        NavigationTest.openPopUp(web);
        WebView popUp = (WebView) web.getChildAt(0);
        // The pop-up starts loading a search URL with the query %22board%20games%22; the
        // navigation must happen through script on the main WebView, with the phrase decoded and
        // its quotes kept.
        shadowOf(popUp).getWebViewClient().onPageStarted(popUp, HOME + "/search?q=%22board%20games%22", null);
        String js = shadowOf(web).getLastEvaluatedJavascript();
        assertTrue(js.startsWith("publicHistory.navigate(") && js.endsWith(")"));
        // The argument is parsed as a JSON value, so the quotes must be escaped correctly in the
        // generated script; more() being false proves nothing follows that one string.
        JSONTokener argument = new JSONTokener(js.substring("publicHistory.navigate(".length(), js.length() - 1));
        assertEquals("/search?q=\"board games\"", argument.nextValue());
        assertFalse(argument.more());
    }

    @Test
    public void uploadStartsAChooserAndHandsItsResultToThePage() throws Exception {
        ActivityController<MainActivity> c = AppDriver.launch(null);
        MainActivity a = c.get();
        WebView web = AppDriver.webView(a);
        // A one-element array lets the callback lambda record what it receives, since a lambda can
        // only capture effectively final locals.
        final Uri[][] given = {null};
        // Returning true means the app keeps the callback and owes it an answer.
        assertTrue(shadowOf(web).getWebChromeClient().onShowFileChooser(web, v -> given[0] = v, null));
        ShadowActivity.IntentForResult chooser = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Uri file = Uri.parse("content://files/7");
        // A RESULT_OK carrying one data URI must reach the callback as a one-element array.
        shadowOf(a).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[]{file}, given[0]);

        // the chooser, cancelled, answers an activity made anew meanwhile: no page waits for it
        c.recreate().get().onActivityResult(chooser.requestCode, Activity.RESULT_CANCELED, null);
        assertArrayEquals(new Uri[]{file}, given[0]);
    }

    @Test
    public void downloadAsksForStorageThenQueuesTheFileAndTellsWhenDone() throws Exception {
        MainActivity a = AppDriver.launch(null).get();
        String url = HOME + "/files/report.pdf";
        // The arguments are the URL, a user agent, no content disposition, the MIME type and a
        // content length of 10 bytes.
        shadowOf(AppDriver.webView(a)).getDownloadListener().onDownloadStart(url, "UA", null, "application/pdf", 10);
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);
        ShadowDownloadManager downloads = shadowOf((DownloadManager) a.getSystemService(Activity.DOWNLOAD_SERVICE));
        // Nothing may be queued until the storage permission is granted.
        assertEquals(0, downloads.getRequestCount());

        // The grant is recorded on the shadow application and also reported in the result, so the
        // activity sees the permission as held whichever way it checks.
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, downloads.getRequestCount());
        assertEquals(url, shadowOf(downloads.getRequest(0)).getUri().toString());

        a.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        // One second of main-looper time lets the broadcast receiver run and the snackbar appear
        // before its text is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TextView text = a.findViewById(R.id.myCoordinatorLayout).findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(a.getString(R.string.hb_download_file), text.getText().toString());
    }

    @Test
    public void pushLinkOpensAtStartAndOnANewIntent() throws Exception {
        ActivityController<MainActivity> c = AppDriver.launch(new Intent().putExtra("link_url", HOME + "/events/7"));
        WebView web = AppDriver.webView(c.get());
        assertEquals(HOME + "/events/7", shadowOf(web).getLastLoadedUrl());
        // pause() before newIntent() matches the platform, which delivers onNewIntent to a paused
        // activity; the new link must then be the last URL loaded.
        c.pause().newIntent(new Intent().putExtra("link_url", HOME + "/groups/3")).resume();
        assertEquals(HOME + "/groups/3", shadowOf(web).getLastLoadedUrl());
    }
}
