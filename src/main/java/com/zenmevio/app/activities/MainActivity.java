/*
 * Hosts the app's main WebView and keeps the native bars around it in step with the page.
 * Signed-out users see a public top bar; signed-in users get a front top bar, a right-side drawer
 * menu, a bottom navigation bar and a profile-settings popup. Page events pass through
 * HBWebViewClient and HBWebViewChromeClient, which send special URLs to other apps or
 * DirectoryActivity, detect sign-in from cookies and update the bars. HBPublicPageConfig and
 * HBBurgerMenuConfig are asked for data with getResponse and report back through
 * setOnPublicPageConfig and setOnBurgerMenuConfig. State is shared through static fields such as
 * isUserConnected, toolbarItemSelected and lastPrincipalLink, and through DirectoryActivity's
 * static UserID, params and ConversationPATH. Tab taps run setBottomSelectedItem, which navigates,
 * then initBottomItemSelected, which redraws the bar; uploads, downloads and push links finish
 * later in onActivityResult, onRequestPermissionsResult and onResume.
 */
package com.zenmevio.app.activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.OptIn;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.badge.BadgeUtils;
import com.google.android.material.badge.ExperimentalBadgeUtils;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.zenmevio.app.R;
import com.zenmevio.app.operations.HBBurgerMenuConfig;
import com.zenmevio.app.operations.HBBurgerMenuConfigDelegate;
import com.zenmevio.app.operations.HBPublicPageConfig;
import com.zenmevio.app.operations.HBPublicPageConfigDelegate;
import com.zenmevio.app.operations.HBUserCreateDeviceToken;
import com.zenmevio.app.operations.HBUserDeleteDeviceToken;
import com.zenmevio.app.views.HBBrowserAlertDialog;
import com.zenmevio.app.views.HBMenuBurgerListAdapter;
import com.zenmevio.app.views.HBProfileSettingsListAdapter;

import cz.msebera.android.httpclient.impl.cookie.BasicClientCookie;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The activity is its own listener for WebView downloads, for both config delegates and for row
 * clicks in the two expandable-list adapters, so those collaborators call straight back into the
 * methods below.
 */
