package com.lorledor.bizpopcorn.Util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import java.net.URISyntaxException;

/**
 * Keeps http(s) pages in the web view, hands other schemes to apps, and shows the progress bar while a page loads.
 */
public class WebClientHelper extends WebViewClient {
    private final Activity activity;
    private final ProgressBar progressBar;

    public WebClientHelper(Activity activity, ProgressBar progressBar) {
        this.activity = activity;
        this.progressBar = progressBar;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return false;
        }

        if (url.startsWith("intent:")) {
            startIntentUrl(view, url);
        } else if (url.startsWith("tel:")) {
            startApp(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
        } else {
            // mailto:, sms:, market: 및 그 밖의 앱 스킴
            startApp(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        progressBar.setVisibility(View.GONE);
        AppUtils.saveCookie(activity);
    }

    // intent: 링크. 앱이 없으면 browser_fallback_url 을 열고, 그것도 없으면 그 패키지의 마켓 페이지
    private void startIntentUrl(WebView view, String url) {
        Intent intent;
        try {
            intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
        } catch (URISyntaxException e) {
            return;
        }
        // 웹 페이지가 앱 내부의 컴포넌트를 직접 실행하지 못하게 한다
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        intent.setSelector(null);

        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            String fallbackUrl = intent.getStringExtra("browser_fallback_url");
            if (fallbackUrl != null) {
                view.loadUrl(fallbackUrl);
            } else if (intent.getPackage() != null) {
                startApp(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + intent.getPackage())));
            }
        }
    }

    // 처리할 앱이 없으면 아무 일도 하지 않는다
    private void startApp(Intent intent) {
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // 설치된 앱 없음
        }
    }
}
