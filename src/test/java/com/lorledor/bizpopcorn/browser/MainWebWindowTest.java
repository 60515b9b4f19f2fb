/*
 * Robolectric tests that call the chrome client, view client and download listener MainWeb
 * installed on its web view, the way WebView itself would. They then check the activity's views,
 * the intents it starts and the downloads it queues. A fresh MainWeb is set up for each test
 * through the field initializers, and chrome is the AppWebChromeClient it set on webView. Three
 * helpers drive the clients: openSubWindow plays a page's window.open, link plays a navigation and
 * choose plays a file-chooser request. The shadow activity records started intents, so tests
 * answer them with receiveResult or read them through started.
 */
package com.lorledor.bizpopcorn.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.lorledor.bizpopcorn.R;
import com.lorledor.bizpopcorn.Util.AppWebChromeClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** MainWeb's web view clients: sub windows, file upload and progress (J15), links and downloads (J16). */
@RunWith(RobolectricTestRunner.class)
public class MainWebWindowTest {
    /**
     * JUnit makes a new instance per test, so each test gets a newly set-up activity. The next two
     * fields read from it and must stay after it.
     */
    private final MainWeb activity = Robolectric.buildActivity(MainWeb.class).setup().get();
    private final WebView webView = activity.findViewById(R.id.webView);
    /**
     * The cast reaches getCurrentWebView, which tracks whether the main view or a sub window is in
     * front.
     */
    private final AppWebChromeClient chrome = (AppWebChromeClient) shadowOf(webView).getWebChromeClient();

    /** A page's window.open, as WebView hands it to the chrome client; gives the new window. */
    static WebView openSubWindow(WebView webView) {
        // Per WebView's contract, the client puts the new view in the transport and sends the
        // message. Idling the main looper delivers it, so getWebView is filled before returning.
        WebView.WebViewTransport transport = webView.new WebViewTransport();
        // isDialog false and isUserGesture true, as for a window opened by a user's click.
        shadowOf(webView).getWebChromeClient().onCreateWindow(webView, false, true,
                Message.obtain(new Handler(Looper.getMainLooper()), 0, transport));
        ShadowLooper.idleMainLooper();
        return transport.getWebView();
    }

    // J15
    @Test
    public void windowOpenShowsSubViewAndBackOrCloseRemovesIt() {
        ViewGroup container = activity.findViewById(R.id.layoutContainer);
        WebView sub = openSubWindow(webView);
        assertTrue(sub.isShown());
        assertEquals(sub, chrome.getCurrentWebView());
        assertTrue(sub.getSettings().getUserAgentString().endsWith("APPMAKE-ANDROID"));

        // Back while a sub window is open closes it rather than finishing the activity. The looper
        // runs 500 ms so any delayed hide of the container completes.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(webView, chrome.getCurrentWebView());
        assertEquals(View.GONE, container.getVisibility());
        assertFalse(activity.isFinishing());

        // Closing through onCloseWindow, on a second sub window, must empty the container and give
        // focus back to the main view.
        chrome.onCloseWindow(openSubWindow(webView));
        assertEquals(0, container.getChildCount());
        assertEquals(webView, chrome.getCurrentWebView());
    }

