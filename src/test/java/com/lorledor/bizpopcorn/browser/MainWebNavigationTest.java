/*
 * Robolectric tests of MainWeb's navigation, run against the stub server that ServerRule starts.
 * start(intent) creates the activity, records the address loaded during create, and then brings
 * the activity to visible. A test may call it more than once, each call replacing the fields.
 * history pushes two entries into the shadow web view so that back and forward move between site/a
 * and site/b. The tests cover how the first address is chosen, the page calls on pause and resume,
 * the bar, popup and FAB buttons, the timing of Back, swipe and pull gestures, the exit dialog's
 * banner and the push setting.
 */
package com.lorledor.bizpopcorn.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lorledor.bizpopcorn.PageBridge;
import com.lorledor.bizpopcorn.PullToRefresh;
import com.lorledor.bizpopcorn.R;
import com.lorledor.bizpopcorn.ServerRule;
import com.lorledor.bizpopcorn.Util.AppUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.TimeUnit;

/** J3 main web screen, J4 navigation controls, J5 exit dialog with image, J6 push on/off. */
@RunWith(RobolectricTestRunner.class)
public class MainWebNavigationTest {
    /**
     * Each test gets a fresh stub server, which is stopped afterwards.
     */
    @Rule
    public ServerRule serverRule = new ServerRule();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every expected address in these tests is built on this site_url resource.
     */
    private final String site = app.getString(R.string.site_url);
    private ActivityController<MainWeb> controller;
    private MainWeb main;
    private WebView webView;
    private ShadowWebView web;

    /** Starts MainWeb with the intent; returns the address it loaded when created. */
    private String start(Intent intent) {
        // Only create runs here, so the address read next is the one loaded on creation and not a
        // later JS call.
        controller = Robolectric.buildActivity(MainWeb.class, intent).create();
        main = controller.get();
        webView = main.findViewById(R.id.webView);
        web = shadowOf(webView);
        String loaded = web.getLastLoadedUrl();
        controller.start().postCreate(null).resume().visible();
        return loaded;
    }

    private void start() {
        start(new Intent(app, MainWeb.class));
    }

    /** The page's history: site/a then site/b, now at b. */
    private void history() {
        // Pushed entries are appended, so the page is left at b with a behind it. Back leads to a,
        // and Forward from there to b.
        web.pushEntryToHistory(site + "/a");
        web.pushEntryToHistory(site + "/b");
    }

