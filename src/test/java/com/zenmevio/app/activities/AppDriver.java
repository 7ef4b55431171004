package com.zenmevio.app.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenmevio.app.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Proxy;
import java.util.function.BooleanSupplier;

import community.CommunityServer;

/** Starts the app as Android does, against the community server's stand-in, and plays the pages it loads. */
public final class AppDriver {

    /**
     * Cookies are set for this origin and the visited pages live under it.
     */
    public static final String HOME = "http://localhost:8080";
    public static final String ALICE = "alice-session-token";

    /** The manifest's launcher activity, created, started and resumed with the given extras. */
    @SuppressWarnings("unchecked")
    public static ActivityController<MainActivity> launch(Intent extras) throws Exception {
        // Statics survive between tests in one JVM, so each launch resets them before the activity
        // is created.
        CommunityServer.start();
        MainActivity.isUserConnected = false;
        MainActivity.isEventFromDirectory = false;
        MainActivity.isEmbeddedBrowserOpen = false;
        MainActivity.toolbarItemSelected = MainActivity.homeItem;
        DirectoryActivity.UserID = -1;
        Context context = RuntimeEnvironment.getApplication();
        // Going through the launcher intent starts whichever activity the manifest marks as
        // launcher.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (extras != null)
            intent.putExtras(extras);
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start, post-create, resume and visible in order.
        ActivityController<?> controller = Robolectric.buildActivity(launcher, intent).setup();
        idle();
        return (ActivityController<MainActivity>) controller;
    }

    public static MainActivity signIn() throws Exception {
        return member().get();
    }

    /** Launches, then signs in as the app sees it: a page finishing with the session cookie. */
    public static ActivityController<MainActivity> member() throws Exception {
        ActivityController<MainActivity> controller = launch(null);
        final MainActivity activity = controller.get();
        // The cookie is set before the visit so that the finished page already sees a signed-in
        // session.
        CookieManager.getInstance().setCookie(HOME, "remember_user_token=" + ALICE);
        visit(activity, HOME + "/");
        waitFor(new BooleanSupplier() {
            public boolean getAsBoolean() {
                return activity.findViewById(R.id.bottomNavigation).getVisibility() == View.VISIBLE;
            }
        });
        return controller;
    }

    /** The page at url loads in the main WebView, as the WebView would tell the app. */
    public static void visit(MainActivity activity, String url) {
        WebView webView = webView(activity);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        webView.loadUrl(url);
        // Callbacks in the order a real WebView sends them for a full page load.
        client.onPageStarted(webView, url, null);
        client.doUpdateVisitedHistory(webView, url, false);
        client.onPageFinished(webView, url);
        // the page's own javascript: loads leave a real WebView on the page; Robolectric's takes them for its URL
        shadowOf(webView).pushEntryToHistory(url);
        idle();
    }

    public static WebView webView(MainActivity activity) {
        return activity.findViewById(R.id.mainWebView);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (answers of the stand-in arrive on it), 10 s at most. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 500 rounds of 20 ms give the 10 s bound. The condition is checked once more after the
        // loop, so success in the last round does not fail.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        if (!condition.getAsBoolean())
            throw new AssertionError("timed out");
    }

    /** The page moves in place (history.pushState) to url, as the WebView tells the app. */
    public static void navigate(MainActivity activity, String url) {
        WebView webView = webView(activity);
        // History is pushed first, so the WebView already reports the new url when the callback
        // runs.
        shadowOf(webView).pushEntryToHistory(url);
        shadowOf(webView).getWebViewClient().doUpdateVisitedHistory(webView, url, false);
        idle();
    }

    /** A tap on a link to url in the page, as the WebView asks the app about it. */
    public static boolean tap(MainActivity a, final String url) {
        WebView web = webView(a);
        // Only getUrl answers. Every other method returns null, which throws for methods returning
        // a primitive.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(AppDriver.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (p, m, args) -> m.getName().equals("getUrl") ? Uri.parse(url) : null);
        // true means the app handled the link itself instead of letting the WebView load it.
        return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, request);
    }
}
