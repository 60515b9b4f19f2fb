/*
 * Robolectric tests of the launch screen and of permission refusal. launch checks that the
 * package's launcher intent names SplashActivity, then builds the activity from that intent and
 * takes it through setup. The tests cover which splash image is shown, the preferences written at
 * launch, the 2-second timer that opens MainWeb when all three permissions are granted, Back or an
 * existing MainWeb task closing the splash, a partial grant check, and the refusal dialog's two
 * forms. refuse lets the timer fire, answers the request with all permissions denied and returns
 * the dialog that appears.
 */
package com.lorledor.bizpopcorn;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lorledor.bizpopcorn.Util.AppUtils;
import com.lorledor.bizpopcorn.browser.MainWeb;
import com.zenberix.helper.core.Permissions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/** J1 launch and splash, J2 permission refusal. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * The order matters: refuse compares it with assertArrayEquals to the array the splash
     * requests.
     */
    private static final String[] ASKED = {ACCESS_FINE_LOCATION, WRITE_EXTERNAL_STORAGE, CAMERA};
    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts what the launcher starts. */
    private SplashActivity launch() {
        // getLaunchIntentForPackage resolves the manifest's MAIN/LAUNCHER entry, so the assertion
        // checks the manifest rather than just the class.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
    }

    /**
     * Advances the main looper's clock by ms and runs every task due by then, which is how the
     * splash timer is driven.
     */
    private static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    private static Drawable splashImage(SplashActivity splash) {
        return ((ImageView) splash.findViewById(R.id.ivSplash)).getDrawable();
    }

    @Test
    public void launchShowsSplashThenOpensMainWebWhenAllGranted() throws Exception {
        SplashActivity splash = launch();
        assertEquals(R.drawable.splash, shadowOf(splashImage(splash)).getCreatedFromResId());
        // Written during launch: push defaults to "Y", and the stored version code equals the
        // installed package's versionCode.
        assertEquals("Y", AppUtils.GetSharedPreferences(app, "PushYn"));
        assertEquals(String.valueOf(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode),
                AppUtils.GetSharedPreferences(app, "VersionCode"));
        // Granted after launch and before the timer fires, which is when the splash checks the
        // permissions.
        shadowOf(app).grantPermissions(ASKED);

        // A tap on the image does not end the wait early: after 1900 ms nothing has started, and
        // at 2000 ms MainWeb starts and the splash finishes.
        splash.findViewById(R.id.ivSplash).performClick();
        idle(1900);
        assertNull(shadowOf(splash).getNextStartedActivity());

        idle(100);
        assertEquals(MainWeb.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashShowsStoredFileElseBundledImageRotatedInLandscape() {
        // A stored path to a readable file is shown as a bitmap, here the file's 64 × 96 pixels.
        AppUtils.SetSharedPreferences(app, "Splash", "stubs/server/files/splash.png");
        Bitmap stored = ((BitmapDrawable) splashImage(launch())).getBitmap();
        assertEquals(64, stored.getWidth());
        assertEquals(96, stored.getHeight());

        // When the stored path gives no usable image, the bundled drawable is shown and the
        // "Splash" preference is cleared to an empty string.
        AppUtils.SetSharedPreferences(app, "Splash", "stubs/server/files/gone.png");
        assertEquals(R.drawable.splash, shadowOf(splashImage(launch())).getCreatedFromResId());
        assertEquals("", AppUtils.GetSharedPreferences(app, "Splash"));

        // Adds the landscape qualifier for activities created afterwards. With the preference now
        // empty, the bundled image is shown as a 160 × 90 bitmap instead of as the resource.
        RuntimeEnvironment.setQualifiers("+land");
        Bitmap rotated = ((BitmapDrawable) splashImage(launch())).getBitmap();
        assertEquals(160, rotated.getWidth());
        assertEquals(90, rotated.getHeight());
    }

    @Test
    public void backOrABusyMainWebTaskClosesTheSplash() {
        shadowOf(app).grantPermissions(ASKED);
        SplashActivity splash = launch();
        // Back finishes the splash at once, and after 2000 ms nothing has started, so the pending
        // timer does not open MainWeb.
        splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(splash.isFinishing());
        idle(2000);
        assertNull(shadowOf(splash).getNextStartedActivity());

        // Fakes a running task whose base activity is MainWeb with two activities. The test
        // expects a new launch to finish straight away.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(app, MainWeb.class);
        task.numActivities = 2;
        shadowOf((ActivityManager) app.getSystemService(Application.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        assertTrue(launch().isFinishing());
    }

    @Test
    public void partlyGrantedCheckReportsOnlyTheMissingPermissions() {
        // Only storage is granted, so the checker reports just the other two. A set is used so
        // that the order of the report does not matter.
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        Set<String> denied = new HashSet<>();
        Permissions.check(app).permissions(ASKED).noPermissions(missing -> denied.addAll(Arrays.asList(missing))).check();
        assertEquals(new HashSet<>(Arrays.asList(ACCESS_FINE_LOCATION, CAMERA)), denied);
    }

    /** Lets the timer run and answers the request it makes with all refused; returns the dialog shown. */
    private static MaterialDialog refuse(SplashActivity splash) {
        // Nothing was granted, so when the timer fires the splash requests all three permissions.
        idle(2000);
        PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        assertArrayEquals(ASKED, asked.requestedPermissions);
        int denied = PackageManager.PERMISSION_DENIED;
        // Robolectric shows no system prompt, so the answer is delivered by calling the callback
        // with the recorded request code and three denials.
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{denied, denied, denied});
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(splash.getString(R.string.message_permission_finish), dialog.getContentView().getText().toString());
        return dialog;
    }

    @Test
    public void refusalWithRationaleOffersFinishOrRetry() {
        // CAMERA still shows a rationale, so not every refused permission counts as blocked. The
        // test expects the dialog's negative button to carry the retry label.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        SplashActivity splash = launch();
        MaterialDialog dialog = refuse(splash);
        PermissionsRequest first = shadowOf(splash).getLastRequestedPermission();
        assertEquals(splash.getString(R.string.permission_negative), dialog.getActionButton(DialogAction.NEGATIVE).getText().toString());
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        // A new request object means the permissions were asked for again, not just the old
        // request left in place.
        assertNotSame(first, shadowOf(splash).getLastRequestedPermission());
        assertArrayEquals(ASKED, shadowOf(splash).getLastRequestedPermission().requestedPermissions);

        // Refused a second time, the same dialog's positive button finishes the splash.
        refuse(splash).getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void refusalForGoodOffersFinishOrThisAppsSettings() {
        // No rationale is set for any permission, so all three count as blocked, and the negative
        // button leads to this app's settings screen.
        SplashActivity splash = launch();
        MaterialDialog dialog = refuse(splash);
        assertEquals(splash.getString(R.string.permission_setup), dialog.getActionButton(DialogAction.NEGATIVE).getText().toString());
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        Intent settings = shadowOf(splash).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings screen is opened for this package through a "package:" URI.
        assertEquals(Uri.parse("package:" + app.getPackageName()), settings.getData());

        // refuse answers the latest recorded request again, which brings the dialog back. Its
        // positive button then finishes the splash.
        refuse(splash).getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(splash.isFinishing());
    }
}
