/*
 * Calls MainWeb's JS bridge "android" by method name, as the page would, and checks what the
 * activity loads into its web view, starts or shows. The field initializers build and set up a new
 * MainWeb for every test method, because JUnit creates a new test instance per method. loaded
 * reads the last address given to the web view. started and assertView remove and check the next
 * started intent, so each check consumes exactly one intent.
 */
package com.lorledor.bizpopcorn.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.kakao.auth.Session;
import com.lorledor.bizpopcorn.PageBridge;
import com.lorledor.bizpopcorn.R;
import com.lorledor.bizpopcorn.Util.AppWebChromeClient;
import com.lorledor.bizpopcorn.tool.ImageDisplay;
import com.lorledor.bizpopcorn.tool.PlayYoutube;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;


/** The page's JS bridge "android" (J12, J13, J14, J17), called as the page calls it. */
@RunWith(RobolectricTestRunner.class)
public class MainWebBridgeTest {
    /**
     * setup runs create, start, resume and visible, so the bridge is registered and the web view
     * exists before any test calls it.
     */
    private final ActivityController<MainWeb> controller = Robolectric.buildActivity(MainWeb.class).setup();
    private final MainWeb activity = controller.get();
    private final WebView webView = activity.findViewById(R.id.webView);

    // J12
    @Test
    public void setDataFromWebAnswersPageKeepsScriptOpensImageAndFinishes() {
        // setDataFromWeb takes a kind, a key and a value. "Load" with VersionCode or VersionName
        // answers by calling a page function with the installed package's values, which the test
        // expects to be 101 and 1.0.
        js("setDataFromWeb", "Load", "VersionCode", "");
        assertEquals("javascript:setVersionCode(101)", loaded());
        js("setDataFromWeb", "Load", "VersionName", "");
        assertEquals("javascript:setVersionName('1.0')", loaded());

        // The script name is kept and handed to the page's checkOnPause when the activity pauses.
        js("setDataFromWeb", "Load", "startScript", "main");
        controller.pause();
        assertEquals("javascript:if (typeof checkOnPause === 'function') checkOnPause('main');", loaded());

        // The image codes "view" and "view2" both open ImageDisplay with the address in the
        // "source" extra.
        for (String code : new String[]{"view", "view2"}) {
            js("setDataFromWeb", "Image", code, "http://127.0.0.1/a.png");
            Intent image = started(ImageDisplay.class);
            assertEquals("http://127.0.0.1/a.png", image.getStringExtra("source"));
        }

        js("setDataFromWeb", "Login", "finish", "");
        assertTrue(activity.isFinishing());
    }

    // J13
    @Test
    public void callsOpenOtherApps() {
        // goTel opens the dialer with a tel: URI and does not call directly.
        js("goTel", "0212345678");
        assertView(Intent.ACTION_DIAL, "tel:0212345678");
        // goSms starts an intent with the SMS content type and the text in "sms_body".
        js("goSms", "hello");
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        assertEquals("hello", sms.getStringExtra("sms_body"));
        // A path starting with "/" is resolved against site_url, while a full address is opened as
        // given.
        js("goExternalLink", "/event?no=3");
        assertView(Intent.ACTION_VIEW, activity.getString(R.string.site_url) + "/event?no=3");
        js("goExternalLink", "https://example.com/a");
        assertView(Intent.ACTION_VIEW, "https://example.com/a");
        js("goMarket");
        assertView(Intent.ACTION_VIEW, "market://details?id=com.lorledor.bizpopcorn");

        // The player is built from the started intent to check that the key ends up in the embed
        // address with autoplay.
        js("callYoutubePlayer", "dQw4w9WgXcQ");
        Intent play = started(PlayYoutube.class);
        PlayYoutube player = Robolectric.buildActivity(PlayYoutube.class, play).setup().get();
        ViewGroup content = player.findViewById(android.R.id.content);
        assertEquals("https://www.youtube.com/embed/dQw4w9WgXcQ?autoplay=1", shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl());
    }

    @Test
    public void smsWithoutSmsAppShowsAlert() {
        // With checkActivities on, Robolectric throws ActivityNotFoundException for intents no
        // activity handles. The test expects MainWeb to catch this and show an alert.
        shadowOf(activity.getApplication()).checkActivities(true);
        js("goSms", "hello");
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("문자발송앱이 없습니다.", dialog.getContentView().getText().toString());
    }

    // J14
    @Test
    public void windowControls() throws Exception {
        // openWindow has the page itself call window.open, so the new window goes through the web
        // chrome client.
        js("openWindow", "http://127.0.0.1/pop");
        assertEquals("javascript:window.open('http://127.0.0.1/pop', 'NewWindow');", loaded());

        // After a sub-window is opened, the chrome client's current view is that sub-window. After
        // checkSubWindow it is the main web view again.
        AppWebChromeClient chrome = (AppWebChromeClient) shadowOf(webView).getWebChromeClient();
        assertEquals(MainWebWindowTest.openSubWindow(webView), chrome.getCurrentWebView());
        js("checkSubWindow");
        assertEquals(webView, chrome.getCurrentWebView());

        js("setZoomWindow", "N");
        assertFalse(webView.getSettings().supportZoom());
        js("setZoomWindow", "Y");
        assertTrue(webView.getSettings().supportZoom());

        FloatingActionsMenu fab = activity.findViewById(R.id.fab_menu);
        fab.expand();
        assertTrue(fab.isExpanded());
        js("closeFab");
        assertFalse(fab.isExpanded());

        // finishApp shows the exit dialog rather than finishing at once.
        js("finishApp");
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.tvMessage);
        assertEquals(activity.getString(R.string.message_finish), message.getText().toString());
    }

    // J17
    @Test
    public void kakaoLoginAnswersPage() {
        // With no refresh token in the shared session, the page is told the login failed. Once a
        // token is set, it is passed to the page.
        js("kakaoLogin");
        assertEquals("javascript: if (typeof failLoginInApp === 'function') failLoginInApp();", loaded());
        Session.getCurrentSession().setRefreshToken("kakao-token-1");
        try {
            js("kakaoLogin");
            assertEquals("javascript: if (typeof setRefreshTokenInWeb === 'function') setRefreshTokenInWeb('kakao-token-1');", loaded());
        } finally {
            // The session is shared across tests, so the token is cleared even if the assertion
            // fails.
            Session.getCurrentSession().setRefreshToken(null);
        }
    }

    /**
     * Goes through PageBridge, which also runs what the bridge posted to the main thread before
     * returning.
     */
    private void js(String name, Object... args) {
        PageBridge.call(webView, name, args);
    }

    private String loaded() {
        return shadowOf(webView).getLastLoadedUrl();
    }

    private Intent started(Class<?> type) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Checks the action and the data URI as a string, so a relative link must already have been
     * resolved.
     */
    private void assertView(String action, String data) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(action, intent.getAction());
        assertEquals(data, intent.getDataString());
    }
}
