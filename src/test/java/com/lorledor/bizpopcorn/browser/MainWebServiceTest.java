/*
 * Robolectric tests that run MainWeb, SplashActivity and the token-refresh service against the
 * StubServer held by ServerRule. They check what the app wrote to shared preferences, to external
 * storage, to the server's per-device records and to the web view. Every test builds MainWeb
 * itself. Assertions that depend on a server round trip poll through ServerRule.await rather than
 * checking at once. Preferences, read through pref, are the state shared between the code under
 * test and the assertions. Where work is delayed after start, a test first advances the main
 * looper by a fixed time.
 */
package com.lorledor.bizpopcorn.browser;

import android.app.Application;
import android.content.pm.Signature;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.ImageView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.iid.FirebaseInstanceId;
import com.lorledor.bizpopcorn.PageBridge;
import com.lorledor.bizpopcorn.R;
import com.lorledor.bizpopcorn.ServerRule;
import com.lorledor.bizpopcorn.SplashActivity;
import com.lorledor.bizpopcorn.Util.AppUtils;
import com.lorledor.bizpopcorn.Util.DeviceInfo;
import com.lorledor.bizpopcorn.message.MyFirebaseInstanceIDService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's service calls: push token (J7), admin check and banners (J8), install check (J9), web-to-push (J10), login link (J11). */
@RunWith(RobolectricTestRunner.class)
public class MainWebServiceTest {
    /**
     * The rule supplies the StubServer the app talks to during each test; server() reads it from
     * here.
     */
    @Rule
    public ServerRule serverRule = new ServerRule();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The UUID the app reports for this device, used as the key for the server's per-device
     * records: token, admin list and linked user.
     */
    private final String deviceId = new DeviceInfo(app).getDeviceUuid().toString();

    @Test
    public void startSendsTokenAndRefreshSendsTheNewOne() throws Exception {
        // Running the activity through setup is enough to start the token upload. The wait on
        // my_token holding the issued token comes before the server's copy is checked.
        Robolectric.buildActivity(MainWeb.class).setup();
        String token = FirebaseInstanceId.getInstance().getToken();
        ServerRule.await(() -> token.equals(pref("my_token")));
        assertEquals(token, server().tokenOf(deviceId));
        Robolectric.setupService(MyFirebaseInstanceIDService.class).onTokenRefresh(); // unchanged: kept as is
        // With the token unchanged, the refresh must not queue anything, so new_token stays empty.
        assertEquals("", pref("new_token"));

        // the push service issues another token
        app.getSharedPreferences("firebase_iid", 0).edit().putString("token", "token2").commit();
        // The refresh now sees a different token and parks it in new_token. The following wait
        // shows the upload moved it into my_token, and the final check that new_token was cleared.
        Robolectric.setupService(MyFirebaseInstanceIDService.class).onTokenRefresh();
        assertEquals("token2", pref("new_token"));
        ServerRule.await(() -> "token2".equals(pref("my_token")));
        assertEquals("token2", server().tokenOf(deviceId));
        assertEquals("", pref("new_token"));
    }

    @Test
    public void startSendsTheNewTokenKeptBefore() throws Exception {
        // A token left in new_token is sent on start instead of the current one, and is cleared
        // once sent.
        AppUtils.SetSharedPreferences(app, "new_token", "token2");
        Robolectric.buildActivity(MainWeb.class).setup();
        ServerRule.await(() -> "token2".equals(pref("my_token")));
        assertEquals("token2", server().tokenOf(deviceId));
        assertEquals("", pref("new_token"));
    }

    @Test
    public void adminDeviceIsAdminAndGetsSplashAndBanner() throws Exception {
        // Listing the device as admin on the stub server is what makes the check answer Y.
        server().adminDevices.add(deviceId);
        resumeAndCheckAdmin();
        assertEquals("Y", pref("IsClientAdmin"));
        assertEquals(server().adminUserId, pref("ClientAdminID"));

        // Downloads land under Appmake/File on external storage. The wait is on the banner file
        // only, after which both preferences and both files are checked.
        String dir = Environment.getExternalStorageDirectory() + "/Appmake/File/";
        ServerRule.await(() -> new File(dir + "Banner/banner.png").exists());
        assertEquals(dir + "Splash/splash.png", pref("Splash"));
        assertEquals(dir + "Banner/banner.png", pref("Banner"));
        assertEquals(server().bannerLink, pref("Banner_link"));
        for (String name : new String[]{"Splash/splash.png", "Banner/banner.png"}) {
            // Each saved file must match, byte for byte, the stub server's copy in
            // stubs/server/files with the same file name.
            assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/files").resolve(Paths.get(name).getFileName())), Files.readAllBytes(Paths.get(dir, name)));
        }

        // SplashActivity must show the saved splash file; the bitmap's creation path proves it was
        // loaded from that path.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ImageView shown = splash.findViewById(R.id.ivSplash);
        assertEquals(dir + "Splash/splash.png", shadowOf(((BitmapDrawable) shown.getDrawable()).getBitmap()).getCreatedFromPath());
    }