    /**
     * Idles after the click so that navigation posted by the button has happened before the checks
     * run.
     */
    private void click(int id) {
        main.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Sends only a key-down event for Back.
     */
    private void back() {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /** Calls the JS bridge's method as the page does. */
    private void js(String name, Object... args) {
        PageBridge.call(webView, name, args);
    }

    private static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** The exit dialog shown, with its message checked. */
    private MaterialDialog exitDialog() {
        MaterialDialog dialog = dialog();
        assertTrue(dialog.isShowing());
        // The message sits in the dialog's custom view under tvMessage, not in its content text.
        assertEquals(main.getString(R.string.message_finish), ((TextView) dialog.getCustomView().findViewById(R.id.tvMessage)).getText().toString());
        return dialog;
    }

    @Test
    public void loadsSiteTargetOrLinkAddressAndTellsThePageOnResumeAndPause() throws Exception {
        // A "target_url" extra is loaded as given.
        assertEquals(site + "/n?id=1", start(new Intent(app, MainWeb.class).putExtra("target_url", site + "/n?id=1")));
        // the app's link, from another app: the package manager resolves it to MainWeb
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("bizpopcorn://link?web_url=%2Fboard%3Fid%3D3&type=notice"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // The link is resolved the way another app's request would be, so the manifest must route
        // it to MainWeb and export it.
        ActivityInfo found = app.getPackageManager().resolveActivity(link, 0).activityInfo;
        assertEquals(MainWeb.class.getName(), found.name);
        assertTrue(found.exported);
        link.setClassName(found.packageName, found.name);
        // web_url is decoded and the other query parameters are appended. %2Fboard%3Fid%3D3
        // becomes /board?id=3, and with type=notice added the result is
        // site/board?id=3&type=notice.
        assertEquals(site + "/board?id=3&type=notice", start(link));
        // With no extra and no link, the site's root address is loaded.
        assertEquals(site, start(new Intent(app, MainWeb.class)));
        assertTrue(webView.getSettings().getUserAgentString().endsWith(" APPMAKE-ANDROID"));

        // The script name set by the page is passed to checkOnPause on pause and to checkOnResume
        // on resume.
        js("setDataFromWeb", "Load", "startScript", "s1");
        controller.pause();
        assertEquals("javascript:if (typeof checkOnPause === 'function') checkOnPause('s1');", web.getLastLoadedUrl());
        controller.resume();
        assertEquals("javascript:if (typeof checkOnResume === 'function') checkOnResume('s1');", web.getLastLoadedUrl());
    }

    @Test
    public void bottomBarFabAndPopupButtonsDoTheirActions() {
        start();
        View popup = main.findViewById(R.id.layerPopup);
        // The test expects the popup to be visible here and hidden once the buttons below have
        // been used.
        main.upFromBottom();
        assertEquals(View.VISIBLE, popup.getVisibility());
        // home, back, forward, reload, exit (0: the bar has none)
        int[][] bars = {
                {R.id.btn_command1, R.id.btn_command2, R.id.btn_command3, R.id.btn_command4, R.id.btn_command5},
                {R.id.menu_home, R.id.menu_prev, R.id.menu_next, R.id.menu_refresh, R.id.menu_exit},
                {0, R.id.fab_action3, R.id.fab_action2, 0, 0}};
        for (int[] bar : bars) {
            // History is pushed again each round because the home button in the previous round
            // loaded the site root.
            history();
            click(bar[1]);
            assertEquals(site + "/a", webView.getUrl());
            click(bar[2]);
            assertEquals(site + "/b", webView.getUrl());
            if (bar[0] != 0) {
                click(bar[0]);
                // Home loads the site root, while reload asks the page to reload itself through
                // JavaScript.
                assertEquals(site, web.getLastLoadedUrl());
                click(bar[3]);
                assertEquals("javascript:document.location.reload();", web.getLastLoadedUrl());
                click(bar[4]);
                exitDialog().dismiss();
            }
        }
        assertEquals(View.GONE, popup.getVisibility());

        View dim = main.findViewById(R.id.layoutDimm);
        // Expanding the FAB menu shows the dim layer, and a tap on that layer hides it again.
        click(R.id.fab_expand_menu_button);
        assertEquals(View.VISIBLE, dim.getVisibility());
        click(R.id.layoutDimm);
        assertEquals(View.GONE, dim.getVisibility());
    }

    @Test
    public void backStepsBackAfterHalfASecondUnlessPressedTwiceAndAsksToExitAtTheStart() throws Exception {
        start();
        history();
        // MainWeb times the presses by the wall clock, its step back by the main looper's.
        back();
        // Two presses close together in wall time do not step back: 900 ms later, well past the
        // 500 ms delay, the page is still at b.
        idle(100);
        back();
        idle(900);
        assertEquals(site + "/b", webView.getUrl());

        // The wall-clock gap makes the next press count as a single one. Its step back lands after
        // exactly 500 ms of looper time, not at 499.
        Thread.sleep(600);
        back();
        idle(499);
        assertEquals(site + "/b", webView.getUrl());
        idle(1);
        assertEquals(site + "/a", webView.getUrl());

        // At a there is no history left, so a single press opens the exit dialog after the same
        // 500 ms.
        Thread.sleep(600);
        back();
        idle(500);
        exitDialog();
    }

    /**
     * Sends down, a midpoint move, an end move and up, then idles so that navigation posted by the
     * gesture has run.
     */
    private void swipe(View view, float fromX, float fromY, float toX, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, toY, 0));
        idle(300);
    }

    @Test
    public void flingGoesBackOrForwardAndPullReloadsWithGestureUi() throws Exception {
        // Gesture UI is on by default, so swipes and pulls are active without setting anything.
        assertEquals("Y", AppUtils.getMyData(app, "GestureUI"));
        start();
        history();
        // A 200 px swipe to the right goes back, and the same swipe to the left goes forward.
        swipe(webView, 20, 100, 220, 110);
        assertEquals(site + "/a", webView.getUrl());
        swipe(webView, 220, 100, 20, 90);
        assertEquals(site + "/b", webView.getUrl());

        SwipeRefreshLayout pull = main.findViewById(R.id.swipeRefreshLayout);
        // Pulling reloads the page through JavaScript and turns the spinner off again.
        PullToRefresh.pull(pull);
        assertFalse(pull.isRefreshing());
        assertEquals("javascript:document.location.reload();", web.getLastLoadedUrl());
    }

    @Test
    public void exitDialogShowsTheStoredBannerAndOkFinishes() {
        start();
        click(R.id.btn_command5);
        MaterialDialog dialog = exitDialog();
        ImageView image = dialog.getCustomView().findViewById(R.id.ivImage);
        // With no stored banner, the dialog shows the bundled no_media image, and its negative
        // button closes it without finishing.
        assertEquals(R.drawable.no_media, shadowOf(image.getDrawable()).getCreatedFromResId());
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());

        // A stored banner file replaces that image. The test expects a bitmap 96 pixels wide.
        AppUtils.SetSharedPreferences(app, "Banner", "stubs/server/files/banner.png");
        click(R.id.btn_command5);
        dialog = exitDialog();
        image = dialog.getCustomView().findViewById(R.id.ivImage);
        assertEquals(96, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        // The link is stored after the dialog is open and is still the one opened on tap, so it is
        // read when the image is tapped.
        AppUtils.SetSharedPreferences(app, "Banner_link", site + "/event");
        image.performClick();
        assertEquals(Uri.parse(site + "/event"), shadowOf(main).getNextStartedActivity().getData());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void fabPushActionAndPageSetPushStorePushYn() throws Exception {
        start();
        click(R.id.fab_action1);
        // With push on, the prompt offers to turn it off, and its negative button stores "N".
        assertEquals(main.getString(R.string.message_alert_positive) + "\r\n" + main.getString(R.string.message_alert_push),
                dialog().getContentView().getText().toString());
        dialog().getActionButton(DialogAction.NEGATIVE).performClick();
        assertEquals("N", AppUtils.GetSharedPreferences(app, "PushYn"));

        click(R.id.fab_action1);
        // With push off, the prompt starts with the other message, and its positive button stores
        // "Y" again.
        assertTrue(dialog().getContentView().getText().toString().startsWith(main.getString(R.string.message_alert_negative)));
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("Y", AppUtils.GetSharedPreferences(app, "PushYn"));

        // The page can also set push directly through the bridge, with no prompt.
        js("setPush", "N");
        assertEquals("N", AppUtils.GetSharedPreferences(app, "PushYn"));
    }
}
