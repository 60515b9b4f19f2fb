/*
 * Runs the launch path under Robolectric and prints what ends up on screen, with no assertions.
 * SplashActivity is set up, the three permissions it requests are granted, and the main looper is
 * advanced three seconds so its timer fires. The activity named in its next started intent is then
 * built from that intent. The address this activity loads during create is recorded before it is
 * brought to visible, and then the activity class, that address and every visible view that has a
 * resource id are printed. ServerRule keeps the stub server running for the whole test.
 */
package com.lorledor.bizpopcorn;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The app's start in its host (README): with the stub server up, the launcher starts
 * SplashActivity, lets its timer run, grants what it asks, follows it into MainWeb and prints what
 * is shown. Run by `mvn test -Dtest=AppStart`, not by the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    /**
     * Starts the stub server before the test and stops it afterwards, so service calls made by the
     * activities get answers.
     */
    @Rule
    public ServerRule serverRule = new ServerRule();

    @Test
    public void start() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Granted after setup but before the looper advances. Splash checks the permissions when
        // its timer fires, not when it is created.
        Shadows.shadowOf(splash.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // Three seconds of looper time is enough for the splash timer, which SplashActivityTest
        // shows starting MainWeb at 2000 ms.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // If the splash started nothing, next is null and the test fails on the following line.
        Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
        // The class comes from the intent's component, so the test follows whichever activity the
        // splash chose, built with that same intent.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).create();
        Activity main = controller.get();
        // Read right after create, before the later lifecycle steps can load something else into
        // the web view.
        String loaded = Shadows.shadowOf((WebView) main.findViewById(R.id.webView)).getLastLoadedUrl();
        controller.start().postCreate(null).resume().visible();
        // Runs work posted during resume before the view tree is inspected.
        ShadowLooper.idleMainLooper();
        System.out.println("Activity shown: " + main.getClass().getName());
        System.out.println("Web view loaded: " + loaded);
        System.out.println("Controls visible:");
        printVisible(main.getWindow().getDecorView());
    }

    private static void printVisible(View view) {
        // isShown is false when the view or any ancestor is not visible, so a hidden subtree is
        // skipped as a whole.
        if (!view.isShown()) {
            return;
        }
        // Views with no id, and the window's content frame, would only add noise to the list.
        if (view.getId() != View.NO_ID && view.getId() != android.R.id.content) {
            try {
                // getResourceEntryName throws Resources.NotFoundException, a RuntimeException, for
                // ids not defined in resources, such as ones generated at runtime. Those views are
                // left unprinted.
                System.out.println("  " + view.getResources().getResourceEntryName(view.getId()) + " (" + view.getClass().getSimpleName() + ")");
            } catch (RuntimeException ignored) {
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printVisible(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