public class MainActivity extends AppCompatActivity implements DownloadListener, HBPublicPageConfigDelegate, HBBurgerMenuConfigDelegate,
        HBMenuBurgerListAdapter.HBExpandableListAdapterDelegate, HBProfileSettingsListAdapter.HBProfileSettingsListAdapterDelegate {

    private String TAG = "MainActivity";

    /**
     * Static flags read in onResume only when isEventFromDirectory is set. SendMessage is checked
     * first and wins if both are true, and each flag is cleared once it has been handled.
     */
    public static boolean Go_To_User_profile = false;
    public static boolean SendMessage = false;
    /**
     * SharedPreferences key in USER_PREFERENCES that holds the epoch-millisecond time of the last
     * onPause; onResume measures the time spent away from it.
     */
    public static final String AppMovedToBackgroundDate = "appMovedToBackgroundDate";

    //UPLOAD FILE
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Upload callback from onShowFileChooser (Lollipop and later); it takes an array of Uris.
     * onActivityResult answers it once, with null on cancel, and then clears it, and a new chooser
     * request first answers any old one with null.
     */
    private ValueCallback<Uri[]> mFilePathCallback;
    /**
     * Request code shared by every chooser launch and matched in onActivityResult. It equals
     * REQUEST_WRITE_EXTERNAL_STORAGE, but that code is only checked in onRequestPermissionsResult,
     * so the two never meet.
     */
    private static final int FILE_CHOOSER_REQUEST = 1;
    /**
     * Holds "file:" plus the absolute path of the temp image made for a camera capture;
     * onActivityResult returns it as the upload when the chooser result carries no intent.
     */
    private String mCameraPhotoPath;

    //UPDATE BURGER MENU
    private Toolbar frontTopBar;
    /**
     * Views of the signed-in top bar and the drawer, bound once in onCreate;
     * setFrontNavBarVisibility and setTopBarLevel drive their visibility.
     */
    private ImageView frontTopBarLogo;
    private TextView frontTopBarTitle;
    private ImageView frontTopBarProfileImage;
    private ImageView frontTopBarMessages;
    private ImageButton frontTopBarBack;
    private TextView burgerMenuLabelMenu;
    private DrawerLayout drawer;
    private NavigationView navigationView;

    /**
     * Becomes true once onPageFinished sees a remember_user_token cookie and false again after
     * logout. Being static, it survives recreation of this activity within the process, and it
     * gates loadBurgerMenu, enableBackButtonNavBar and setOnBurgerMenuConfig.
     */
    public static boolean isUserConnected = false;
    /**
     * When true, onResume handles the SendMessage or Go_To_User_profile request and skips the
     * burger-menu refresh, push-link and idle-reload checks; onResume clears it as soon as it
     * reads it.
     */
    public static boolean isEventFromDirectory = false;

    //DOWNLOAD FILE
    private String mFileUrl;
    /**
     * URL and file name kept between onDownloadStart and onRequestPermissionsResult, so a download
     * can go ahead after the storage permission is granted.
     */
    private String mFilename;
    private int REQUEST_WRITE_EXTERNAL_STORAGE = 1;

    //OPEN EXTERNAL LINKS
    public static boolean isEmbeddedBrowserOpen = false;

    //SWIPE REFRESH PAGE
    private SwipeRefreshLayout mRefreshPage;

    //PUSH MESSAGE
    private String linkUrl;

    /**
     * Main WebView. Popups are added to it as children (mPopUpWebView) and removed again by the
     * teardown blocks below.
     */
    private WebView mWebView;
    private boolean isBurgerMenuOpen = false;
    /**
     * Set, together with linkUrl, by onNewIntent when a push link arrives while the activity
     * exists; onResume loads the link once and clears both.
     */
    private boolean isPushMessage = false;
    /**
     * Set by onActivityResult so that the onResume after a chooser returns skips the push-link and
     * idle-reload checks once.
     */
    private boolean isOnActivityResult = false;

    //TOPBAR BOTTOM NAB BAR
    final static int deselectAllItem = 0;
    /**
     * Codes for toolbarItemSelected. deselectAllItem (0) highlights no bottom tab, and
     * messages_item stands for the top-bar messages button rather than a bottom tab. The others
     * map to the five bottom items handled in onNavigationItemSelected.
     */
    final static int homeItem = 1;
    final static int notificationsItem = 2;
    final static int messages_item = 3;
    final static int menuItem = 4;
    final static int createItem = 5;
    final static int peopleDirectoryItem = 6;

    /**
     * Tab that counts as selected; static, so it persists across recreations.
     * toolbarLastItemSelected remembers the tab that was active when the drawer opened, so closing
     * the drawer from the menu tab, or opening an external menu page, can restore it.
     */
    static int toolbarItemSelected = homeItem;
    static int toolbarLastItemSelected = homeItem;

    private BottomNavigationView bottomNavigationView;
    /**
     * Created in setOnBurgerMenuConfig only when unread notifications exist, so it can still be
     * null when initBottomItemSelected hides it; that call catches the NullPointerException.
     */
    private BadgeDrawable badgeNotifications;
    /**
     * Created once in onCreate and reused; setTopBarLevel attaches it to the messages button
     * whenever unread messages should show.
     */
    private BadgeDrawable badgeMessages;
    /**
     * Parent frame passed to updateBadgeCoordinates so that the messages badge is placed relative
     * to it.
     */
    private FrameLayout frameLayout;

    //WEBVIEW HISTORY
    static String lastPrincipalLink;

    //LIST VIEW BURGER MENU
    private ExpandableListView mListViewMenu;
    /**
     * Bound only when showPopUpProfileSettings inflates the popup, so it stays null until the
     * popup has been shown once; setOnExpandableProfileSettingListner and
     * setOnItemProfileSettingsSelected rely on that having happened.
     */
    private ExpandableListView listProfileSettingsItem;

    private HBMenuBurgerListAdapter hbMenuBurgerListAdapter;
    private HBProfileSettingsListAdapter hbProfileSettingsListAdapter;
    private PopupWindow popupWindowProfileSettings;
    private Button dismissPopupWindow;

    /**
     * Latest instance from HBBurgerMenuConfig.getInstance; the menu data itself is read through
     * that class's static getters.
     */
    private HBBurgerMenuConfig burgerMenuConfig;

    //CHECK SIZE OF WINDOW FOR BOTTOM TOP BAR
    private View activityRoot;

    /**
     * Set by onConfigurationChanged so that the next layout-change callback returns early instead
     * of recomputing the bottom bar height.
     */
    boolean mOnConfigurationChanged = false;
    /**
     * maxViewSize is recomputed on every layout change; previousHeight keeps the last
     * visible-frame bottom so that an unchanged value can be skipped.
     */
    private int maxViewSize;
    private int previousHeight;

    /**
     * At most one popup WebView, for new-window requests that carry no link. Any existing popup is
     * removed and destroyed before a new one is made, and the same teardown runs on back press, on
     * downloads and for most intercepted URLs.
     */
    private WebView mPopUpWebView;

    /**
     * Registered in onCreate and onResume and unregistered in onPause. On a DownloadManager
     * completion broadcast it shows a long Snackbar on the coordinator layout; the action check
     * keeps other broadcasts from showing it.
     */
    BroadcastReceiver onComplete = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                Snackbar.make(findViewById(R.id.myCoordinatorLayout), getResources().getString(R.string.hb_download_file), Snackbar.LENGTH_LONG).show();
            }

        }
    };

    //PUBLIC MODE NAVBAR
    private Toolbar mPublicPageNavbar;
    private ImageView mPublicPageLogo;
    private ImageButton mPublicPageBack;

    /**
     * Recreated on every refreshNavBarPublicPage call, with this activity as delegate.
     */
    HBPublicPageConfig publicPageConfig;
    /**
     * Bottom-bar tap handler. It only works out the new toolbarItemSelected and the drawer state;
     * setBottomSelectedItem then navigates, and initBottomItemSelected redraws the bar.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {

            // Cleared on every tap and set only when the menu tab closes an open drawer. That
            // tells the later steps to restore the old tab without loading anything.
            isCloseMenuEvent = false;

            switch (item.getItemId()) {
                case R.id.nav_home:
                    toolbarItemSelected = homeItem;
                    break;
                case R.id.nav_notification:
                    toolbarItemSelected = notificationsItem;
                    break;
                case R.id.nav_create:
                    toolbarItemSelected = createItem;
                    break;
                case R.id.nav_menu:
                    // The menu tab toggles the drawer. Trace: drawer closed while on
                    // Notifications; tapping Menu opens it, with last = notificationsItem and
                    // current = menuItem. Tapping Menu again closes it, sets isCloseMenuEvent and
                    // puts current back to notificationsItem, so setBottomSelectedItem does not
                    // navigate again.
                    if (drawer.isDrawerOpen(Gravity.RIGHT)) {
                        drawer.closeDrawer(Gravity.END, false);

                        isCloseMenuEvent = true;

                        toolbarItemSelected = toolbarLastItemSelected;
                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                // Restores the status bar to the configured header colour.
                                // Color.parseColor throws IllegalArgumentException on a malformed
                                // value; that is caught below and the bar keeps its current
                                // colour.
                                getWindow().setStatusBarColor(Color.parseColor(HBBurgerMenuConfig.getColorMobileHeaderFront()));
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    getWindow().setStatusBarColor(Color.parseColor(HBBurgerMenuConfig.getColorMobileHeaderFront()));

                                    // Only the exact string "#FFFFFF" turns on the light
                                    // status-bar flag for dark icons. Any other value, lower-case
                                    // white included, sets the fullscreen layout flag instead.
                                    if (HBBurgerMenuConfig.getColorMobileHeaderFront().equals("#FFFFFF")) {
                                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                                    } else {
                                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                                    }
                                }
                            }

                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                    } else {
                        drawer.openDrawer(Gravity.RIGHT);
                        toolbarLastItemSelected = toolbarItemSelected;
                        toolbarItemSelected = menuItem;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            // While the drawer is open, the status bar takes the drawer background
                            // colour with dark icons.
                            getWindow().setStatusBarColor(getResources().getColor(R.color.colorBurgerMenuBackground));
                            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                        }
                    }
                    break;
                case R.id.people_directory:
                    toolbarItemSelected = peopleDirectoryItem;
                    break;
            }

            // Any tab other than Menu closes an open drawer, without animation, before the
            // navigation below.
            if (drawer.isDrawerOpen(Gravity.RIGHT) && item.getItemId() != R.id.nav_menu) {
                drawer.closeDrawer(Gravity.RIGHT, false);
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        getWindow().setStatusBarColor(Color.parseColor(HBBurgerMenuConfig.getColorMobileHeaderFront()));
                    }
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
            // Resets the tint to the selection-aware colours before setBottomSelectedItem, which
            // may flatten them again.
            setBottomNavigationViewDefaultColorItem(true);
            setBottomSelectedItem();
            // Returning false stops the view from checking the tapped item itself.
            // initBottomItemSelected sets the checked item from toolbarItemSelected instead, so a
            // tap that ends somewhere else, such as closing the drawer, still highlights the right
            // tab.
            return false;
        }
    };

    /**
     * Read by setBottomSelectedItem and initBottomItemSelected. When true, they skip navigation,
     * the top-bar level change and the notification badge reset.
     */
    boolean isCloseMenuEvent = false;

    /**
     * Creates an empty .jpg in the shared Pictures directory. Its name is img_, a yyyyMMdd_HHmmss
     * timestamp and an underscore, and createTempFile appends random digits so two captures in the
     * same second do not clash. Throws IOException if the file cannot be made.
     */
    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "img_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return File.createTempFile(imageFileName, ".jpg", storageDir);
    }

    /**
     * Chrome client for both the main WebView and any popup. It copies page titles to the top bar,
     * turns new-window requests into a popup or an external open, and starts file choosers for
     * uploads.
     */
    public class HBWebViewChromeClient extends WebChromeClient {

        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            Log.i(TAG, "HBWebViewChromeClient : onReceivedTitle : title = " + title);

            try {
                // Keeps the text before the first '|'. A title "Events | Site" shows "Events ". A
                // title with no '|' gives indexOf -1, substring throws, and the catch empties the
                // title.
                String tmp = title.substring(0, title.indexOf('|'));
                Log.i(TAG, "HBWebViewChromeClient : onReceivedTitle : text = " + tmp);

                frontTopBarTitle.setText(tmp);

            } catch (StringIndexOutOfBoundsException ex) {
                ex.printStackTrace();
                frontTopBarTitle.setText("");
            }
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {

            // requestFocusNodeHref fills the message's data bundle with the focused link. Its
            // "url" entry is null when no anchor started the request, for example a window opened
            // by script.
            Message href = view.getHandler().obtainMessage();
            view.requestFocusNodeHref(href);
            String url = href.getData().getString("url");

            Log.d("HBWebViewChromeClient", "onCreateWindow : url : " + url);

            // With no URL, a fresh popup WebView is handed back to the engine through the
            // transport, and returning true accepts the new window.
            if (url == null) {
                if (mPopUpWebView != null) {
                    mWebView.removeView(mPopUpWebView);
                    mPopUpWebView.destroy();
                    mPopUpWebView = null;
                }

                // The popup uses the same client classes as the main view, so its first page start
                // reaches HBWebViewClient.onPageStarted. That passes the URL to openBrowser and
                // removes the popup.
                mPopUpWebView = new WebView(view.getContext());
                mPopUpWebView.setWebViewClient(new HBWebViewClient());
                mPopUpWebView.setWebChromeClient(new HBWebViewChromeClient());

                WebSettings mPopUpWebViewSettings = mPopUpWebView.getSettings();
                mPopUpWebViewSettings.setJavaScriptEnabled(true);
                mPopUpWebViewSettings.setDomStorageEnabled(true);
                mPopUpWebView.setDownloadListener(MainActivity.this);

                // Added as a child of the requesting view; the teardown code later removes it from
                // mWebView.
                view.addView(mPopUpWebView);
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(mPopUpWebView);
                resultMsg.sendToTarget();

                return true;
            } else {
                // A known link goes to openBrowser instead; the default super implementation
                // returns false, so no new window is created.
                MainActivity.this.openBrowser(url);
            }

            return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
        }

        @SuppressWarnings("unused")
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {

            // Pre Lollipop
            mUploadMessage = uploadMsg;

            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            startActivityForResult(Intent.createChooser(i, "File Chooser"), FILE_CHOOSER_REQUEST);

        }

        /**
         * Two-argument form; acceptType is ignored and any file type is offered.
         */
        @SuppressWarnings("unused")
        public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            startActivityForResult(
                    Intent.createChooser(i, "File Browser"),
                    FILE_CHOOSER_REQUEST);

        }

        /**
         * Three-argument form; acceptType and capture are both ignored.
         */
        @SuppressWarnings("unused")
        public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                    String acceptType, String capture) {

            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            startActivityForResult(Intent.createChooser(i, "File Chooser"), FILE_CHOOSER_REQUEST);


        }

        //For Android 5.0+
        @Override
        public boolean onShowFileChooser(
                WebView webView, ValueCallback<Uri[]> filePathCallback,
                WebChromeClient.FileChooserParams fileChooserParams) {

            // Double check that we don't have any existing callbacks
            if (mFilePathCallback != null) {
                // An earlier callback still waiting is answered with null first, because the new
                // one replaces it.
                mFilePathCallback.onReceiveValue(null);
            }
            mFilePathCallback = filePathCallback;
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera option is offered only when some app handles ACTION_IMAGE_CAPTURE and the
            // temp file could be created. Otherwise takePictureIntent ends up null and only the
            // file picker is shown.
            if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                File photoFile = null;
                try {
                    photoFile = createImageFile();

                    takePictureIntent.putExtra("PhotoPath", mCameraPhotoPath);
                } catch (IOException ex) {
                    Log.e(TAG, "upload : Image file creation failed", ex);
                }
                if (photoFile != null) {
                    // The camera app writes straight to this file, and onActivityResult returns
                    // the same path when no result intent arrives.
                    mCameraPhotoPath = "file:" + photoFile.getAbsolutePath();
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                } else {
                    takePictureIntent = null;
                }
            }
            Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
            contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
            contentSelectionIntent.setType("*/*");

            Intent[] intentArray;
            if (takePictureIntent != null) {
                intentArray = new Intent[]{takePictureIntent};
            } else {
                intentArray = new Intent[0];
            }

            // A chooser whose main entry is the any-type document picker, with the camera intent,
            // if there is one, added as an extra initial option.
            Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
            chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
            chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

            startActivityForResult(chooserIntent, FILE_CHOOSER_REQUEST);

            // Returning true tells the WebView that the callback will be answered later, in
            // onActivityResult.
            return true;
        }


    }

    /**
     * Completes the pending upload. On Lollipop and later, with RESULT_OK on the chooser request:
     * a null intent means a camera capture and returns mCameraPhotoPath, an intent with a data
     * string returns that single Uri, and anything else, cancel included, answers null. Older
     * devices answer mUploadMessage with the intent's data or null.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Uri results[] = null;
        Uri result = null;
        Log.i(TAG, "onActivityResult");

        // Flag for the onResume that follows, so that returning from the picker triggers neither
        // the idle reload nor a pending push link.
        isOnActivityResult = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (resultCode == RESULT_OK && requestCode == FILE_CHOOSER_REQUEST) {
                // An OK result with no callback waiting is ignored.
                if (mFilePathCallback == null)
                    return;
                if (intent == null) {
                    //Capture Photo if no image available
                    if (mCameraPhotoPath != null) {
                        results = new Uri[]{Uri.parse(mCameraPhotoPath)};
                    }

                } else {
                    String dataString = intent.getDataString();
                    if (dataString != null)
                        results = new Uri[]{Uri.parse(dataString)};
                }

            }

            // The callback is answered even when results is null, after a cancel or another
            // request code, and is then cleared, so the page's file input is not left waiting.
            if (mFilePathCallback != null)
                mFilePathCallback.onReceiveValue(results);
            mFilePathCallback = null;

        } else {

            if (requestCode == FILE_CHOOSER_REQUEST) {
                // code for versions before Lollipop
                if (null == mUploadMessage)
                    return;
                result = intent == null || resultCode != RESULT_OK ? null
                        : intent.getData();

                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;

            }

        }
    }

    /**
     * Builds the UI in a fixed order. First the public top bar and its config request, then the
     * bottom and front bars, the drawer, the download receiver and the WebView. Next comes the
     * first page load through onPushMessagePressed, which needs mWebView and the bottom bar
     * already bound, and last the layout listener that sizes the bottom bar.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mPublicPageNavbar = findViewById(R.id.toolbar_public_page);
        setSupportActionBar(mPublicPageNavbar);
        mPublicPageLogo = findViewById(R.id.public_page_logo);
        mPublicPageBack = findViewById(R.id.public_page_back);

        // Asks for public-page styling straight away; setOnPublicPageConfig applies it when it
        // arrives.
        refreshNavBarPublicPage();

        mPublicPageBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Steps back in WebView history only; on the first page it does nothing.
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                }
            }
        });

        bottomNavigationView = findViewById(R.id.bottomNavigation);
        bottomNavigationView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        frontTopBar = findViewById(R.id.toolbar_front_navbar);
        frontTopBarLogo = findViewById(R.id.toolbar_logo_front);
        frontTopBarTitle = findViewById(R.id.toolbar_title_front);
        frontTopBarProfileImage = findViewById(R.id.toolbar_profile_front);
        frontTopBarMessages = findViewById(R.id.toolbar_messaging);
        frameLayout = findViewById(R.id.toolbar_frame_layout);

        badgeMessages = BadgeDrawable.create(frontTopBarMessages.getContext());

        frontTopBarBack = findViewById(R.id.toolbar_back_front);

        frontTopBarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the back arrow first. If a directory user is still set, DirectoryActivity
                // is reopened with its saved params before the WebView steps back.
                enableBackButtonNavBar(false);

                if (DirectoryActivity.UserID != -1) {
                    goToDirectory(DirectoryActivity.params);
                }

                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                }
            }
        });

        frontTopBarMessages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // On KitKat and later, the page's own router moves to the messaging path without a
                // full reload; older versions only update the native state below.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    lastPrincipalLink = getResources().getString(R.string.hb_webview_home_url) + HBBurgerMenuConfig.getMessagingPath();
                    mWebView.evaluateJavascript("publicHistory.navigate(\"" + HBBurgerMenuConfig.getMessagingPath() + "\")", null);
                    enableBackButtonNavBar(false);

                    setBottomNavigationViewDefaultColorItem(false);
                    clearBottomNavigationItems();
                }

                // Opening messages counts all messages as read: the badge hides and the stored
                // count drops to 0.
                badgeMessages.setVisible(false);

                HBBurgerMenuConfig.setUnreadMessages(0);
                toolbarItemSelected = messages_item;
                selectFrontNavBarMessages(true);

                clearBurgerMenuSelectedItem();
            }
        });

        frontTopBarProfileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopUpProfileSettings();

            }
        });

        frontTopBar.setTitle("");
        // The front bar replaces the public bar as the support action bar; the public bar stays in
        // the layout as a plain view.
        setSupportActionBar(frontTopBar);

        //**********SET BURGER MENU**************/
        drawer = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.burger_menu);
        View headerLayout = navigationView.getHeaderView(0);
        burgerMenuLabelMenu = headerLayout.findViewById(R.id.burgermenu_menu_text);

        // A transparent scrim, zero elevation and LOCKED_CLOSED mean the drawer cannot be swiped
        // open and does not dim the page. It opens only through openDrawer from the menu tab.
        drawer.setScrimColor(Color.TRANSPARENT);
        drawer.setDrawerElevation(0);
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        frontTopBar.setNavigationIcon(null);

        mListViewMenu = findViewById(R.id.listview_burger_menu);

        // Starts with the signed-out look: front bars hidden and the public bar shown. This also
        // requests the public config a second time.
        setFrontNavBarVisibility(View.GONE);

        registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        /*****REFRESH WEBVIEW*****/
        mRefreshPage = findViewById(R.id.swiperefresh);
        // Pull-to-refresh stays disabled; the layout only acts as a container here.
        mRefreshPage.setEnabled(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimary));
        }

        /*****LAUNCH WEB PAGE*****/
        lastPrincipalLink = getResources().getString(R.string.hb_webview_home_url) + "/";
        mWebView = findViewById(R.id.mainWebView);

        // JavaScript and DOM storage serve the page's scripts and the publicHistory.navigate
        // calls. Multiple-window support routes window-opening requests to onCreateWindow.
        WebSettings mWebSettings = mWebView.getSettings();
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setAllowFileAccess(true);
        mWebSettings.setSupportMultipleWindows(true);
        mWebSettings.setDomStorageEnabled(true);

        // Appends " HBMobileApp" to the default user agent, so requests from this WebView can be
        // told apart from those of a plain browser.
        mWebSettings.setUserAgentString(mWebSettings.getUserAgentString() + " HBMobileApp");

        mWebView.setWebViewClient(new HBWebViewClient());
        mWebView.setWebChromeClient(new HBWebViewChromeClient());
        mWebView.setDownloadListener(this);

        // Chooses the first page: a push link from the launch intent if present, otherwise home or
        // login depending on isUserConnected.
        onPushMessagePressed();

        activityRoot = findViewById(R.id.rootview);
        previousHeight = 0;

        // Hides the bottom bar when the visible window is much shorter than the root view, and
        // restores it otherwise. Example: root height 2000 and visible frame bottom 1200 give a
        // difference of 800, above 250, so the bar's height becomes 0. When the bottom returns to
        // 2000, the difference of 0 restores bottom_bar_height.
        activityRoot.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {

                // Skips exactly one callback after a configuration change, so this check does not
                // overwrite the height set in onConfigurationChanged.
                if (mOnConfigurationChanged) {
                    mOnConfigurationChanged = false;
                    return;
                }

                maxViewSize = activityRoot.getHeight();
                Rect r = new Rect();
                v.getWindowVisibleDisplayFrame(r);
                int currentViewHeight = r.bottom;
                // An unchanged frame bottom needs no work, which also avoids reapplying layout
                // params on every layout pass.
                if (currentViewHeight == previousHeight) {
                    return;
                }

                // maxViewSize is read from the root each time and raised to the visible bottom
                // when that is larger, so the difference below is never negative.
                if (currentViewHeight > maxViewSize) {
                    maxViewSize = currentViewHeight;
                }
                ViewGroup.LayoutParams mLayoutParams = bottomNavigationView.getLayoutParams();

                Log.i(TAG, "onLayoutChange : currentHeight = " + currentViewHeight + "; maxViewSize = " + maxViewSize + "; diff = " + (maxViewSize - currentViewHeight));

                if (Math.abs(maxViewSize - currentViewHeight) > 250) {
                    mLayoutParams.height = 0;
                } else {
                    mLayoutParams.height = (int) getResources().getDimension(R.dimen.bottom_bar_height);
                }

                bottomNavigationView.setLayoutParams(mLayoutParams);
                previousHeight = currentViewHeight;
            }
        });
    }

    /**
     * WebView client for the main view and for popups. It intercepts mail, phone, PDF, audio,
     * directory, share and sign-out URLs, detects sign-in from cookies when a page finishes, and
     * updates the back arrow and selected tab as history changes.
     */
    private class HBWebViewClient extends WebViewClient {

        /**
         * String form, used by older WebViews. Checks run in order and the first match wins;
         * returning true cancels the load, and false lets the WebView go on. Unlike the
         * request-based form, it has no .mp3 case.
         */
        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            Log.i("HBWebViewClient", "shouldOverrideUrlLoading1 :: fullurl :" + url);

            // mailto: and tel: links go to the mail or dialer app, and any popup is torn down
            // before leaving.
            if (url.startsWith("mailto:")) {
                Intent mailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                if (mPopUpWebView != null) {
                    mWebView.removeView(mPopUpWebView);
                    mPopUpWebView.destroy();
                    mPopUpWebView = null;
                }
                startActivity(mailIntent);
                return true;
            }

            if (url.startsWith("tel:")) {
                Intent phoneIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                if (mPopUpWebView != null) {
                    mWebView.removeView(mPopUpWebView);
                    mPopUpWebView.destroy();
                    mPopUpWebView = null;
                }
                startActivity(phoneIntent);
                return true;
            }


            // Any URL that contains ".pdf" anywhere, not only at the end, is offered to a PDF
            // viewer. If no app can open it, the exception is swallowed and the checks below
            // continue, ending in a normal load.
            if (url.contains(".pdf")) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setDataAndType(Uri.parse(url), "application/pdf");
                try {
                    if (mPopUpWebView != null) {
                        mWebView.removeView(mPopUpWebView);
                        mPopUpWebView.destroy();
                        mPopUpWebView = null;
                    }

                    startActivity(i);
                    return true;
                } catch (ActivityNotFoundException e) {
                    // No application can handle pdfs
                }
            }

            // Directory links open DirectoryActivity with everything after the last '?' as params.
            // A URL with no '?' gives lastIndexOf -1, so the whole URL is passed.
            if (url.contains("hbnative://directory")) {

                String params = url.substring(url.lastIndexOf('?') + 1);
                goToDirectory(params);
                if (mPopUpWebView != null) {
                    mWebView.removeView(mPopUpWebView);
                    mPopUpWebView.destroy();
                    mPopUpWebView = null;
                }
                return true;
            }

            // Share links go to shareContent; any popup is left in place here.
            if (url.contains("hbshare://")) {
                shareContent(url);
                return true;
            }

            // Sign-out URLs clear the local session through logout, while returning false still
            // lets the WebView load the URL itself.
            if (url.contains("/sign-out") || url.contains("/logout") || url.contains("from=logout")) {
                logout(view.getContext());
                if (mPopUpWebView != null) {
                    mWebView.removeView(mPopUpWebView);
                    mPopUpWebView.destroy();
                    mPopUpWebView = null;
                }
                return false;
            }
            return false;
        }

        /**
         * Lollipop-and-later form with the same ordered checks as the string version, plus .mp3
         * links offered to an audio player.
         */
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, WebResourceRequest request) {

            final Uri fullurl = request.getUrl();
            Log.i("HBWebViewClient", "shouldOverrideUrlLoading : fullurl :" + fullurl.toString());

            if (fullurl.toString().startsWith("mailto:")) {
                Intent mailIntent = new Intent(Intent.ACTION_SENDTO, fullurl);
                if (mPopUpWebView != null) {
                    mWebView.removeView(mPopUpWebView);
                    mPopUpWebView.destroy();
                    mPopUpWebView = null;
                }

                startActivity(mailIntent);
                return true;
            }

            if (fullurl.toString().startsWith("tel:")) {
                Intent phoneIntent = new Intent(Intent.ACTION_DIAL, fullurl);
                if (mPopUpWebView != null) {
                    mWebView.removeView(mPopUpWebView);
                    mPopUpWebView.destroy();
                    mPopUpWebView = null;
                }

                startActivity(phoneIntent);
                return true;
            }


            if (fullurl.toString().contains(".pdf")) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setDataAndType(fullurl, "application/pdf");
                try {
                    if (mPopUpWebView != null) {
                        mWebView.removeView(mPopUpWebView);
                        mPopUpWebView.destroy();
                        mPopUpWebView = null;
                    }

                    startActivity(i);
                    return true;
                } catch (ActivityNotFoundException e) {
                    // No application can handle pdfs
                }
            }

            if (fullurl.toString().contains(".mp3")) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setDataAndType(fullurl, "audio/*");
                try {
                    if (mPopUpWebView != null) {
                        mWebView.removeView(mPopUpWebView);
                        mPopUpWebView.destroy();
                        mPopUpWebView = null;
                    }

                    startActivity(i);
                    return true;
                } catch (ActivityNotFoundException e) {
                    // No application can handle audio
                }
            }

            if (fullurl.toString().contains("hbnative://directory")) {
                if (mPopUpWebView != null) {
                    mWebView.removeView(mPopUpWebView);
                    mPopUpWebView.destroy();
                    mPopUpWebView = null;
                }

                // Params are everything after the last '?', or the whole URL when there is none.
                String tmp = fullurl.toString();
                String params = tmp.substring(tmp.lastIndexOf('?') + 1);

                Log.e(TAG, "hbnative: = " + params);
                goToDirectory(params);
                return true;
            }

            if (fullurl.toString().contains("hbshare://")) {
                shareContent(fullurl.toString());
                return true;
            }

            if (fullurl.toString().contains("/sign-out") || fullurl.toString().contains("/logout") || fullurl.toString().contains("from=logout")) {
                logout(view.getContext());
                if (mPopUpWebView != null) {
                    mWebView.removeView(mPopUpWebView);
                    mPopUpWebView.destroy();
                    mPopUpWebView = null;
                }
                return false;
            }
            return false;
        }

        /**
         * Sets window.mobile_option to a fixed two-entry array. onPageStarted and onPageFinished
         * repeat the same assignment, because a global set on one document does not carry over to
         * the next.
         */
        @Override
        public void onPageCommitVisible(WebView view, String url) {
            super.onPageCommitVisible(view, url);
            Log.i("HBWebViewClient", "onPageCommitVisible loadurl : " + url);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                view.evaluateJavascript("window.mobile_option = ['people_directory_map','android_share_handler']", null);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                view.evaluateJavascript("window.mobile_option = ['people_directory_map','android_share_handler']", null);
            }

            Log.i("HBWebViewClient", "onPageStarted loadurl : 11 url " + url);

            // A page that starts while a popup exists is treated as the popup's navigation: its
            // URL goes to openBrowser and the popup is destroyed. The main view shares this
            // client, so a main-view load that starts while a popup is open takes the same path.
            if (mPopUpWebView != null) {
                openBrowser(url);

                mWebView.removeView(mPopUpWebView);
                mPopUpWebView.destroy();
                mPopUpWebView = null;
            }
        }

        /**
         * Detects sign-in. When the finished URL has cookies, they are copied into a cleared
         * PersistentCookieStore under the URL's host, and a remember_user_token cookie marks the
         * user as connected. Without that cookie, a user who was connected is logged out. A URL
         * with no cookies leaves the state unchanged.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.i("HBWebViewClient", "onPageFinished loadurl : 11" + url);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                view.evaluateJavascript("window.mobile_option = ['people_directory_map','android_share_handler']", null);
            }

            isBurgerMenuOpen = false;

            String cookie = CookieManager.getInstance().getCookie(url);
            if (cookie != null) {

                Boolean has_remember_user_token = false;

                // Calls a header function defined by the page's scripts through a javascript: URL;
                // this runs for every finished page that has cookies.
                view.loadUrl("javascript:(function() { HivebriteMobileApp.v1.header.hidePO();})()");
                String host = Uri.parse(url).getHost();


                String cook[] = cookie.split(";");
                PersistentCookieStore myCookieStore = new PersistentCookieStore(view.getContext());

                // Cleared first, so that afterwards the store holds exactly the WebView's current
                // cookies for this URL.
                myCookieStore.clear();
                for (String coo : cook) {
                    // Splitting "a=1; b=2" on ';' gives "a=1" and " b=2", so every key after the
                    // first keeps a leading space. The endsWith test below still matches "
                    // remember_user_token" where equals would not. A cookie with no '=' gets an
                    // empty value.
                    String keyValue[] = coo.split("=");
                    String k = keyValue[0];
                    Log.i("HBWebViewClient", "cookiekey : k" + k);

                    if (k.endsWith("remember_user_token")) {
                        has_remember_user_token = true;
                    }

                    String v = "";
                    if (keyValue.length > 1) {
                        v = keyValue[1];
                    }

                    BasicClientCookie globeCookie = new BasicClientCookie(k, v);
                    globeCookie.setDomain(host);

                    myCookieStore.addCookie(globeCookie);
                }

                if (has_remember_user_token) {

                    Log.i("HBWebViewClient", "has_remember_user_token : go");

                    // Registers the device with the API endpoint on every finished page that
                    // carries the token, not only the first.
                    HBUserCreateDeviceToken hbUserCreateDeviceToken = new HBUserCreateDeviceToken(view.getContext(), view.getContext().getString(R.string.hb_api_endpoint));
                    hbUserCreateDeviceToken.getResponse();

                    // Marks the user as connected before loadBurgerMenu, which does nothing
                    // otherwise.
                    isUserConnected = true;
                    mPublicPageNavbar.setVisibility(View.GONE);
                    loadBurgerMenu();

                    view.loadUrl("javascript:(function() { HivebriteMobileApp.v1.header.hideFO();})()");
                } else {
                    Log.d("HBWebViewClient", "USER_CONNECTED = " + isUserConnected);
                    if (isUserConnected) {
                        logout(view.getContext());
                    }
                }
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);

            Log.e("HBWebViewClient", "onReceivedError : " + error);
        }

        /**
         * Keeps the native bars in step with in-page navigation. For a signed-in user,
         * lastPrincipalLink (the page the current tab or menu entry last opened) and the home root
         * hide the back arrow and may reselect Home or People; deeper URLs show a tinted back
         * arrow. For a signed-out user, only the login page hides the public back arrow.
         */
        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);

            Log.i(TAG, "doUpdateVisitedHistory : " + url);

            if (isUserConnected) {

                // Example: after tapping Notifications, lastPrincipalLink is the home URL plus the
                // notification path. Landing on exactly that URL hides the back arrow and, further
                // down, reselects Notifications. A page opened from there shows the arrow, unless
                // it lies in one of the sections enableBackButtonNavBar exempts.
                if (url.equals(lastPrincipalLink) || url.equals(getResources().getString(R.string.hb_webview_home_url) + "/")) {
                    enableBackButtonNavBar(false);
                    Log.i(TAG, "doUpdateVisitedHistory : isHomeUrl " + isHomeUrl(url));
                    if (isHomeUrl(url)) {
                        toolbarItemSelected = homeItem;
                        // Any NullPointerException while redrawing the bar is logged and ignored;
                        // the rest of the history update has already been done.
                        try {
                            setBottomNavigationViewDefaultColorItem(true);
                            initBottomItemSelected();

                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                        return;
                    } else if (HBBurgerMenuConfig.getPeopleDirectorySettings().enabled && HBBurgerMenuConfig.getPeopleDirectorySettings().url.equals(url)) {
                        toolbarItemSelected = peopleDirectoryItem;
                        try {
                            setBottomNavigationViewDefaultColorItem(true);
                            initBottomItemSelected();
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                        return;
                    }
                } else {
                    // People-directory pages, sub-pages under its URL prefix included, keep the
                    // People tab selected and return before the back arrow is shown.
                    if (HBBurgerMenuConfig.getPeopleDirectorySettings().enabled && url.startsWith(HBBurgerMenuConfig.getPeopleDirectorySettings().url)) {
                        toolbarItemSelected = peopleDirectoryItem;
                        try {
                            setBottomNavigationViewDefaultColorItem(true);
                            initBottomItemSelected();
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                        return;
                    }

                    enableBackButtonNavBar(true);
                    // The arrow is tinted with the configured item colour; getWrappedDrawable
                    // leaves it untinted when that colour cannot be parsed.
                    Drawable img_back_ios = AppCompatResources.getDrawable(getApplicationContext(), R.drawable.ic_arrow_left);
                    frontTopBarBack.setImageDrawable(getWrappedDrawable(img_back_ios, HBBurgerMenuConfig.getColorItem()));

                }

                if (lastPrincipalLink.equals(getResources().getString(R.string.hb_webview_home_url) + HBBurgerMenuConfig.getNotificationPath()) && url.equals(getResources().getString(R.string.hb_webview_home_url) + HBBurgerMenuConfig.getNotificationPath())) {
                    toolbarItemSelected = notificationsItem;
                    try {
                        setBottomNavigationViewDefaultColorItem(true);
                        initBottomItemSelected();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                } else if (lastPrincipalLink.equals(HBBurgerMenuConfig.getSharePath()) && url.equals(HBBurgerMenuConfig.getSharePath())) {
                    toolbarItemSelected = createItem;
                    try {
                        setBottomNavigationViewDefaultColorItem(true);
                        initBottomItemSelected();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // Signed out: the login page shows no back arrow. Any other page shows one tinted
                // with the public header link colour, or the plain arrow if that colour cannot be
                // parsed.
                if (url.equals(getResources().getString(R.string.hb_webview_home_url) + getResources().getString(R.string.hb_login_path))) {
                    mPublicPageBack.setVisibility(View.GONE);
                } else {
                    mPublicPageBack.setVisibility(View.VISIBLE);
                    Drawable img_back_ios = AppCompatResources.getDrawable(getApplicationContext(), R.drawable.ic_arrow_left);
                    try {
                        mPublicPageBack.setImageDrawable(getWrappedDrawable(img_back_ios, HBPublicPageConfig.headerLinkColorPublic));
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                        mPublicPageBack.setImageDrawable(img_back_ios);
                    }
                }
            }
        }
    }

    /**
     * Back closes things in order: an open popup first; then a pending directory user, by
     * reopening DirectoryActivity and stepping back; then WebView history. While the WebView is
     * visible and has no history, back does nothing and the activity stays open. Only a hidden
     * WebView lets the default handling run.
     */
    @Override
    public void onBackPressed() {
        if (mPopUpWebView != null) {
            mWebView.removeView(mPopUpWebView);
            mPopUpWebView.destroy();
            mPopUpWebView = null;
        } else if (DirectoryActivity.UserID != -1) {
            goToDirectory(DirectoryActivity.params);
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            }
        } else if (mWebView.getVisibility() == View.VISIBLE) {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        SharedPreferences shared = this.getSharedPreferences(
                "USER_PREFERENCES", MODE_PRIVATE);
        // commit() writes synchronously, so the time is stored before the receiver is removed and
        // the WebView paused.
        shared.edit().putLong(AppMovedToBackgroundDate, (new Date()).getTime()).commit();

        Log.d(TAG, "onPause : " + shared.getLong(AppMovedToBackgroundDate, 0));

        unregisterReceiver(onComplete);
        mWebView.onPause();
    }


    /**
     * Re-registers the receiver, resumes the WebView and redraws the bottom bar, then handles at
     * most one pending navigation. With isEventFromDirectory set, that is a directory request.
     * Otherwise the menu is refreshed and then exactly one of these runs: nothing after a chooser
     * return, a push-link load, or the idle check that reloads after more than an hour away.
     */
    @Override
    public void onResume() {
        super.onResume();
        registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        mWebView.onResume();

        try {
            // The bar can be redrawn before any menu config has been loaded; a
            // NullPointerException from that is logged and ignored.
            initBottomItemSelected();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        Log.d(TAG, "onResume  groupe : " + HBMenuBurgerListAdapter.groupPositionSelected + " child : " + HBMenuBurgerListAdapter.childPositionSelected);

        if (isEventFromDirectory) {

            isEventFromDirectory = false;
            if (SendMessage) {

                SendMessage = false;

                // Compares the host of the current page with the conversation URL's host. Equal
                // hosts navigate in-page through the page's router on KitKat and later; otherwise
                // the URL is loaded fully.
                String userConversation = getResources().getString(R.string.hb_webview_home_url) + DirectoryActivity.ConversationPATH;

                // Get Host from link
                String webViewHost = Uri.parse(mWebView.getUrl()).getHost();
                String conversationHost = Uri.parse(userConversation).getHost();

                //compare if conversation host is equal to webview host
                if (webViewHost.equals(conversationHost)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        mWebView.evaluateJavascript("publicHistory.navigate(\"" + DirectoryActivity.ConversationPATH + "\")", null);
                    }
                } else {
                    mWebView.loadUrl(userConversation);
                }

                // Conversation and profile pages belong to no tab, so highlighting is cleared and
                // the back arrow shown.
                toolbarItemSelected = deselectAllItem;
                clearBottomNavigationItems();
                enableBackButtonNavBar(true);
                setBottomNavigationViewDefaultColorItem(false);
                selectFrontNavBarMessages(false);

            } else if (Go_To_User_profile) {
                // A profile request is handled only while a directory user id is set; otherwise
                // Go_To_User_profile stays true for a later resume.
                if (DirectoryActivity.UserID != -1) {

                    Log.i(TAG, "onResume : DirectoryActivity.UserID = " + DirectoryActivity.UserID);

                    Go_To_User_profile = false;
                    // The profile URL joins the home URL, the users path and the numeric id; the
                    // in-page route uses its path and query through getPathWithParameters.
                    String userProfile = getResources().getString(R.string.hb_webview_home_url) + getResources().getString(R.string.hb_users_path) + DirectoryActivity.UserID;

                    // Get Host from link
                    String webViewHost = Uri.parse(mWebView.getUrl()).getHost();
                    String profileHost = Uri.parse(userProfile).getHost();

                    //compare if directory UserID host is equal to webview host
                    if (webViewHost.equals(profileHost)) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            mWebView.evaluateJavascript("publicHistory.navigate(\"" + getPathWithParameters(userProfile) + "\")", null);
                        }
                    } else {
                        mWebView.loadUrl(userProfile);
                    }

                    toolbarItemSelected = deselectAllItem;
                    clearBottomNavigationItems();
                    enableBackButtonNavBar(true);
                    setBottomNavigationViewDefaultColorItem(false);
                    selectFrontNavBarMessages(false);
                }
            }
        } else {
            // Refreshes menu data on every ordinary resume; loadBurgerMenu does nothing for
            // signed-out users.
            loadBurgerMenu();

            if (isOnActivityResult) {
                isOnActivityResult = false;
            } else if (isPushMessage && linkUrl != null) {
                mWebView.loadUrl(linkUrl);
                linkUrl = null;
                isPushMessage = false;

                toolbarItemSelected = deselectAllItem;
                clearBottomNavigationItems();
                enableBackButtonNavBar(true);
                setBottomNavigationViewDefaultColorItem(false);
                selectFrontNavBarMessages(false);
            } else {

                SharedPreferences shared = this.getSharedPreferences(
                        "USER_PREFERENCES", MODE_PRIVATE);

                // Time away in milliseconds. Example: a pause 90 minutes ago gives 5,400,000, over
                // the 3,600,000 (one hour) limit, so the page reloads. With no stored time, the
                // default 0 makes the gap the whole epoch time, which also reloads.
                Long time = (new Date()).getTime() - shared.getLong(AppMovedToBackgroundDate, 0);

                if (time > 60 * 60 * 1000L) {
                    mWebView.reload();
                }

                Log.d(TAG, "onResume = mWebView.reload(" + time + " : " + shared.getLong(AppMovedToBackgroundDate, 0));
            }
        }
    }

    /**
     * Only records a push link; the onResume that follows does the loading. The link must sit
     * under the key link_url, be non-empty and be an http or https URL per URLUtil.isNetworkUrl;
     * other extras are ignored.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        Log.d(TAG, "onNewIntent = " + intent.getExtras());

        if (intent.getExtras() != null) {
            for (String key : intent.getExtras().keySet()) {
                Object value = intent.getExtras().get(key);
                if (key.equals("link_url") && value != null && !String.valueOf(value).isEmpty() && URLUtil.isNetworkUrl(String.valueOf(value))) {
                    Log.d(TAG, " onNewIntent backgroundPushEnter :: Key: " + key + " Value: " + value);
                    linkUrl = String.valueOf(value);
                    isPushMessage = true;
                }
            }
        }
    }

    /**
     * Landscape gets the shorter top_bar_height_landscape with labels hidden; portrait gets
     * top_bar_height with labels shown. The flag makes the layout listener skip its next pass, so
     * this height is not replaced.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Log.i(TAG, " onLayoutChange onConfigurationChanged");
        mOnConfigurationChanged = true;
        ViewGroup.LayoutParams mLayoutParams = bottomNavigationView.getLayoutParams();

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mLayoutParams.height = (int) getResources().getDimension(R.dimen.top_bar_height_landscape);
            bottomNavigationView.setLabelVisibilityMode(NavigationBarView.LABEL_VISIBILITY_UNLABELED);
        } else {
            mLayoutParams.height = (int) getResources().getDimension(R.dimen.top_bar_height);
            bottomNavigationView.setLabelVisibilityMode(NavigationBarView.LABEL_VISIBILITY_LABELED);
        }

        bottomNavigationView.setLayoutParams(mLayoutParams);
    }

    /**
     * Chooses the first page from the launch intent. A valid link_url extra is loaded at once with
     * no tab highlighted, and the method returns. Otherwise a connected user gets the home URL
     * plus a menu load, and anyone else gets the login page.
     */
    private void onPushMessagePressed() {

        if (getIntent().getExtras() != null) {
            for (String key : getIntent().getExtras().keySet()) {
                Object value = getIntent().getExtras().get(key);
                if (key.equals("link_url") && value != null && !String.valueOf(value).isEmpty() && URLUtil.isNetworkUrl(String.valueOf(value))) {

                    Log.d(TAG, "backgroundPushEnter :: Key: " + key + " Value: " + value);

                    // The bar is cleared for the push page; the later setOnBurgerMenuConfig call
                    // redraws it from toolbarItemSelected.
                    mWebView.loadUrl(String.valueOf(value));

                    toolbarItemSelected = deselectAllItem;
                    clearBottomNavigationItems();
                    setBottomNavigationViewDefaultColorItem(false);
                    selectFrontNavBarMessages(false);

                    return;
                }
            }
        }

        Log.d(TAG, "isUserConnected = " + isUserConnected);

        if (isUserConnected) {
            mWebView.loadUrl(getResources().getString(R.string.hb_webview_home_url));
            loadBurgerMenu();
        } else {
            mWebView.loadUrl(getResources().getString(R.string.hb_webview_home_url) + getResources().getString(R.string.hb_login_path));
        }
    }

    /*****DOWNLOAD FILE******/
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {


        // Kept in fields because the permission may have to be requested first, and
        // onRequestPermissionsResult needs them afterwards. guessFileName builds a name from the
        // URL, the Content-Disposition header and the MIME type.
        mFileUrl = url;
        mFilename = URLUtil.guessFileName(url, contentDisposition, mimetype);

        // Without the storage write permission, the system prompt is shown and the download waits
        // for onRequestPermissionsResult; if the user refuses, the download is dropped without
        // notice.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_EXTERNAL_STORAGE);
        } else {
            downloadFile(mFilename, mFileUrl);
        }
    }

    /**
     * Hands the download to the system DownloadManager, which saves it under the given name in the
     * public Downloads folder and keeps its notification after completion; onComplete adds a
     * Snackbar when it finishes.
     */
    private void downloadFile(String filename, String url) {

        //Remove popup window before starting the download
        if (mPopUpWebView != null) {
            mWebView.removeView(mPopUpWebView);
            mPopUpWebView.destroy();
            mPopUpWebView = null;
        }

        final DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);

        final DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        downloadManager.enqueue(request);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only a grant for the storage request resumes the saved download; a denial, or an empty
        // result from a dismissed prompt, does nothing.
        if (requestCode == REQUEST_WRITE_EXTERNAL_STORAGE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            downloadFile(mFilename, mFileUrl);
        }
    }

    /**
     * WebViewClient whose legacy error callback shows a short "Failed loading app!" toast.
     */
    public class Callback extends WebViewClient {

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Toast.makeText(MainActivity.this.getApplicationContext(), "Failed loading app!", Toast.LENGTH_SHORT).show();
        }
    }

    /*****UPDATE BURGER MENU******/

    @Override
    public void setOnPublicPageConfig() {
        // Delegate callback from HBPublicPageConfig; it applies the public bar styling.
        Log.d(TAG, "setOnPublicPageConfig");

        configPublicNavBar();
    }

    /**
     * Delegate callback from HBBurgerMenuConfig; everything here is read from that class's static
     * getters. For a connected user it sets accessibility labels and colours, picks the tab for
     * the home or landing page, shows the notification badge, loads the logo and avatar, fills the
     * drawer list and adapters, and then shows the front bars. For signed-out users it does
     * nothing.
     */
    @Override
    public void setOnBurgerMenuConfig() {

        if (isUserConnected) {

            frontTopBarProfileImage.setContentDescription(HBBurgerMenuConfig.getAccessibilityLabel().profileSettings);
            frontTopBarMessages.setContentDescription(HBBurgerMenuConfig.getAccessibilityLabel().messages);
            frontTopBarBack.setContentDescription(HBBurgerMenuConfig.getAccessibilityLabel().backArrow);

            Log.d(TAG, "setOnBurgerMenuConfig");

            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().setStatusBarColor(Color.parseColor(HBBurgerMenuConfig.getColorMobileHeaderFront()));
                    if (HBBurgerMenuConfig.getColorMobileHeaderFront().equals("#FFFFFF")) {
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                    } else {
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                    }
                }
                frontTopBar.setBackgroundColor(Color.parseColor(HBBurgerMenuConfig.getColorMobileHeaderFront()));
                frontTopBarTitle.setTextColor(Color.parseColor(HBBurgerMenuConfig.getColorItem()));
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }

            // The bottom bar always uses the drawer background colour from resources, not a
            // configured one.
            bottomNavigationView.setBackgroundColor(getResources().getColor(R.color.colorBurgerMenuBackground));


            // With messages selected, the icon is highlighted and the bottom tabs drawn flat;
            // anything else uses the normal tint.
            if (toolbarItemSelected == messages_item) {
                selectFrontNavBarMessages(true);
                setBottomNavigationViewDefaultColorItem(false);
            } else {
                selectFrontNavBarMessages(false);
                setBottomNavigationViewDefaultColorItem(true);
            }

            // Maps the home pages. Live feed on: the root URL selects Home and the landing page
            // selects no tab. Live feed off: either URL selects Home, with the landing page as
            // lastPrincipalLink. Every case gets the second-level bar.
            if (mWebView.getUrl().equals(getResources().getString(R.string.hb_webview_home_url) + HBBurgerMenuConfig.getLandingPage()) ||
                    mWebView.getUrl().equals(getResources().getString(R.string.hb_webview_home_url) + "/")) {
                if (HBBurgerMenuConfig.isLiveFeedActivated()) {
                    if (mWebView.getUrl().equals(getResources().getString(R.string.hb_webview_home_url) + "/")) {
                        lastPrincipalLink = getResources().getString(R.string.hb_webview_home_url) + "/";
                        toolbarItemSelected = homeItem;
                        setBottomNavigationViewDefaultColorItem(true);
                        setTopBarLevel(secondLevelTopBar);
                    } else {
                        lastPrincipalLink = getResources().getString(R.string.hb_webview_home_url) + HBBurgerMenuConfig.getLandingPage();
                        toolbarItemSelected = deselectAllItem;
                        setBottomNavigationViewDefaultColorItem(false);
                        setTopBarLevel(secondLevelTopBar);
                    }
                } else {
                    lastPrincipalLink = getResources().getString(R.string.hb_webview_home_url) + HBBurgerMenuConfig.getLandingPage();
                    toolbarItemSelected = homeItem;
                    setBottomNavigationViewDefaultColorItem(true);
                    setTopBarLevel(secondLevelTopBar);
                }
            }

            initBottomItemSelected();

            // The badge appears only when there are unread notifications. With a maximum character
            // count of 2, counts above 9 show as 9+.
            if (HBBurgerMenuConfig.getUnreadNotifications() > 0) {
                badgeNotifications = bottomNavigationView.getOrCreateBadge(bottomNavigationView.getMenu().findItem(R.id.nav_notification).getItemId());
                badgeNotifications.setBackgroundColor(getResources().getColor(R.color.colorBadge));
                badgeNotifications.setBadgeTextColor(getResources().getColor(R.color.colorBadgeText));

                badgeNotifications.setNumber(HBBurgerMenuConfig.getUnreadNotifications());
                badgeNotifications.setMaxCharacterCount(2);
                badgeNotifications.setVisible(true);
                badgeNotifications.setVerticalOffset(12);
                badgeNotifications.setHorizontalOffset(10);
            }

            try {
                Glide.
                        with(getApplicationContext()).
                        load(HBBurgerMenuConfig.getLogoUrl()).
                        into(frontTopBarLogo);
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            }

            // The avatar loads as a 100x100 centre-cropped bitmap, is drawn into a square 3 pixels
            // larger with a white ring, and is shown rounded.
            try {
                Glide
                        .with(getApplicationContext())
                        .load(HBBurgerMenuConfig.getUserImageProfile())
                        .asBitmap()
                        .centerCrop()
                        .into(new SimpleTarget<Bitmap>(100, 100) {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {

                                int width = resource.getWidth();
                                int height = resource.getHeight();

                                // Worked for 100x100: radius 50 and outputSize 103. The image goes
                                // at (3,3) over a red fill, the 6-pixel white stroke is centred at
                                // (51,51) with radius 51, and the drawable's corner radius of 50
                                // rounds the result.
                                int radius = Math.min(width, height) / 2;
                                int strokeWidth = 3;
                                int outputSize = Math.min(width, height) + strokeWidth;

                                Bitmap output = Bitmap.createBitmap(outputSize, outputSize, Bitmap.Config.ARGB_8888);
                                Canvas canvas = new Canvas(output);
                                canvas.drawColor(Color.RED);

                                canvas.drawBitmap(resource, outputSize - width, outputSize - height, null);

                                Paint paint = new Paint();
                                paint.setStyle(Paint.Style.STROKE);
                                paint.setStrokeWidth(6);
                                paint.setColor(Color.WHITE);
                                canvas.drawCircle(canvas.getWidth() / 2, canvas.getWidth() / 2, outputSize / 2, paint);

                                RoundedBitmapDrawable circularBitmapDrawable =
                                        RoundedBitmapDrawableFactory.create(getResources(), output);
                                circularBitmapDrawable.setCornerRadius(radius);
                                circularBitmapDrawable.setAntiAlias(true);
                                frontTopBarProfileImage.setImageDrawable(circularBitmapDrawable);
                            }
                        });
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            }

            burgerMenuLabelMenu.setText(HBBurgerMenuConfig.getMenuLabel());

            ColorDrawable divider = new ColorDrawable(getResources().getColor(R.color.colorDivider));
            mListViewMenu.setDivider(divider);
            mListViewMenu.setDividerHeight(1);

            // Custom fonts apply only when a bold front font exists: the label gets the semi-bold
            // one, and the title also gets size 22.
            if (HBBurgerMenuConfig.getBoldFontFront() != null) {
                burgerMenuLabelMenu.setTypeface(HBBurgerMenuConfig.getSemiBoldFontFront());
                frontTopBarTitle.setTypeface(HBBurgerMenuConfig.getBoldFontFront());
                frontTopBarTitle.setTextSize(22);
            }

            // New adapters each time, so menu changes from the latest config replace the old
            // lists; the profile adapter is replaced again when the popup opens.
            hbMenuBurgerListAdapter = new HBMenuBurgerListAdapter(HBBurgerMenuConfig.getMenuItem(), this);
            mListViewMenu.setAdapter(hbMenuBurgerListAdapter);

            hbProfileSettingsListAdapter = new HBProfileSettingsListAdapter(HBBurgerMenuConfig.getProfileSettings(), this);

            // An empty messaging path hides the messages button altogether.
            if (HBBurgerMenuConfig.getMessagingPath().equals(""))
                frontTopBarMessages.setVisibility(View.GONE);
            else
                frontTopBarMessages.setVisibility(View.VISIBLE);

            setFrontNavBarVisibility(View.VISIBLE);

            // A pending directory user keeps the third-level bar, with the messages button hidden.
            if (DirectoryActivity.UserID != -1) {
                setTopBarLevel(thirdLevelTopBar);
            }
        }
    }

    /**
     * Toggles a drawer group: collapses it if open, otherwise expands it with animation.
     */
    @Override
    public void setOnExpandableListner(int groupPosition) {
        if (mListViewMenu.isGroupExpanded(groupPosition)) {
            mListViewMenu.collapseGroup(groupPosition);
        } else {
            mListViewMenu.expandGroup(groupPosition, true);
        }
    }

    /**
     * Handles a drawer entry. It marks the entry selected and opens external pages through
     * openBrowser, restoring the previous tab. Same-host pages are routed in-page and other hosts
     * get a full load. It then reselects Home or People when the URL matches, closes the drawer
     * and refreshes the menu.
     */
    @Override
    public void setOnBurgerMenuItemClickListner(HBBurgerMenuConfig.Page page, int groupPosition, int childPosition) {
        Log.i(TAG, "setOnBurgerMenuItemClickListner : label = " + page.label);

        // childPosition -1 means a group row was tapped.
        if (childPosition == -1) {
            mListViewMenu.setSelectedGroup(groupPosition);
        } else {
            mListViewMenu.setSelectedChild(groupPosition, childPosition, true);
        }

        if (page.external) {
            toolbarItemSelected = toolbarLastItemSelected;
            openBrowser(page.url);
        } else {
            toolbarItemSelected = deselectAllItem;

            //compare if menu item Hostname = webview Hostname
            String menuHost = Uri.parse(page.url).getHost();
            String webViewHost = Uri.parse(mWebView.getUrl()).getHost();

            // Same host: the page's router moves to the path and query and lastPrincipalLink is
            // updated; before KitKat nothing loads. Different host: a full load.
            if (menuHost.equals(webViewHost)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    lastPrincipalLink = page.url;
                    mWebView.evaluateJavascript("publicHistory.navigate(\"" + getPathWithParameters(page.url) + "\")", null);
                }
            } else {
                mWebView.loadUrl(page.url);
            }
        }

        if (isHomeUrl(page.url))
            toolbarItemSelected = homeItem;

        if (HBBurgerMenuConfig.getPeopleDirectorySettings().enabled && HBBurgerMenuConfig.getPeopleDirectorySettings().url.equals(page.url))
            toolbarItemSelected = peopleDirectoryItem;

        // The tint matches the outcome: flat when no tab applies, selection-aware with the checked
        // item otherwise.
        if (toolbarItemSelected == deselectAllItem)
            setBottomNavigationViewDefaultColorItem(false);
        else {
            setBottomNavigationViewDefaultColorItem(true);
            initBottomItemSelected();
        }

        enableBackButtonNavBar(false);
        selectFrontNavBarMessages(false);
        mListViewMenu.invalidateViews();
        // Closes without animation so that the status-bar colour below takes effect at once.
        drawer.closeDrawer(Gravity.END, false);

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(Color.parseColor(HBBurgerMenuConfig.getColorMobileHeaderFront()));
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        loadBurgerMenu();
    }

    /**
     * True for the home URL plus "/" in every case, and for the home URL plus the landing page
     * only when the live feed is off. Example: with landing page "/feed" and the live feed on, the
     * /feed URL is not home.
     */
    private boolean isHomeUrl(String url) {
        return url.equals(getResources().getString(R.string.hb_webview_home_url) + "/") || (!HBBurgerMenuConfig.isLiveFeedActivated() && url.equals(getResources().getString(R.string.hb_webview_home_url) + HBBurgerMenuConfig.getLandingPage()));
    }

    /**
     * listProfileSettingsItem exists only after the profile popup has been shown.
     */
    @Override
    public void setOnExpandableProfileSettingListner(int groupPosition) {
        if (listProfileSettingsItem.isGroupExpanded(groupPosition)) {
            listProfileSettingsItem.collapseGroup(groupPosition);
        } else {
            listProfileSettingsItem.expandGroup(groupPosition, true);
        }
    }

    /**
     * Handles a profile-settings entry by page.id. Id 1 logs out, id 2 composes mail to page.url,
     * and any other id navigates like a drawer entry and refreshes the menu. Afterwards no tab is
     * selected, the drawer selection is cleared and the popup closes.
     */
    @Override
    public void setOnItemProfileSettingsSelected(HBBurgerMenuConfig.Page page, int groupPosition, int childPosition) {

        enableBackButtonNavBar(false);

        if (childPosition == -1) {
            listProfileSettingsItem.setSelectedGroup(groupPosition);
        } else {
            listProfileSettingsItem.setSelectedChild(groupPosition, childPosition, true);
        }

        Log.i(TAG, "setOnItemProfileSettingsSelected : id : " + page.id + " ; page.url = " + page.url);

        switch (page.id) {
            case 1: //log out
                logout(mWebView.getContext());
                break;
            case 2: //contact
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + page.url));
                startActivity(intent);
                break;

            default:
                //compare if profile setting item Hostname = webview Hostname
                String menuHost = Uri.parse(page.url).getHost();
                String webViewHost = Uri.parse(mWebView.getUrl()).getHost();

                if (menuHost.equals(webViewHost)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        lastPrincipalLink = page.url;
                        mWebView.evaluateJavascript("publicHistory.navigate(\"" + getPathWithParameters(page.url) + "\")", null);
                    }
                } else {
                    mWebView.loadUrl(page.url);
                }
                loadBurgerMenu();
                break;
        }

        // No tab applies to these pages; the selection-aware tint is set, but nothing gets checked
        // because deselectAllItem flattens it again in initBottomItemSelected.
        toolbarItemSelected = deselectAllItem;
        selectFrontNavBarMessages(false);
        setBottomNavigationViewDefaultColorItem(true);
        initBottomItemSelected();
        clearBurgerMenuSelectedItem();

        if (popupWindowProfileSettings != null)
            popupWindowProfileSettings.dismiss();
    }

    /**
     * Clears the session on this device. It asks the API to delete the device token, wipes
     * WebStorage and all cookies, and removes the three token keys from USER_PREFERENCES. It then
     * loads the login page and swaps the front bars for the public bar.
     */
    private void logout(Context context) {
        Log.i("HBWebViewClient", "Userlogout : logout");

        HBUserDeleteDeviceToken hbUserDeleteDeviceToken = new HBUserDeleteDeviceToken(context, context.getString(R.string.hb_api_endpoint));
        hbUserDeleteDeviceToken.getResponse();

        WebStorage.getInstance().deleteAllData();

        CookieSyncManager.createInstance(this);
        CookieManager.getInstance().removeAllCookie();
        SharedPreferences sp = getSharedPreferences("USER_PREFERENCES", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.remove("USER_ACCESS_TOKEN");
        ed.remove("USER_TOKEN_EXPIRE_AT");
        ed.remove("USER_DEVICE_TOKEN");
        // commit() writes synchronously, so the keys are gone before the login page loads.
        ed.commit();

        isUserConnected = false;
        mWebView.loadUrl(getResources().getString(R.string.hb_webview_home_url) + getResources().getString(R.string.hb_login_path));
        setFrontNavBarVisibility(View.GONE);
        mPublicPageBack.setVisibility(View.GONE);

        mPublicPageNavbar.setVisibility(View.VISIBLE);
    }

    /*****OPEN LINKS******/
    private void openBrowser(String url) {
        // Three cases. URLs prefixed with "hbext-" lose every occurrence of that text and open in
        // another app, and are ignored if no app can handle them. Internal URLs navigate in-page
        // on KitKat and later, with JSONObject.quote escaping the path into a JavaScript string.
        // External URLs show HBBrowserAlertDialog only while isEmbeddedBrowserOpen is false and
        // then set it true, so later requests are ignored until it is reset. An internal URL
        // before KitKat does nothing.
        if (url.startsWith("hbext-")) {

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url.replace("hbext-", "")));
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // No application can handle this link
            }

        } else if (isInternal(url) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWebView.evaluateJavascript("publicHistory.navigate(" + JSONObject.quote(getPathWithParameters(url)) + ")", null);
        } else if (!isInternal(url)) {
            if (!isEmbeddedBrowserOpen) {
                HBBrowserAlertDialog hbBrowserAlertDialog = new HBBrowserAlertDialog(url);
                hbBrowserAlertDialog.show(getSupportFragmentManager(), "HBBrowserAlertDialog");
                isEmbeddedBrowserOpen = true;
            }
        }
    }

    /*****PUBLIC MODE******/

    private void refreshNavBarPublicPage() {
        // A new config object on every call; its getResponse result comes back through
        // setOnPublicPageConfig.
        publicPageConfig = new HBPublicPageConfig(this, getResources().getString(R.string.hb_webview_home_url));
        publicPageConfig.getResponse();
    }

    /**
     * Applies the public styling: the logo, the header and status-bar colour when one is set (a
     * malformed colour is logged and skipped), bar visibility for signed-out users, and the back
     * button's accessibility label.
     */
    private void configPublicNavBar() {
        Glide.with(getApplicationContext()).load(HBPublicPageConfig.uriLogo).into(mPublicPageLogo);

        if (HBPublicPageConfig.colorMobileHeaderPublic != null) {
            try {
                mPublicPageNavbar.setBackgroundColor(Color.parseColor(HBPublicPageConfig.colorMobileHeaderPublic));

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().setStatusBarColor(Color.parseColor(HBPublicPageConfig.colorMobileHeaderPublic));
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        if (!isUserConnected)
            mPublicPageNavbar.setVisibility(View.VISIBLE);

        mPublicPageBack.setContentDescription(HBPublicPageConfig.accessibilityLabelBackArrow);
    }

    /**
     * Requests menu config for signed-in users only, with empty request params; the results arrive
     * through setOnBurgerMenuConfig.
     */
    private void loadBurgerMenu() {
        if (isUserConnected) {
            this.burgerMenuConfig = HBBurgerMenuConfig.getInstance(this, new RequestParams());
            this.burgerMenuConfig.getResponse();
        }
    }

    /**
     * Shows or hides the signed-in top bar, drawer and bottom bar together. Hiding them shows the
     * public bar and requests the public config again; showing them hides the public bar.
     */
    private void setFrontNavBarVisibility(int visibility) {
        frontTopBar.setVisibility(visibility);
        navigationView.setVisibility(visibility);
        bottomNavigationView.setVisibility(visibility);

        if (visibility == View.GONE) {
            mPublicPageNavbar.setVisibility(View.VISIBLE);
            refreshNavBarPublicPage();
        } else {
            mPublicPageNavbar.setVisibility(View.GONE);
        }
    }

    /**
     * Inflates the profile popup fresh each time, with a new adapter built from the current
     * profile settings. It shows the popup full-screen, animates the settings frame in and wires
     * the dismiss button.
     */
    private void showPopUpProfileSettings() {

        LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.fragment_profile_settings, null);

        listProfileSettingsItem = view.findViewById(R.id.fragment_listview_profile_settings);
        FrameLayout userSettingsFrame = view.findViewById(R.id.user_settings_frame);
        dismissPopupWindow = view.findViewById(R.id.dismiss_popupwindow);

        hbProfileSettingsListAdapter = new HBProfileSettingsListAdapter(HBBurgerMenuConfig.getProfileSettings(), this);
        listProfileSettingsItem.setAdapter(hbProfileSettingsListAdapter);

        // The popup is focusable, so it takes touch and key input until it is dismissed.
        popupWindowProfileSettings = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindowProfileSettings.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);

        Animation slideUp = AnimationUtils.loadAnimation(this, R.anim.view_animation_fall_down);
        userSettingsFrame.startAnimation(slideUp);

        dismissPopupWindow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindowProfileSettings.dismiss();
            }
        });
    }

    /**
     * Sets the back arrow and top-bar level for signed-in users and does nothing otherwise. With
     * false, the arrow hides; the home tab gets the logo layout and other tabs the title layout.
     * With true, the arrow shows at the third level. Settings, modal, forums, projects, jobs and
     * events pages, and messaging pages when a path is configured, instead stay at the second
     * level with the arrow left as it was.
     */
    public void enableBackButtonNavBar(boolean isEnable) {

        Log.i(TAG, "enableBackButtonNavBar : " + isEnable);

        if (isUserConnected) {
            if (!isEnable) {
                frontTopBarBack.setVisibility(View.GONE);
                if (toolbarItemSelected != homeItem)
                    setTopBarLevel(secondLevelTopBar);
                else
                    setTopBarLevel(homePageLevelTopBar);
            } else {

                if (DirectoryActivity.UserID != -1) {
                    frontTopBarBack.setVisibility(View.VISIBLE);
                    setTopBarLevel(thirdLevelTopBar);

                } else {
                    // Matches by substring of the current URL. Because && binds tighter than ||,
                    // the non-empty-path condition applies only to the messaging test.
                    if (mWebView.getUrl().contains(getResources().getString(R.string.hb_webview_home_url) + getResources().getString(R.string.hb_settings_path)) ||
                            mWebView.getUrl().contains(getResources().getString(R.string.hb_backbone_modals_path)) ||
                            mWebView.getUrl().contains(getResources().getString(R.string.hb_webview_home_url) + getResources().getString(R.string.hb_forums_path)) ||
                            mWebView.getUrl().contains(getResources().getString(R.string.hb_webview_home_url) + getResources().getString(R.string.hb_projects_path)) ||
                            mWebView.getUrl().contains(getResources().getString(R.string.hb_webview_home_url) + getResources().getString(R.string.hb_jobs_path)) ||
                            mWebView.getUrl().contains(getResources().getString(R.string.hb_webview_home_url) + getResources().getString(R.string.hb_events_path)) ||
                            mWebView.getUrl().contains(getResources().getString(R.string.hb_webview_home_url) + HBBurgerMenuConfig.getMessagingPath()) && !HBBurgerMenuConfig.getMessagingPath().equals("")) {

                        setTopBarLevel(secondLevelTopBar);
                    } else {
                        frontTopBarBack.setVisibility(View.VISIBLE);
                        setTopBarLevel(thirdLevelTopBar);
                    }
                }
            }
        }
    }

    private void goToDirectory(String params) {

        String host = Uri.parse(mWebView.getUrl()).getHost();
        Intent directoryIntent = new Intent(getApplicationContext(), DirectoryActivity.class);

        Log.d(TAG, "goToDirectory : params : " + params);

        directoryIntent.putExtra("NetworkHost", "https://" + host);
        directoryIntent.putExtra("params", params);
        startActivity(directoryIntent);

        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * With true, the selected tab takes the primary button colour and the rest the menu text
     * colour; a malformed colour is logged and the old tints stay. With false, both states get the
     * menu text colour, so no tab looks selected.
     */
    private void setBottomNavigationViewDefaultColorItem(boolean enable) {

        if (enable) {

            try {
                int[][] states = new int[][]{
                        new int[]{android.R.attr.state_selected}, // selected
                        new int[]{-android.R.attr.state_selected},  // not selected
                };

                int[] colors = new int[]{
                        Color.parseColor(HBBurgerMenuConfig.getColorButtonPrimary()),
                        getResources().getColor(R.color.colorBurgerMenuText),
                };

                bottomNavigationView.setItemIconTintList(new ColorStateList(states, colors));
                bottomNavigationView.setItemTextColor(new ColorStateList(states, colors));


            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        } else {
            int[][] stateMessages = new int[][]{
                    new int[]{android.R.attr.state_selected}, // selected
                    new int[]{-android.R.attr.state_selected},  // not selected
            };

            int[] colorsMessages = new int[]{
                    getResources().getColor(R.color.colorBurgerMenuText),
                    getResources().getColor(R.color.colorBurgerMenuText),
            };

            bottomNavigationView.setItemIconTintList(new ColorStateList(stateMessages, colorsMessages));
            bottomNavigationView.setItemTextColor(new ColorStateList(stateMessages, colorsMessages));
        }
    }

    /**
     * Swaps the messages icon between its selected and plain forms, tinted with the item colour; a
     * bad colour leaves the icon untinted.
     */
    private void selectFrontNavBarMessages(boolean selected) {
        try {
            Drawable img_messaging;

            if (selected)
                img_messaging = AppCompatResources.getDrawable(getApplicationContext(), R.drawable.ic_messages_selected);
            else
                img_messaging = AppCompatResources.getDrawable(getApplicationContext(), R.drawable.ic_messages);

            frontTopBarMessages.setImageDrawable(getWrappedDrawable(img_messaging, HBBurgerMenuConfig.getColorItem()));

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * -1 for both adapter positions means nothing is selected; invalidateViews redraws the rows to
     * match.
     */
    private void clearBurgerMenuSelectedItem() {
        HBMenuBurgerListAdapter.childPositionSelected = -1;
        HBMenuBurgerListAdapter.groupPositionSelected = -1;
        mListViewMenu.invalidateViews();
    }

    /**
     * Acts on toolbarItemSelected after a tab tap. It first sets DirectoryActivity.UserID to -1,
     * ending any directory context, then navigates for the chosen tab while updating
     * lastPrincipalLink, and finishes with initBottomItemSelected. Only the People case can return
     * early.
     */
    private void setBottomSelectedItem() {

        DirectoryActivity.UserID = -1;

        Log.i(TAG, "setBottomSelectedItem : isCloseMenuEvent = " + isCloseMenuEvent);

        switch (toolbarItemSelected) {

            case homeItem:

                // Home's principal link is the root when the live feed is on and the landing page
                // otherwise, matching isHomeUrl. The load goes to the bare home URL in both cases
                // and is skipped when the tap only closed the drawer.
                if (HBBurgerMenuConfig.isLiveFeedActivated()) {
                    lastPrincipalLink = getResources().getString(R.string.hb_webview_home_url) + "/";
                } else {
                    lastPrincipalLink = getResources().getString(R.string.hb_webview_home_url) + HBBurgerMenuConfig.getLandingPage();
                }

                if (!isCloseMenuEvent) {
                    mWebView.loadUrl(getResources().getString(R.string.hb_webview_home_url));
                }
                break;
            case notificationsItem:
                if (!isCloseMenuEvent && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    lastPrincipalLink = getResources().getString(R.string.hb_webview_home_url) + HBBurgerMenuConfig.getNotificationPath();
                    mWebView.evaluateJavascript("publicHistory.navigate(\"" + HBBurgerMenuConfig.getNotificationPath() + "\")", null);
                }
                break;
            case menuItem:
                break;
            case createItem:
                lastPrincipalLink = HBBurgerMenuConfig.getSharePath();
                toolbarItemSelected = createItem;

                // A share path inside the home URL navigates in-page; any other path gets a full
                // load.
                if (mWebView.getUrl().startsWith(getResources().getString(R.string.hb_webview_home_url)) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    mWebView.evaluateJavascript("publicHistory.navigate(\"" + getPathWithParameters(lastPrincipalLink) + "\")", null);
                } else {
                    mWebView.loadUrl(lastPrincipalLink);
                }
                break;
            case peopleDirectoryItem:
                // People: an internal URL navigates in-page on KitKat and later, any other
                // non-empty URL loads fully, and an empty URL returns without touching the
                // selection or the bar.
                if (HBBurgerMenuConfig.getPeopleDirectorySettings().url.startsWith(getResources().getString(R.string.hb_webview_home_url))) {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        lastPrincipalLink = HBBurgerMenuConfig.getPeopleDirectorySettings().url;
                        mWebView.evaluateJavascript("publicHistory.navigate(\"" + getPathWithParameters(lastPrincipalLink) + "\")", null);
                    }

                } else if (!HBBurgerMenuConfig.getPeopleDirectorySettings().url.equals("")) {
                    lastPrincipalLink = HBBurgerMenuConfig.getPeopleDirectorySettings().url;
                    mWebView.loadUrl(lastPrincipalLink);
                } else
                    return;

                toolbarItemSelected = peopleDirectoryItem;
                break;
            default:
                setBottomNavigationViewDefaultColorItem(false);
                break;
        }

        initBottomItemSelected();
    }

    /**
     * Redraws the bottom bar from toolbarItemSelected. clearBottomNavigationItems resets every
     * icon, then the matching item is checked and given its selected icon. deselectAllItem and
     * messages_item check nothing and use the flat tint.
     */
    private void initBottomItemSelected() {

        Log.i(TAG, "initBottomItemSelected : toolbarItemSelected = " + toolbarItemSelected);

        clearBottomNavigationItems();

        switch (toolbarItemSelected) {
            case deselectAllItem:
                setBottomNavigationViewDefaultColorItem(false);
                break;
            case notificationsItem:
                // A real visit to Notifications, not a drawer close, hides the badge and zeroes
                // the unread count. The badge may not exist yet, which is why the
                // NullPointerException is caught.
                if (!isCloseMenuEvent) {
                    setTopBarLevel(secondLevelTopBar);
                    enableBackButtonNavBar(false);
                    selectFrontNavBarMessages(false);

                    try {
                        badgeNotifications.setVisible(false);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }

                    HBBurgerMenuConfig.setUnreadNotifications(0);
                }

                bottomNavigationView.getMenu().findItem(R.id.nav_notification).setChecked(true);

                Drawable img_notif_selected = AppCompatResources.getDrawable(getApplicationContext(), R.drawable.ic_notif_selected);
                bottomNavigationView.getMenu().findItem(R.id.nav_notification).setIcon(img_notif_selected);
                break;
            case messages_item:
                setBottomNavigationViewDefaultColorItem(false);
                break;
            case createItem:
                bottomNavigationView.getMenu().findItem(R.id.nav_create).setChecked(true);

                Drawable img_create_selected = AppCompatResources.getDrawable(getApplicationContext(), R.drawable.ic_create_selected);
                bottomNavigationView.getMenu().findItem(R.id.nav_create).setIcon(img_create_selected);
                break;
            case menuItem:
                bottomNavigationView.getMenu().findItem(R.id.nav_menu).setChecked(true);

                Drawable img_menu_selected = AppCompatResources.getDrawable(getApplicationContext(), R.drawable.ic_menu_selected);
                bottomNavigationView.getMenu().findItem(R.id.nav_menu).setIcon(img_menu_selected);
                break;
            case peopleDirectoryItem:
                bottomNavigationView.getMenu().findItem(R.id.people_directory).setChecked(true);

                Drawable img_directory_selected = AppCompatResources.getDrawable(getApplicationContext(), R.drawable.ic_directory_selected);
                bottomNavigationView.getMenu().findItem(R.id.people_directory).setIcon(img_directory_selected);
                break;
            case homeItem:
                if (!isCloseMenuEvent) {
                    setTopBarLevel(homePageLevelTopBar);
                    enableBackButtonNavBar(false);
                    selectFrontNavBarMessages(false);
                }

                bottomNavigationView.getMenu().findItem(R.id.nav_home).setChecked(true);

                Drawable img_home_selected = AppCompatResources.getDrawable(getApplicationContext(), R.drawable.ic_home_selected);
                bottomNavigationView.getMenu().findItem(R.id.nav_home).setIcon(img_home_selected);
                break;
            default:
                setBottomNavigationViewDefaultColorItem(false);
                break;
        }
    }

    /**
     * Resets all five items to their plain icons and config labels. Menu shows only when there is
     * at least one menu item (a null or empty list hides it), People only when enabled, and Create
     * only when a share path is set.
     */
    private void clearBottomNavigationItems() {

        Drawable img_home = AppCompatResources.getDrawable(getApplicationContext(), R.drawable.ic_home);
        bottomNavigationView.getMenu().findItem(R.id.nav_home).setIcon(img_home);

        Drawable img_notifications = AppCompatResources.getDrawable(getApplicationContext(), R.drawable.ic_notif);
        bottomNavigationView.getMenu().findItem(R.id.nav_notification).setIcon(img_notifications);

        Drawable img_create = AppCompatResources.getDrawable(getApplicationContext(), R.drawable.ic_create);
        bottomNavigationView.getMenu().findItem(R.id.nav_create).setIcon(img_create);

        Drawable img_menu = AppCompatResources.getDrawable(getApplicationContext(), R.drawable.ic_menu);
        bottomNavigationView.getMenu().findItem(R.id.nav_menu).setIcon(img_menu);

        Drawable img_directory = AppCompatResources.getDrawable(getApplicationContext(), R.drawable.ic_directory);
        bottomNavigationView.getMenu().findItem(R.id.people_directory).setIcon(img_directory);

        bottomNavigationView.getMenu().findItem(R.id.nav_home).setTitle(HBBurgerMenuConfig.getHomeLabel());
        bottomNavigationView.getMenu().findItem(R.id.people_directory).setTitle(HBBurgerMenuConfig.getPeopleDirectorySettings().label);
        bottomNavigationView.getMenu().findItem(R.id.nav_notification).setTitle(HBBurgerMenuConfig.getNotificationsLabel());
        bottomNavigationView.getMenu().findItem(R.id.nav_create).setTitle(HBBurgerMenuConfig.getCreateLabel());
        bottomNavigationView.getMenu().findItem(R.id.nav_menu).setTitle(HBBurgerMenuConfig.getMenuLabel());

        if (HBBurgerMenuConfig.getMenuItem() != null) {
            if (HBBurgerMenuConfig.getMenuItem().size() > 0) {
                bottomNavigationView.getMenu().findItem(R.id.nav_menu).setVisible(true);
            } else {
                bottomNavigationView.getMenu().findItem(R.id.nav_menu).setVisible(false);
            }
        } else {
            bottomNavigationView.getMenu().findItem(R.id.nav_menu).setVisible(false);
        }


        if (HBBurgerMenuConfig.getPeopleDirectorySettings().enabled) {
            bottomNavigationView.getMenu().findItem(R.id.people_directory).setVisible(true);
        } else {
            bottomNavigationView.getMenu().findItem(R.id.people_directory).setVisible(false);
        }

        if (!"".equals(HBBurgerMenuConfig.getSharePath())) {
            bottomNavigationView.getMenu().findItem(R.id.nav_create).setVisible(true);

        } else {
            bottomNavigationView.getMenu().findItem(R.id.nav_create).setVisible(false);
        }
    }

    /**
     * Top-bar layouts for setTopBarLevel: 0 shows logo and messages, 1 shows title and messages, 2
     * shows the title only and clears the bottom bar.
     */
    private final int homePageLevelTopBar = 0;
    private final int secondLevelTopBar = 1;
    private final int thirdLevelTopBar = 2;

    /**
     * Applies a top-bar layout. At levels 0 and 1, a missing messaging path makes the messages
     * button INVISIBLE, which keeps its space; level 2 uses GONE. The messages badge is attached
     * only below level 2, with unread messages and a messaging path; otherwise the badge is left
     * as it was.
     */
    @OptIn(markerClass = ExperimentalBadgeUtils.class)
    private void setTopBarLevel(int level) {
        Log.i(TAG, "setTopBarLevel : " + level);

        switch (level) {
            case homePageLevelTopBar:
                //Item: Logo, Messages
                if (HBBurgerMenuConfig.getMessagingPath().equals(""))
                    frontTopBarMessages.setVisibility(View.INVISIBLE);
                else
                    frontTopBarMessages.setVisibility(View.VISIBLE);

                frontTopBarLogo.setVisibility(View.VISIBLE);
                frontTopBarTitle.setVisibility(View.GONE);
                break;
            case secondLevelTopBar:
                //Item: Messages, Title
                if (HBBurgerMenuConfig.getMessagingPath().equals(""))
                    frontTopBarMessages.setVisibility(View.INVISIBLE);
                else
                    frontTopBarMessages.setVisibility(View.VISIBLE);

                frontTopBarLogo.setVisibility(View.GONE);
                frontTopBarTitle.setVisibility(View.VISIBLE);
                break;
            case thirdLevelTopBar:
                frontTopBarMessages.setVisibility(View.GONE);
                frontTopBarLogo.setVisibility(View.GONE);
                frontTopBarTitle.setVisibility(View.VISIBLE);

                setBottomNavigationViewDefaultColorItem(false);
                clearBottomNavigationItems();
                break;
            default:
                break;
        }
        if (level != thirdLevelTopBar && HBBurgerMenuConfig.getUnreadMessages() > 0 && !HBBurgerMenuConfig.getMessagingPath().equals("")) {

            badgeMessages.setVisible(true);

            badgeMessages.setNumber(HBBurgerMenuConfig.getUnreadMessages());
            badgeMessages.setMaxCharacterCount(2);
            badgeMessages.setBadgeTextColor(getResources().getColor(R.color.colorBadgeText));
            badgeMessages.setBackgroundColor(getResources().getColor(R.color.colorBadge));
            badgeMessages.updateBadgeCoordinates(frontTopBarMessages, frameLayout);

            badgeMessages.setVerticalOffset(12);
            badgeMessages.setHorizontalOffset(10);

            BadgeUtils.attachBadgeDrawable(badgeMessages, frontTopBarMessages, null);
        }
    }

    /*****DEEPLINK SHARE CONTENT*****/

    private void shareContent(String mString) {
        // Decodes the whole share URL and reads its url and text query parameters. Text that
        // contains a newline gets the URL appended directly, text without one gets a newline
        // first, and no text shares just the URL. Example: text Hello and url U give "Hello\nU".
        // The result goes to a system share chooser.
        try {
            String decodedMString = URLDecoder.decode(mString, "UTF-8");
            Uri uri = Uri.parse(decodedMString);
            String htmlUrl = uri.getQueryParameter("url");
            String htmlText = uri.getQueryParameter("text");

            if(htmlText != null){
               htmlText = htmlText.contains("\n") ? htmlText + htmlUrl : htmlText + "\n" + htmlUrl;
            }else{
                htmlText = htmlUrl;
            }

            Intent sharingIntent = new Intent();
            sharingIntent.setAction(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_TEXT, htmlText);
            startActivity(Intent.createChooser(sharingIntent, null));

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Internal means the URL starts with the configured home URL; it is a plain prefix test.
     */
    private boolean isInternal(String url) {
        return url.startsWith(getResources().getString(R.string.hb_webview_home_url));
    }

    /**
     * Wraps the drawable for tinting and applies the colour; a null or malformed colour string is
     * logged, and the drawable comes back untinted.
     */
    public static Drawable getWrappedDrawable(Drawable drawable, String color) {
        Drawable wrapped_drawable = DrawableCompat.wrap(drawable);
        try {
            DrawableCompat.setTint(wrapped_drawable, Color.parseColor(color));
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        return wrapped_drawable;
    }

    /**
     * Returns the path plus "?query" for the page's router. Example: path /a/b with query x=1
     * gives /a/b?x=1; a bare trailing '?' gives an empty query and just /a/b; no query gives only
     * the path.
     */
    public static String getPathWithParameters(String url) {
        String query = Uri.parse(url).getQuery();
        String path;

        Log.d("getPathWithParameters", "query = " + query);
        if (query != null) {
            if (query.isEmpty()) {
                path = Uri.parse(url).getPath();
            } else {
                path = Uri.parse(url).getPath() + "?" + query;
            }
        } else {
            path = Uri.parse(url).getPath();
        }

        return path;
    }
}
