/*
 * Robolectric tests that feed MyFirebaseMessagingService messages built like the push service's
 * data payload. They check the notification posted, the MessageAlert pop-up that may be started,
 * what MainWeb loads, and the receipt the StubServer records for the device. push fills the same
 * fields for message 8 each time, varying only the push type, message type and image, and returns
 * the first posted notification or null. A notification's content intent, or the alert's next
 * started intent, is handed to MainWeb through newIntent, so the path a tap opens is checked on
 * MainWeb's web view.
 */
package com.lorledor.bizpopcorn.message;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.lorledor.bizpopcorn.R;
import com.lorledor.bizpopcorn.ServerRule;
import com.lorledor.bizpopcorn.Util.AppUtils;
import com.lorledor.bizpopcorn.Util.DeviceInfo;
import com.lorledor.bizpopcorn.browser.MainWeb;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Push messages as the push service delivers them (J18) and their pop-up (J19). */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * The message path; both a notification tap and the alert's go button must end with MainWeb
     * loading it.
     */
    private static final String PATH = "http://127.0.0.1/event?no=8";

    @Rule
    public ServerRule serverRule = new ServerRule();

    private final Application app = RuntimeEnvironment.getApplication();
    private final String deviceId = new DeviceInfo(app).getDeviceUuid().toString();
    /**
     * Shadow of the notification manager, used to switch notifications off and to read what was
     * posted.
     */
    private final ShadowNotificationManager notices = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    @Test
    public void droppedWhenNotificationsOffOrPushOff() {
        // Two drops are checked: first with notifications disabled, then with PushYn set to N.
        // Neither may post a notification or start the alert.
        notices.setNotificationsEnabled(false);
        push("1", "1", "");
        notices.setNotificationsEnabled(true);
        AppUtils.SetSharedPreferences(app, "PushYn", "N");
        push("1", "1", "");
        ShadowLooper.idleMainLooper();
        assertTrue(notices.getAllNotifications().isEmpty());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void plainPushNotifiesPageAndItsTapBringsMainWebToPath() throws Exception {
        ActivityController<MainWeb> main = Robolectric.buildActivity(MainWeb.class).setup();
        // Push type 2, message type 2 and no image give a big-text notification and start no
        // alert.
        Notification notification = push("2", "2", "");
        assertEquals(Notification.BigTextStyle.class.getName(), notification.extras.getString(Notification.EXTRA_TEMPLATE));
        assertEquals("Contents", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertNull(shadowOf(app).getNextStartedActivity());
        // After the looper runs, the open MainWeb tells the page through checkOnNotice, passing
        // the customNo c8 rather than the seqNo.
        ShadowLooper.idleMainLooper();
        assertEquals("javascript:if (typeof checkOnNotice === 'function') checkOnNotice('c8');", lastUrl(main.get()));

        // The content intent targets MainWeb. Handing it to the running activity loads PATH and
        // reports receipt of seqNo 8 to the server.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainWeb.class.getName(), tap.getComponent().getClassName());
        main.newIntent(tap);
        assertEquals(PATH, lastUrl(main.get()));
        ServerRule.await(() -> serverRule.server.receivedBy(deviceId).contains("8"));
    }

    @Test
    public void pictureAlertPushReportsReceipt() throws Exception {
        // Type 1 with an image path: the image is fetched and shown as a big picture, and the
        // alert activity is started.
        Notification notification = push("1", "1", image());
        assertEquals(Notification.BigPictureStyle.class.getName(), notification.extras.getString(Notification.EXTRA_TEMPLATE));
        // 96 is the width of the stub server's banner.png, which shows the downloaded image is the
        // one attached.
        assertEquals(96, ((Bitmap) notification.extras.get(Notification.EXTRA_PICTURE)).getWidth()); // banner.png
        Intent alert = shadowOf(app).getNextStartedActivity();
        assertEquals(MessageAlert.class.getName(), alert.getComponent().getClassName());
        // Here receipt is reported without any tap.
        ServerRule.await(() -> serverRule.server.receivedBy(deviceId).contains("8"));
    }

    @Test
    public void pushWhoseImageFailsIsStillNotifiedAsText() {
        // A failed image does not drop the push; it falls back to the big-text style.
        Notification notification = push("2", "2", "/files/missing.png");
        assertEquals(Notification.BigTextStyle.class.getName(), notification.extras.getString(Notification.EXTRA_TEMPLATE));
    }

    @Test
    public void alertShowsMessageReportsAndGoOpensPath() throws Exception {
        ActivityController<MainWeb> main = Robolectric.buildActivity(MainWeb.class).setup();
        assertNotNull(push("1", "2", image()));
        // The alert is built from the very intent the service started, so its extras are the ones
        // the service set.
        MessageAlert alert = Robolectric.buildActivity(MessageAlert.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals("Title", ((TextView) alert.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("Contents", ((TextView) alert.findViewById(R.id.tvContents)).getText().toString());
        ImageView image = alert.findViewById(R.id.ivImage);
        // The image fills in asynchronously; a TransitionDrawable shows the fade-in has begun with
        // the loaded image.
        ServerRule.await(() -> image.getDrawable() instanceof TransitionDrawable); // the loaded image fades in
        ServerRule.await(() -> serverRule.server.receivedBy(deviceId).contains("8"));

        // The go button cancels the notification, finishes the alert and starts MainWeb with an
        // intent carrying PATH.
        alert.findViewById(R.id.ivGo).performClick();
        assertTrue(notices.getAllNotifications().isEmpty());
        assertTrue(alert.isFinishing());
        main.newIntent(shadowOf(alert).getNextStartedActivity());
        assertEquals(PATH, lastUrl(main.get()));
    }

    @Test
    public void alertWithoutImageOrPathClosesOrOpensSite() {
        // No image or path extras are set, so the image layer stays hidden.
        Intent intent = new Intent(app, MessageAlert.class).putExtra("Title", "Title").putExtra("SeqNo", "8")
                .putExtra("PushType", "1").putExtra("NotiId", "1");
        MessageAlert alert = Robolectric.buildActivity(MessageAlert.class, intent).setup().get();
        assertEquals(View.GONE, alert.findViewById(R.id.layerImage1).getVisibility());
        // Close only finishes the alert and starts nothing.
        alert.findViewById(R.id.layerClose).performClick();
        assertTrue(alert.isFinishing());
        assertNull(shadowOf(alert).getNextStartedActivity());

        // A second alert from the same intent: go with no path puts the site address in target_url
        // instead.
        alert = Robolectric.buildActivity(MessageAlert.class, intent).setup().get();
        alert.findViewById(R.id.ivGo).performClick();
        assertEquals(AppUtils.getSiteUrl(app), shadowOf(alert).getNextStartedActivity().getStringExtra("target_url"));
    }

    /** A path, as the service stores images: the app puts the site address in front. */
    private static String image() {
        return "/files/banner.png";
    }

    /** Delivers message 8 as the push service does; returns the notification posted, if any. */
    private Notification push(String pushType, String messageType, String imageUrl) {
        Map<String, String> data = new HashMap<>();
        data.put("contentTitle", "Title");
        data.put("message", "Contents");
        data.put("seqNo", "8");
        data.put("customNo", "c8");
        data.put("msgPath", PATH);
        data.put("imageUrl", imageUrl);
        data.put("pushType", pushType);
        data.put("messageType", messageType);
        // The notification list is read right after this call returns, so any posting must happen
        // within it.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data, null));
        // Null when nothing was posted; the alert test's assertNotNull relies on that.
        return notices.getAllNotifications().isEmpty() ? null : notices.getAllNotifications().get(0);
    }

    private static String lastUrl(MainWeb main) {
        // Same lookup as in MainWebServiceTest: javascript: callbacks and opened paths show as the
        // last loaded URL.
        return shadowOf((WebView) main.findViewById(R.id.webView)).getLastLoadedUrl();
    }
}
