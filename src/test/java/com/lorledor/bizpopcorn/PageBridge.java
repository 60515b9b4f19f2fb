package com.lorledor.bizpopcorn;

import android.webkit.WebView;

import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;

import static org.robolectric.Shadows.shadowOf;

/**
 * Calls the JS bridge that MainWeb registers as "android" as the web page does, then runs what the
 * bridge posted to the main thread.
 */
public class PageBridge {

    public static void call(WebView webView, String method, Object... args) {
        Object bridge = shadowOf(webView).getJavascriptInterface("android");
        try {
            for (Method m : bridge.getClass().getMethods()) {
                if (m.getName().equals(method)) {
                    m.setAccessible(true);
                    m.invoke(bridge, args);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        ShadowLooper.idleMainLooper();
    }
}
