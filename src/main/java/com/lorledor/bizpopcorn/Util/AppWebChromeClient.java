package com.lorledor.bizpopcorn.Util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.lorledor.bizpopcorn.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Web view progress, window.open / window.close as sub web views over the main one, and the page's file chooser.
 */
public class AppWebChromeClient extends WebChromeClient {
    public static final int REQUEST_FILE_CHOOSER = 1;

    private final Activity activity;
    private final WebView webView;
    private final ProgressBar progressBar;
    private final int baseLevel;
    private final ViewGroup container;
    // 열린 서브 웹뷰, 마지막이 맨 위
    private final List<WebView> subWebViews = new ArrayList<>();

    private ValueCallback<Uri> filePathCallback;
    private ValueCallback<Uri[]> filePathCallbackLollipop;
    private String captureUri;

    public AppWebChromeClient(Activity activity, WebView webView, ProgressBar progressBar, int level) {
        this.activity = activity;
        this.webView = webView;
        this.progressBar = progressBar;
        this.baseLevel = level;
        this.container = activity.findViewById(R.id.layoutContainer);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        progressBar.setProgress(newProgress);
    }

    // window.open: 메인 웹뷰의 설정과 클라이언트로 만든 서브 웹뷰를 한 단계 위에 띄운다
    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        WebView subWebView = new WebView(activity);
        copySettings(webView.getSettings(), subWebView.getSettings());
        subWebView.setWebViewClient(new WebClientHelper(activity, progressBar));
        subWebView.setWebChromeClient(this);

        // container 는 LinearLayout 이라 겹쳐 쌓이지 않으므로 아래 창은 숨긴다
        if (!subWebViews.isEmpty()) {
            getCurrentWebView().setVisibility(View.GONE);
        }
        container.addView(subWebView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container.setVisibility(View.VISIBLE);
        subWebViews.add(subWebView);

        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
        transport.setWebView(subWebView);
        resultMsg.sendToTarget();
        return true;
    }

    // window.close
    @Override
    public void onCloseWindow(WebView window) {
        if (subWebViews.contains(window)) {
            removeWindow(window);
        }
    }

    // 맨 위 서브 웹뷰를 닫는다
    public void closeWindow() {
        if (!subWebViews.isEmpty()) {
            removeWindow(getCurrentWebView());
        }
    }

    public boolean hasSubWebView() {
        return !subWebViews.isEmpty();
    }

    // 지금 맨 위에 보이는 웹뷰
    public WebView getCurrentWebView() {
        if (subWebViews.isEmpty()) {
            return webView;
        }
        return subWebViews.get(subWebViews.size() - 1);
    }

    public int getWebViewLevel() {
        return baseLevel + subWebViews.size();
    }

    // 롤리팝 이상의 파일 선택
    @Override
    public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams fileChooserParams) {
        // 답하지 않은 이전 콜백이 있으면 웹뷰가 다음 선택을 열지 않으므로 먼저 null 로 끝낸다
        if (filePathCallbackLollipop != null) {
            filePathCallbackLollipop.onReceiveValue(null);
        }
        filePathCallbackLollipop = callback;
        startFileChooser();
        return true;
    }

    // 롤리팝 미만의 파일 선택 (4.1 ~ 4.4)
    public void openFileChooser(ValueCallback<Uri> callback, String acceptType, String capture) {
        filePathCallback = callback;
        startFileChooser();
    }

    public ValueCallback<Uri> getFilePathCallback() {
        return filePathCallback;
    }

    public ValueCallback<Uri[]> getFilePathCallbackLollipop() {
        return filePathCallbackLollipop;
    }

    public String getCaptureUri() {
        return captureUri;
    }

    public void clearFilePathCallback() {
        filePathCallback = null;
    }

    public void clearFilePathCallbackLollipop() {
        filePathCallbackLollipop = null;
    }

    // 파일 고르기와 카메라 촬영을 함께 보여준다. 결과는 MainWeb.onActivityResult(1, ...)
    private void startFileChooser() {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        File capture = new File(pictures, "IMG_" + System.currentTimeMillis() + ".jpg");
        captureUri = Uri.fromFile(capture).toString();

        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(capture));

        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.addCategory(Intent.CATEGORY_OPENABLE);
        pick.setType("*/*");

        Intent chooser = Intent.createChooser(pick, "파일 선택");
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{camera});
        activity.startActivityForResult(chooser, REQUEST_FILE_CHOOSER);
    }

    private void removeWindow(WebView window) {
        subWebViews.remove(window);
        container.removeView(window);
        window.destroy();
        if (subWebViews.isEmpty()) {
            container.setVisibility(View.GONE);
        } else {
            getCurrentWebView().setVisibility(View.VISIBLE);
        }
    }

    private static void copySettings(WebSettings from, WebSettings to) {
        to.setJavaScriptEnabled(from.getJavaScriptEnabled());
        to.setJavaScriptCanOpenWindowsAutomatically(from.getJavaScriptCanOpenWindowsAutomatically());
        to.setSupportMultipleWindows(from.supportMultipleWindows());
        to.setDomStorageEnabled(from.getDomStorageEnabled());
        to.setAllowFileAccess(from.getAllowFileAccess());
        to.setUserAgentString(from.getUserAgentString());
        to.setDefaultTextEncodingName(from.getDefaultTextEncodingName());
        to.setUseWideViewPort(from.getUseWideViewPort());
        to.setLoadWithOverviewMode(from.getLoadWithOverviewMode());
        to.setSupportZoom(from.supportZoom());
        to.setBuiltInZoomControls(from.getBuiltInZoomControls());
        to.setDisplayZoomControls(from.getDisplayZoomControls());
        to.setTextZoom(from.getTextZoom());
    }
}