    @Test
    public void fileChooserAnswersPageWithFileCaptureOrNothing() {
        List<Uri[]> answers = new ArrayList<>();
        // Each answer to the page is recorded in order, so answers.get(n) is the reply to the n-th
        // chooser.
        ValueCallback<Uri[]> page = answers::add;

        Intent chooser = choose(page);
        // A picked file comes back as the result intent's data and reaches the page as a
        // one-element array.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/Download/photo.jpg")));
        assertEquals("file:/sdcard/Download/photo.jpg", answers.get(0)[0].toString());

        chooser = choose(page);
        // The chooser's first initial intent is the camera capture. An OK result with no data
        // means the photo went to its EXTRA_OUTPUT uri, and that uri is what the page receives.
        Intent camera = ((Intent[]) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS))[0];
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent());
        assertEquals(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), answers.get(1)[0]);

        // A cancel must still call back the page, with null rather than an empty array.
        shadowOf(activity).receiveResult(choose(page), Activity.RESULT_CANCELED, null);
        assertNull(answers.get(2));
    }

    @Test
    public void progressShownWhileLoading() {
        ProgressBar progress = activity.findViewById(R.id.pro);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // onPageStarted shows the bar, chrome progress moves it, and onPageFinished hides it
        // again.
        client.onPageStarted(webView, "https://example.com/", null);
        chrome.onProgressChanged(webView, 60);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(60, progress.getProgress());
        client.onPageFinished(webView, "https://example.com/");
        assertEquals(View.GONE, progress.getVisibility());
    }

    // J16
    @Test
    public void webLinksStayAndAppLinksStartApps() {
        // link returns shouldOverrideUrlLoading's answer. False leaves an https page to the web
        // view, and no activity is started.
        assertFalse(link("https://example.com/page"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // tel: opens the dialer with ACTION_DIAL rather than placing a call; mailto and market
        // links go out with ACTION_VIEW on their own URL.
        assertTrue(link("tel:0212345678"));
        assertEquals(Intent.ACTION_DIAL, started("tel:0212345678").getAction());
        for (String url : new String[]{"mailto:help@example.com", "market://details?id=com.example.shop"}) {
            assertTrue(link(url));
            assertEquals(Intent.ACTION_VIEW, started(url).getAction());
        }
        assertTrue(link("intent://item/7#Intent;scheme=shop;package=com.example.shop;end"));
        assertEquals("com.example.shop", started("shop://item/7").getPackage());
    }

    @Test
    public void appLinkWithoutAppFallsBackOrIsDropped() {
        // checkActivities(true) makes starting an intent that no installed activity handles fail,
        // as on a device without the target apps.
        shadowOf(activity.getApplication()).checkActivities(true);
        // With the app missing, the URL-encoded S.browser_fallback_url extra is decoded and loaded
        // in the web view instead.
        assertTrue(link("intent://item/7#Intent;scheme=shop;package=com.example.shop;S.browser_fallback_url=https%3A%2F%2Fexample.com%2Fitem%2F7;end"));
        assertEquals("https://example.com/item/7", shadowOf(webView).getLastLoadedUrl());
        // A tel: link with no dialer is still consumed, and the failed start must neither crash
        // nor finish the activity.
        assertTrue(link("tel:0212345678"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void downloadIsQueuedWithCookieAndUserAgent() {
        // The cookie set for this URL must be copied onto the download request as a cookie header.
        String url = activity.getString(R.string.site_url) + "/files/song.mp3";
        CookieManager.getInstance().setCookie(url, "sid=abc123");
        // The arguments are url, user agent, content disposition, a generic mimetype and length
        // 2048. The generic type is not kept: the queued request carries audio/mpeg for song.mp3.
        shadowOf(webView).getDownloadListener().onDownloadStart(url, "TestAgent/1.0", "attachment; filename=\"song.mp3\"", "application/force-download", 2048);

        ShadowDownloadManager downloads = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(0));
        assertEquals(Uri.parse(url), request.getUri());
        assertTrue(request.getRequestHeaders().contains(new Pair<>("cookie", "sid=abc123")));
        assertTrue(request.getRequestHeaders().contains(new Pair<>("User-Agent", "TestAgent/1.0")));
        assertEquals("audio/mpeg", request.getMimeType());
        // The file goes to the public Downloads folder under the name song.mp3, which both the URL
        // and the disposition give.
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "song.mp3").getPath(), request.getDestination().getPath());
    }

    private Intent choose(ValueCallback<Uri[]> page) {
        // The chooser must accept the request and start the picker for a result with request code
        // 1. receiveResult answers are matched to it by the returned intent.
        assertTrue(chrome.onShowFileChooser(webView, page, null));
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1, chooser.requestCode);
        return chooser.intent;
    }

    // as WebView asks its client on API 24+
    private boolean link(String url) {
        // WebResourceRequest is an interface, so a dynamic proxy implements it. Every method
        // returns the parsed Uri, which serves getUrl.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> Uri.parse(url));
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, request);
    }

    private Intent started(String data) {
        // Takes the next started intent off the shadow's queue, so each call consumes one, then
        // checks its data string.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(data, intent.getDataString());
        return intent;
    }
}