    @Test
    public void userDeviceIsNotAdmin() throws Exception {
        // Without the device in the admin list the check stores N, yet ClientAdminID still gets
        // the server's admin user id.
        resumeAndCheckAdmin();
        assertEquals("N", pref("IsClientAdmin"));
        assertEquals(server().adminUserId, pref("ClientAdminID"));
    }

    @Test
    public void installCheckRefusedClosesTheApp() throws Exception {
        // an installed app is signed: the host gives the package its signer's certificate
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature(Base64.getDecoder().decode(SIGNER))};
        // Once the package carries this certificate the install check is refused, and a dialog
        // with the word_app_finish text appears.
        MainWeb main = Robolectric.buildActivity(MainWeb.class).setup().get();
        // The check runs some time after start, so the main looper is advanced 15 seconds before
        // waiting for the dialog.
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        ServerRule.await(() -> ShadowDialog.getLatestDialog() != null);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.word_app_finish), dialog.getContentView().getText().toString());
        // Confirming the dialog must finish MainWeb.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void pageSendsPushAndGetsResult() throws Exception {
        MainWeb main = Robolectric.buildActivity(MainWeb.class).setup().get();
        // Request number 3 is echoed back as 'no' in the result; title and contents are checked on
        // the server's notice.
        page(main, "sendPush", 3, "Sale", "Today only", "http://127.0.0.1/sale", "", 0, "", "", "");
        // The result comes back as a javascript: URL loaded in the web view, so the wait polls the
        // last loaded URL.
        ServerRule.await(() -> lastUrl(main).contains("sendPush_result"));
        // The newest notice the stub server recorded is the one this call created; its msgSq
        // appears in the result message.
        StubServer.Notice notice = server().notices().get(server().notices().size() - 1);
        assertEquals("Sale", notice.title);
        assertEquals("Today only", notice.contents);
        // The typeof guard means a page without a sendPush_result function gets no error.
        assertEquals("javascript: if (typeof sendPush_result === 'function') sendPush_result( { 'no' : '3' , 'result' : 'Y' , 'msg' : 'push " + notice.msgSq + " sent' } );", lastUrl(main));
    }

    @Test
    public void loginLinksDeviceToUser() throws Exception {
        MainWeb main = Robolectric.buildActivity(MainWeb.class).setup().get();
        page(main, "loginComplete", "01012345678");
        // The page's loginComplete call passes a user id, and the server must link this device to
        // it.
        ServerRule.await(() -> "01012345678".equals(server().linkedUserOf(deviceId)));
    }

    /**
     * Base64 certificate bytes installed as the package signature by the install-check test.
     */
    private static final String SIGNER = "MIIBhjCCASygAwIBAgIJAIQ0yPjJ7hqDMAoGCCqGSM49BAMCMDYxETAPBgNVBAoTCExvcmxlZG9yMQwwCgYDVQQLEwNBcHAxEzARBgNVBAMTCkJpelBvcGNvcm4wIBcNMjYxMjE2MjMzNDAzWhgPMjA1NDA1MDMyMzM0MDNaMDYxETAPBgNVBAoTCExvcmxlZG9yMQwwCgYDVQQLEwNBcHAxEzARBgNVBAMTCkJpelBvcGNvcm4wWTATBgcqhkjOPQIBBggqhkjOPQMBBwNCAATybruMYVD9JT3MOYkPIJRuBlWGEZZ2vEIn4Kg8pnVJFKA01V/OVeDDOFTRZN1qDXnGeF3ezMW2Yo4gAHctOdrooyEwHzAdBgNVHQ4EFgQUAqYp33LeZLOaN+nNymM2JNeMHJIwCgYIKoZIzj0EAwIDSAAwRQIgCvMSjP68NkoTjgYcVnuADBDMz0BR2TNsTAQViXRVtOoCIQDYTXR9j7NJZr0wJQAw9KgD7P+smmvSSlhnESMlswj8CQ==";

    private StubServer server() {
        return serverRule.server;
    }

    /**
     * Reads a string preference through AppUtils. An empty result is treated as unset, as the
     * isEmpty wait in resumeAndCheckAdmin shows.
     */
    private String pref(String key) {
        return AppUtils.GetSharedPreferences(app, key);
    }

    /** Starts MainWeb and lets the admin check that follows its first resume by 1 s answer. */
    private void resumeAndCheckAdmin() throws Exception {
        Robolectric.buildActivity(MainWeb.class).setup();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The wait ends as soon as IsClientAdmin is non-empty, whether Y or N.
        ServerRule.await(() -> !pref("IsClientAdmin").isEmpty());
    }

    private static String lastUrl(MainWeb main) {
        // The last URL loaded into the main web view, where javascript: callbacks to the page and
        // opened paths show up.
        return shadowOf((WebView) main.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    /** Calls the JS bridge as the page does. */
    private static void page(MainWeb main, String method, Object... args) {
        PageBridge.call(main.findViewById(R.id.webView), method, args);
    }
}
