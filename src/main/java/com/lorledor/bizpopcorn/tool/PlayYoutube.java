package com.lorledor.bizpopcorn.tool;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.util.Collections;

/**
 * Plays the YouTube video whose key is in extra "code" in a web view on its embed address; Back closes it.
 */
public class PlayYoutube extends Activity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
        // HTML5 동영상 재생에 필요
        webView.setWebChromeClient(new WebChromeClient());
        setContentView(webView);

        // YouTube 임베드 플레이어는 Referer 로 앱을 식별하며, 없으면 재생 오류(153)를 낸다
        String url = "https://www.youtube.com/embed/" + getIntent().getStringExtra("code") + "?autoplay=1";
        webView.loadUrl(url, Collections.singletonMap("Referer", "https://" + getPackageName()));
    }

    // 나가면 재생을 멈추도록 웹뷰를 없앤다
    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
