/*
 * Hosts the app's main WebView and connects it to native features such as downloads, push tokens,
 * Kakao login, file pickers and server calls. onCreate registers the Kakao session callback, sends
 * the Firebase token and registers the broadcast receiver, then sets up views and web settings. It
 * then loads a start URL taken from link data, a "target_url" extra or the site URL. Page scripts
 * call JsBridge methods, which post to the main thread and call back into the activity. Native
 * results return by loading "javascript:" URLs that call page functions, mostly only when those
 * functions exist. Back key, toolbar, floating menu and fling gestures all go through goBack,
 * goBackScript and goNextScript, which act on the chrome client's current WebView so that sub
 * windows are handled first.
 */
package com.lorledor.bizpopcorn.browser;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lorledor.bizpopcorn.MyApplication;
import com.lorledor.bizpopcorn.R;
import com.lorledor.bizpopcorn.Util.ServiceAPI;
import com.lorledor.bizpopcorn.Util.DialogHelper;
import com.lorledor.bizpopcorn.Util.AppWebChromeClient;
import com.lorledor.bizpopcorn.Util.WebClientHelper;
import com.lorledor.bizpopcorn.Util.ApiClientFactory;
import com.lorledor.bizpopcorn.Util.AppUtils;
import com.lorledor.bizpopcorn.Util.DeviceInfo;
import com.lorledor.bizpopcorn.Util.FileUtils;
import com.lorledor.bizpopcorn.data.ReceiveData;
import com.lorledor.bizpopcorn.data.ReceiveDataMessage;
import com.lorledor.bizpopcorn.data.checkAppData;
import com.lorledor.bizpopcorn.notice.NoticeMain;
import com.lorledor.bizpopcorn.tool.ImageDisplay;
import com.lorledor.bizpopcorn.tool.PlayYoutube;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.firebase.iid.FirebaseInstanceId;
import com.kakao.auth.AuthType;
import com.kakao.auth.ISessionCallback;
import com.kakao.auth.Session;
import com.kakao.util.exception.KakaoException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.security.auth.x500.X500Principal;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class MainWeb extends AppCompatActivity {

    /**
     * The main WebView; loadUrl, goReload and the script callbacks always target it, even while
     * the chrome client shows a sub window.
     */
    private MyWebView webView;
    private ProgressBar progressBar;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Set in setControl and handed to the page on request through JsBridge: the code as a numeric
     * literal and the name as a quoted string.
     */
    private String versionCode;
    private String versionName;
    /**
     * Start or push target URL; it is overwritten by onCreate and by notification intents in
     * onNewIntent.
     */
    private String targetUrl;

    /**
     * Paths from the picker's "all_path" extra, replaced on each matching result in
     * onActivityResult; only the count and the first file name reach the page.
     */
    private String[] selectedPaths;
    /**
     * Request codes compared in onActivityResult; the NoticeMain result uses the literal 102
     * instead of a field.
     */
    private final int requestTargetUrl = 101;
    private final int requestUploadImage = 11;
    private final int requestUploadImageAlt = 12;
    private final int requestSelectPicture = 13;
    private final int requestSelectPictureAlt = 14;

    /**
     * Value the page hands over with a "startScript" request; it is echoed to checkOnResume and
     * checkOnPause, and before any is set escapeJsString turns null into the text "null".
     */
    private String scriptArg;
    /**
     * Camera capture target copied from the chrome client when a file-chooser result arrives, used
     * by resolveResultUri when the result carries no data.
     */
    private String captureUri;

    private AppWebChromeClient chromeClient;
    private WebClientHelper webClient;
    private DialogHelper dialogHelper;

    /**
     * Local copies of the chrome client's pending file-chooser callbacks; the pre-Lollipop one
     * takes a single Uri, the newer one an array.
     */
    private ValueCallback<Uri> filePathCallback;
    private ValueCallback<Uri[]> filePathCallbackLollipop;

    /**
     * Bottom navigation layer shown by upFromBottom and hidden by downToBottom; hideTask is its
     * pending auto-hide and handler is the main-thread handler both use.
     */
    private ViewGroup popupLayer;
    private ImageView menuPrev;
    private ImageView menuNext;
    private Runnable hideTask;
    private Handler handler;

    private LinearLayout dimmLayout;
    private FloatingActionsMenu fabMenu;

    /**
     * Delay before the package check; setControl replaces this default with a random 5000 to 14000
     * ms.
     */
    private int delayTime = 10000;

    /**
     * Lets onResume schedule checkAdminDevice only once per activity instance.
     */
    private boolean firstResume = true;

    /**
     * Back key timing state: the last accepted press time, the 500 ms window, and the delayed
     * goBack that a second quick press cancels.
     */
    private long lastBackPress = 0;
    private static final long backDelay = 500;
    private Runnable backTask;

    private Runnable resumeTask;

    // 알림창을 닫고 종료처리
    public void alertMessage(String body, boolean backToMain) {
        // The default close action finishes the activity; it is replaced below with a plain
        // dismiss when the caller wants to stay on the page.
        MaterialDialog.SingleButtonCallback onCloseListener = new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                finish();
            }
        };
        if (backToMain == false) {
            onCloseListener = new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    dialog.dismiss();
                }
            };
        }
        dialogHelper.alertMessage(body, onCloseListener);
    }

    // 뷰를 설정
    public void setControl() {

        //Dialog:Helper
        dialogHelper = new DialogHelper(MainWeb.this);

        //진행바
        progressBar = findViewById(R.id.pro);
        //리프레시
        swipeRefresh = findViewById(R.id.swipeRefreshLayout);
        //웹뷰
        webView = findViewById(R.id.webView);
        // Each launch starts with empty history and cache, so the back stack only holds pages
        // visited in this session.
        webView.clearHistory();
        webView.clearCache(true);
        webView.clearView();
        //버전
        versionCode = String.valueOf(101);
        versionName = "1.0";

        // Pull-to-refresh stays on only when the stored "GestureUI" value is exactly "Y"; null or
        // any other value turns it off.
        if(!"Y".equals(AppUtils.getMyData(this, "GestureUI"))) {
            swipeRefresh.setEnabled(false);
        }

        //스와이프 새로고침
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The flag is checked again at refresh time, and the spinner is stopped each time
                // because a reload started by script does not report back here.
                if ("Y".equals(AppUtils.getMyData(MainWeb.this, "GestureUI"))) {
                    goReload();
                }
                swipeRefresh.setRefreshing(false);
            }
        });

        //하단 툴바
        dimmLayout = findViewById(R.id.layoutDimm);
        // Tapping the dim layer behind the expanded floating menu collapses it, and the update
        // listener below then hides the layer.
        dimmLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fabMenu.collapse();
            }
        });
        popupLayer = findViewById(R.id.layerPopup);
        fabMenu = findViewById(R.id.fab_menu);
        // The floating menu is hidden unless "FabMenu" is "Y"; setKeyboardListener applies the
        // same flag before it toggles visibility.
        if (!"Y".equals(AppUtils.getMyData(this, "FabMenu"))) {
            fabMenu.setVisibility(View.GONE);
        }
        // 메뉴가 펼쳐지면 배경을 어둡게 표시
        fabMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                dimmLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onMenuCollapsed() {
                dimmLayout.setVisibility(View.GONE);
            }
        });

        // Each floating action runs its command and then collapses the menu, which in turn hides
        // the dim layer.
        FloatingActionButton pushFab = findViewById(R.id.fab_action1);
        pushFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertPush();
                fabMenu.collapse();
            }
        });

        FloatingActionButton nextFab = findViewById(R.id.fab_action2);
        nextFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goNextScript();
                fabMenu.collapse();
            }
        });

        FloatingActionButton backFab = findViewById(R.id.fab_action3);
        backFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
                fabMenu.collapse();
            }
        });

        // Icons of the sliding bottom layer; upFromBottom swaps the prev and next drawables to
        // enabled or disabled forms, and each tap hides the layer.
        menuPrev = findViewById(R.id.menu_prev);
        menuNext = findViewById(R.id.menu_next);
        ImageView menuHome = findViewById(R.id.menu_home);
        ImageView menuRefresh = findViewById(R.id.menu_refresh);
        ImageView menuExit = findViewById(R.id.menu_exit);

        //Previous page
        menuPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
                downToBottom();
            }
        });

        //Next Page
        menuNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goNextScript();
                downToBottom();
            }
        });

        //Home
        menuHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Home loads the site URL into the main WebView, so an open sub window stays in
                // the chrome client's stack.
                String siteUrl = AppUtils.getSiteUrl(MainWeb.this);
                webView.loadUrl(siteUrl);
                downToBottom();
            }
        });

        //Reload
        menuRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goReload();
                downToBottom();
            }
        });

        //Exit
        menuExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppFinish();
                downToBottom();
            }
        });

        // Without "BottomMenu" set to "Y", both the divider line and the fixed button bar are
        // removed from layout.
        if (!"Y".equals(AppUtils.getMyData(this, "BottomMenu"))) {
            LinearLayout layout_Line = findViewById(R.id.layout_line);
            layout_Line.setVisibility(View.GONE);
            LinearLayout layout_Button = findViewById(R.id.layout_button);
            layout_Button.setVisibility(View.GONE);
        }

        //Previous page
        Button btn_command2 = findViewById(R.id.btn_command2);
        btn_command2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        //Next Page
        Button btn_command3 = findViewById(R.id.btn_command3);
        btn_command3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goNextScript();
            }
        });

        // Unlike the sliding menu's home icon, this button closes one open sub window before
        // loading the site URL in the main WebView.
        Button btn_command1 = findViewById(R.id.btn_command1);
        btn_command1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (chromeClient.hasSubWebView()) {
                    chromeClient.closeWindow();
                }
                String siteUrl = AppUtils.getSiteUrl(MainWeb.this);
                webView.loadUrl(siteUrl);
            }
        });

        //Reload
        Button btn_command4 = findViewById(R.id.btn_command4);
        btn_command4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goReload();
            }
        });

        //Exit
        Button btn_command5 = findViewById(R.id.btn_command5);
        btn_command5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppFinish();
            }
        });

        // The random value in [0,1) times 10 and cast gives 0 to 9; adding 5 and multiplying by
        // 1000 gives 5000 to 14000 ms. For example, 0.37 gives 3, then 8, then 8000 ms.
        delayTime = ((int) (Math.random() * 10) + 5) * 1000;
        AppUtils.PrintLogInfo("delayTime: " + String.valueOf(delayTime));

        // Must run after delayTime is set, because the check is posted with that delay.
        scheduleCheckApp();
    }

    // 하단 Nav Bar를 하단으로 내림
    public void downToBottom() {
        // The slide-down animation plays while the layer is set to GONE, and the pending auto-hide
        // is removed so it cannot fire a second time.
        Animation animDown = AnimationUtils.loadAnimation(this, R.anim.bottom_down);
        popupLayer.startAnimation(animDown);
        popupLayer.setVisibility(View.GONE);
        handler.removeCallbacks(hideTask);
    }

    // 하단 Nav Bar을 상단으로 올림
    public void upFromBottom() {
        // Arrow states come from the main WebView's history. With 3 entries at index 0, prev is
        // disabled and next enabled; at index 2, next is disabled.
        WebBackForwardList webBackForwardList = webView.copyBackForwardList();

        int index = webBackForwardList.getCurrentIndex();
        if (index > 0) {
            menuPrev.setImageDrawable(getResources().getDrawable(R.drawable.mnu_prev));
        } else {
            menuPrev.setImageDrawable(getResources().getDrawable(R.drawable.mnu_prev_un));
        }
        if (index < webBackForwardList.getSize() - 1) {
            menuNext.setImageDrawable(getResources().getDrawable(R.drawable.mnu_next));
        } else {
            menuNext.setImageDrawable(getResources().getDrawable(R.drawable.mnu_next_un));
        }

        Animation animUp = AnimationUtils.loadAnimation(this, R.anim.bottom_up);
        popupLayer.startAnimation(animUp);
        popupLayer.setVisibility(View.VISIBLE);

        // A fresh auto-hide task is stored in hideTask so that downToBottom and onDestroy can
        // cancel this exact callback.
        hideTask = new Runnable() {
            @Override
            public void run() {
                downToBottom();
            }
        };
        // The layer hides itself after 5000 ms unless a menu tap hides it first.
        handler.postDelayed(hideTask, 5000);
    }

    // 웹뷰 설정
    public void setWebView() {
        // User-Agent 값을 설정한다.
        String userAgent = webView.getSettings().getUserAgentString();
        // The suffix lets the site tell requests from this app apart from ordinary browsers by the
        // user-agent string.
        webView.getSettings().setUserAgentString(userAgent + " APPMAKE-ANDROID");

        // WebView Debug 설정
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // This is a static, process-wide switch that exists only from API 19, hence the
            // version check.
            webView.setWebContentsDebuggingEnabled(AppUtils.isWebviewDebug());
        }

        // app cache 설정
        webView.getSettings().setAppCacheEnabled(true);
        // file Access 설정
        webView.getSettings().setAllowFileAccess(true);
        // 자바스크립트로 창을 자동으로 열 수 있도록 설정
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // 멀티 윈도우 사용 설정
        webView.getSettings().setSupportMultipleWindows(true);
        // 기본 글씨코드 설정
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        // 자바스크립트 enabled
        webView.getSettings().setJavaScriptEnabled(true);
        // wide view 모드 사용여부
        webView.getSettings().setUseWideViewPort(true);
        // 뷰포트 사용여부
        webView.getSettings().setLoadWithOverviewMode(true);
        // zoom control 설정
        webView.getSettings().setBuiltInZoomControls(true);
        // zoom control ui 설정
        webView.getSettings().setDisplayZoomControls(false);
        // zoom 설정
        webView.getSettings().setSupportZoom(true);
        // 플러그인 설정
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        // 수평 scroll bar
        webView.setHorizontalScrollBarEnabled(false);
        // 수직 scroll bar
        webView.setVerticalScrollBarEnabled(false);
        // dom storage
        webView.getSettings().setDomStorageEnabled(true);
        // 텍스트 확대 100%
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // A fixed text zoom of 100 keeps the page's text size independent of the system font
            // scale setting.
            webView.getSettings().setTextZoom(100);
        }

        // 웹뷰의 WebViewClient 설정
        this.webClient = new WebClientHelper(this, progressBar);
        webView.setWebViewClient(webClient);

        // 웹뷰 JavascriptInterface 설정
        webView.addJavascriptInterface(new JsBridge(), "android");

        //웹뷰의 WebChromeClient 설정
        this.chromeClient = new AppWebChromeClient(this, webView, progressBar, 0);
        webView.setWebChromeClient(chromeClient);

        // 웹뷰 파일다운로드 설정
        setWebviewDownload();

        // 햅틱 피드백 끄기
        webView.setHapticFeedbackEnabled(false);

        // 제스처 UI사용시 스와이프로 앞/뒤 이동 적용
        if("Y".equals(AppUtils.getMyData(this, "GestureUI"))) {
            GestureDetector gestureDetector = new GestureDetector(MainWeb.this, new FlingListener());
            webView.setGestureDetector(gestureDetector);
        }
    }

    // 파일다운로드 설정
    public void setWebviewDownload() {
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                Uri uri = Uri.parse(url);

                // Name chosen from the URL, the Content-Disposition header and the MIME type.
                String fileName = URLUtil.guessFileName(url, contentDisposition, mimeType);

                // Extension is the text after the last dot. "song.mp3" gives index 4 and "mp3"; a
                // name without a dot gives index -1, so the whole name is used.
                int startIndex = fileName.lastIndexOf(".");
                int endIndex = fileName.length();
                String extension = fileName.substring(startIndex + 1, endIndex);

                String mimeFileType = mimeType;
                // Only the mp3 extension gets a fixed MIME type; all other downloads keep what the
                // server reported.
                if("mp3".equals(extension)) {
                    mimeFileType = "audio/mpeg";
                }

                DownloadManager.Request request = new DownloadManager.Request(uri);

                // The WebView's cookies and user agent are copied, so the download manager's
                // separate request carries the same session as the page.
                String cookie = CookieManager.getInstance().getCookie(url);
                request.addRequestHeader("cookie", cookie);
                request.addRequestHeader("User-Agent", userAgent);
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                request.setTitle(fileName);
                request.setDescription(url);
                request.setMimeType(mimeFileType);
                // The file is saved under the guessed name in the public Downloads folder, and a
                // notification stays visible after it completes.
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);

                // The Downloads folder is created if it is missing before the request is queued.
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdirs();
                downloadManager.enqueue(request);
            }
        });
    }

    // 키패드를 클릭한 경우의 처리
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the back key is handled here; every other key goes to the default handling below.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // 뒤로 가기 버튼 처리

                long backPress = System.currentTimeMillis();

                // A press more than 500 ms after the last accepted one schedules goBack after 500
                // ms. A second press within the window cancels it. For example, presses at 1000
                // and 1300 ms cause no navigation. A negative gap from a clock change counts as a
                // new press.
                long gap = backPress - lastBackPress;
                if (backDelay < gap || gap < 0) {
                    lastBackPress = backPress;

                    backTask = new Runnable() {
                        @Override
                        public void run() {
                            goBack();
                        }
                    };
                    handler.postDelayed(backTask, backDelay);
                } else {
                    handler.removeCallbacks(backTask);
                }

                // Returning true for every back press stops the default behaviour of finishing the
                // activity.
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    // 뒤로 가기 버튼을 처리
    public boolean goBack() {
        // An open sub window is closed first; only without one does back navigate, and passing 1
        // lets the root page ask to quit. It always reports the event as handled.
        if (chromeClient.hasSubWebView()) {
            chromeClient.closeWindow();
        } else {
            goBackScript(1);
        }
        return true;
    }

    // 뒤로 가기 로직
    public void goBackScript(int iExit) {
        // Works on whichever WebView the chrome client shows, so a sub window walks back through
        // its own history first.
        WebView currentWebView = chromeClient.getCurrentWebView();
        if (currentWebView.canGoBack()) {
            currentWebView.goBack();
        } else {
            // At the root view with no history, iExit 1 from the back key shows the quit dialog
            // while 0 from a fling does nothing. A sub window with no history runs self.close() in
            // its own page instead.
            if (chromeClient.getWebViewLevel() == 0) {
                if(iExit == 1) { //Main
                    AppFinish();
                }
            } else {
                currentWebView.loadUrl("javascript: self.close();");
            }
        }
    }

    // 새로고침을 함
    public void goReload() {
        // Reloads through script in the main WebView, so the main page reloads even while a sub
        // window is showing.
        webView.loadUrl("javascript:document.location.reload();");
    }

    // 다음 페이지로 이동하는 로직
    public void goNextScript() {
        // Moves forward only when the current view has forward history; otherwise it does nothing.
        WebView currentWebView = chromeClient.getCurrentWebView();
        if (currentWebView.canGoForward()) {
            currentWebView.goForward();
        }
    }

    // 푸쉬에 대한 메세지를 설정
    public void AlertPush() {

        // The two buttons store "Y" or "N" under "PushYn", the same key that JsBridge.setPush
        // writes.
        MaterialDialog.SingleButtonCallback onClick1 = new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                // 푸쉬정보 설정
                AppUtils.SetSharedPreferences(MainWeb.this, "PushYn", "Y");
            }
        };
        MaterialDialog.SingleButtonCallback onClick2 = new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                // 푸쉬정보 설정
                AppUtils.SetSharedPreferences(MainWeb.this, "PushYn", "N");
            }
        };

        String strPush = getString(R.string.message_alert_push);
        String strMessage;
        // Any stored value other than "N", including none, counts as push enabled for choosing the
        // message text.
        if (!"N".equals(AppUtils.GetSharedPreferences(this, "PushYn"))) {
            strMessage = getString(R.string.message_alert_positive) + "\r\n" + strPush;
        } else {
            strMessage = getString(R.string.message_alert_negative) + "\r\n" + strPush;
        }
        dialogHelper.alertMessage(R.string.notice_title, strMessage, R.string.notice_push_positive, R.string.notice_push_negative, onClick1, onClick2);
    }

    // 앱을 종료한다
    public void AppFinish() {

        // Only the positive button finishes; dismissing the dialog in other ways leaves the app
        // running.
        View.OnClickListener onPositive = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };

        dialogHelper.alertMessageWithImage(R.string.notice_title, getString(R.string.message_finish), onPositive, R.layout.image_dialog);
    }

    // 웹뷰에 주소값을 입력하는 함수
    public void loadUrl(String url) {
        // Always loads into the main WebView, never into an open sub window.
        webView.loadUrl(url);
    }

    // 팝업창을 닫음 (웹에서만 호출)
    public void finishDialog() {
        finish();
    }

    // 푸쉬창을 연 경우 처리
    @Override
    protected void onNewIntent(Intent intent) {
        // Runs when an already running instance receives a new intent, so notification taps reuse
        // the current page instead of starting a new screen.
        super.onNewIntent(intent);
        if (intent != null) {
            String messageFrom = intent.getStringExtra("from");
            // A notification intent carries "from" set to "message". It opens its target URL or
            // the site URL, and then reports receipt when a non-empty "seq_no" is present.
            if ("message".equals(messageFrom)) {
                targetUrl = intent.getStringExtra("target_url");
                if (targetUrl != null && !"".equals(targetUrl)) {
                    loadUrl(targetUrl);
                } else {
                    loadUrl(AppUtils.getSiteUrl(this));
                }
                String seq_no = intent.getStringExtra("seq_no");

                if (seq_no != null && !"".equals(seq_no)) {
                    // 수신보고를 전송
                    sendReceiveInfo(seq_no);
                }
            } else {
                // Other intents are only handled when they are view actions carrying a URI; the
                // URI prefix chooses which page callback to run.
                String action = intent.getAction();
                if (Intent.ACTION_VIEW.equals(action)) {
                    Uri uri = intent.getData();
                    AppUtils.PrintLogInfo("================uri" + uri.toString());

                    if (String.valueOf(uri).startsWith("ISP 커스텀스키마를 넣어주세요")) {
                        // The "result" query parameter maps "success" to doPostProcess, "cancel"
                        // to doCancelProcess, and any other value or none to doNoteProcess.
                        String result = uri.getQueryParameter("result");
                        if ("success".equals(result)) {
                            loadUrl("javascript:doPostProcess();");
                        } else if ("cancel".equals(result)) {
                            loadUrl("javascript:doCancelProcess();");
                        } else {
                            loadUrl("javascript:doNoteProcess();");
                        }
                    } else if (String.valueOf(uri).startsWith("계좌이체 커스텀스키마를 넣어주세요")) {
                        // 필요시 이곳에 로직을 작성하십시오.
                    } else if (String.valueOf(uri).startsWith("paypin 커스텀스키마를 넣어주세요")) {
                        loadUrl("javascript:doPostProcess();");
                    } else if (String.valueOf(uri).startsWith("paynow 커스텀스키마를 넣어주세요")) {
                        // 필요시 이곳에 로직을 작성하십시오.
                    }
                }
            }
        }
    }

    public void kakaotalkInit() {
        // The callback must be registered before kakaotalkLogin opens a session; the same instance
        // is removed in onDestroy.
        sessionCallback = new SessionCallback();
        Session.getCurrentSession().addCallback(sessionCallback);
    }

    public void kakaotalkLogin() {
        // 로그인 호출
        Session.getCurrentSession().open(AuthType.KAKAO_TALK, MainWeb.this);
    }

    //Kakaotalk RefreshToken을 웹으로 전송
    public void setRefreshTokenToWeb(String strToken) {
        // The page function is called only if it exists, so pages without it ignore the token.
        this.webView.loadUrl("javascript: if (typeof setRefreshTokenInWeb === 'function') setRefreshTokenInWeb('" + strToken + "');");
    }

    //Fail Login
    public void setFailLoginInApp() {
        this.webView.loadUrl("javascript: if (typeof failLoginInApp === 'function') failLoginInApp();");
    }

    // 카카오 SDK 세션 콜백
    private SessionCallback sessionCallback;

    /**
     * Reports the Kakao login outcome to the page: a non-empty refresh token goes to
     * setRefreshTokenInWeb, and an empty one counts as a failure.
     */
    public class SessionCallback implements ISessionCallback {

        @Override
        public void onSessionOpened() {
            //로그인 Hook 등록
            String nSession = Session.getCurrentSession().getRefreshToken();
            if (nSession != null && !"".equals(nSession)) {
                setRefreshTokenToWeb(nSession);
            } else {
                setFailLoginInApp();
            }
        }

        @Override
        public void onSessionOpenFailed(KakaoException exception) {
            // A failure is reported to the page only when the SDK passes an exception object.
            if (exception != null) {
                setFailLoginInApp();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Kakao login results are consumed here, and returning skips the request-code handling
        // below.
        if (Session.getCurrentSession().handleActivityResult(requestCode, resultCode, intent)) {
            return;
        }

        super.onActivityResult(requestCode, resultCode, intent);

        // Successful results are routed by request code; a cancelled result only matters to the
        // file chooser below.
        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == requestTargetUrl) {
                String targetUrl = intent.getStringExtra("target_url");
                if (targetUrl != null && !"".equals(targetUrl)) {
                    loadUrl(targetUrl);
                }
            } else if (requestCode == requestUploadImage) {
                // The label is the first file's name, plus the "included" word and the count when
                // there is more than one. Three paths starting with "a.jpg" give "a.jpg <word> 3".
                selectedPaths = intent.getStringArrayExtra("all_path");
                if (selectedPaths.length > 0) {

                    String strApp = AppUtils.GetFilename(selectedPaths[0]);

                    //파일 개수
                    if (selectedPaths.length != 1) {
                        strApp += " " + getString(R.string.word_included) + " " + selectedPaths.length;
                    }
                    // File names are escaped because they are placed inside a single-quoted script
                    // string.
                    webView.loadUrl("javascript:setUploadImage('" + escapeJsString(strApp) + "')");
                }
            } else if (requestCode == requestSelectPicture) { // 이미지 여러장 선택 후 앱에 반영
                selectedPaths = intent.getStringArrayExtra("all_path");
                // Only the number of selected pictures reaches the page, not the paths.
                webView.loadUrl("javascript:setSelectedPicture('" + selectedPaths.length + "')");
            } else if (requestCode == requestUploadImageAlt) {
                selectedPaths = intent.getStringArrayExtra("all_path");
                if (selectedPaths.length > 0) {
                    String strApp = AppUtils.GetFilename(selectedPaths[0]);

                    //파일 개수
                    if (selectedPaths.length != 1) {
                        strApp += " " + getString(R.string.word_included) + " " + selectedPaths.length;
                    }
                    webView.loadUrl("javascript:setUploadImage('" + escapeJsString(strApp) + "')");
                }
            } else if (requestCode == requestSelectPictureAlt) { // 이미지 여러장 선택 후 앱에 반영
                selectedPaths = intent.getStringArrayExtra("all_path");
                webView.loadUrl("javascript:setSelectedPicture('" + selectedPaths.length + "')");
            } else if (requestCode == AppWebChromeClient.REQUEST_FILE_CHOOSER) {
                filePathCallback = chromeClient.getFilePathCallback();
                filePathCallbackLollipop = chromeClient.getFilePathCallbackLollipop();
                captureUri = chromeClient.getCaptureUri();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (filePathCallbackLollipop == null) return;
                    filePathCallbackLollipop.onReceiveValue(new Uri[]{resolveResultUri(intent)});
                    filePathCallbackLollipop = null;
                    chromeClient.clearFilePathCallbackLollipop();
                } else {
                    if (filePathCallback == null) return;
                    filePathCallback.onReceiveValue(resolveResultUri(intent));
                    filePathCallback = null;
                    chromeClient.clearFilePathCallback();
                }
            } else if (requestCode == 102) {
                String strLink = intent.getStringExtra("link");
                loadUrl(strLink);
            }
        } else {
            // A cancelled chooser must still be answered with null, otherwise the WebView keeps
            // waiting and later file inputs do not open a chooser.
            if (requestCode == AppWebChromeClient.REQUEST_FILE_CHOOSER) {
                filePathCallback = chromeClient.getFilePathCallback();
                filePathCallbackLollipop = chromeClient.getFilePathCallbackLollipop();
                captureUri = chromeClient.getCaptureUri();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (filePathCallbackLollipop == null) return;
                    filePathCallbackLollipop.onReceiveValue(null);
                    filePathCallbackLollipop = null;
                    chromeClient.clearFilePathCallbackLollipop();
                } else {
                    if (filePathCallback == null) return;
                    filePathCallback.onReceiveValue(null);
                    filePathCallback = null;
                    chromeClient.clearFilePathCallback();
                }
            }
        }
    }

    private Uri resolveResultUri(Intent intent) {
        // Without data the result is the stored camera capture URI. Otherwise the content URI is
        // turned into a file path with a "file:" prefix. Null comes back when neither is
        // available.
        Uri result = null;
        if (intent == null || TextUtils.isEmpty(intent.getDataString())) { // 캡처 모드
            if (captureUri != null) {
                result = Uri.parse(captureUri);
            }
        } else {
            String path = FileUtils.getRealPath(this, intent.getData());
            path = "file:" + path;
            result = Uri.parse(path);
        }
        return result;
    }


    /******************************************
     Subscribe 설정을 하는 로직
     *******************************************/
    private BroadcastReceiver tokenReceiver = null;

    //받은 토큰을 넘겨하기 위함
    private void saveToken(final String strToken) {
        // Sends device UUID, token, device description, a fixed "1" and the app number as
        // multipart parts.
        String strAppNumber = getString(R.string.app_number);
        ServiceAPI api = (new ApiClientFactory(this)).createService(ServiceAPI.class);

        //정보
        String strDevId = (new DeviceInfo(this)).getDeviceUuid().toString();
        String strMobile = AppUtils.getCodename();
        // The description has the form "codename(release) model", for example "abc(12) XYZ".
        strMobile = String.format("%s(%s) %s", strMobile, Build.VERSION.RELEASE, Build.MODEL);

        //서버전송
        api.saveToken(
                RequestBody.create(MediaType.parse("multipart/form-data"), strDevId),
                RequestBody.create(MediaType.parse("multipart/form-data"), strToken),
                RequestBody.create(MediaType.parse("multipart/form-data"), strMobile),
                RequestBody.create(MediaType.parse("multipart/form-data"), String.valueOf(1)),
                RequestBody.create(MediaType.parse("multipart/form-data"), strAppNumber))

                .enqueue(new retrofit2.Callback<ReceiveData>() {
                    @Override
                    public void onResponse(Call<ReceiveData> call, Response<ReceiveData> response) {
                        // Server cookies from this response are handed to AppUtils, as in every
                        // API callback in this class.
                        if (response.headers().get("Set-Cookie") != null && !response.headers().get("Set-Cookie").isEmpty()) {
                            AppUtils.setCookieDataFromApi(MainWeb.this, response.headers().values("Set-Cookie"));
                        }

                        ReceiveData receiveData = response.body();
                        if (receiveData != null) {
                            // On "Y" the token is stored as "my_token" and the pending "new_token"
                            // is cleared. After a failure "new_token" stays, and
                            // checkFirebaseToken sends it again on the next launch.
                            if (receiveData.getResult() != null && "Y".equals(receiveData.getResult())) {
                                AppUtils.SetSharedPreferences(MainWeb.this, "my_token", strToken);
                                AppUtils.SetSharedPreferences(MainWeb.this, "new_token", "");
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ReceiveData> call, Throwable t) {
                        AppUtils.PrintLogInfo("saveToken error:" + t.getMessage());
                    }
                });
    }

    //Broadcast 메세지를 수신하면
    private void registerTokenReceiver() {
        // A refresh action saves a non-empty token through saveToken. A "send_web" action passes
        // the escaped "CustomNo" extra to the page's checkOnNotice when that function exists.
        tokenReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // 토큰 수신
                String action = intent.getAction();
                if ("com.lorledor.bizpopcorn.token_refresh".equals(action)) {
                    String token = intent.getStringExtra("token");
                    if (token != null && !"".equals(token)) {
                        saveToken(token);
                    }
                } else if ("com.lorledor.bizpopcorn.send_web".equals(action)) {
                    String customNo = intent.getStringExtra("CustomNo");
                    String strCommand = "javascript:if (typeof checkOnNotice === 'function') checkOnNotice('"+ escapeJsString(customNo) + "');";
                    webView.loadUrl(strCommand);
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.lorledor.bizpopcorn.token_refresh");
        intentFilter.addAction("com.lorledor.bizpopcorn.send_web");

        // Only this app's own broadcasts reach the receiver: from Android 13 it is not exported,
        // and below that a sender must hold this app's signature permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(tokenReceiver, new IntentFilter(intentFilter), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(tokenReceiver, new IntentFilter(intentFilter), getPackageName() + ".permission.APP_BROADCAST", null);
        }
    }

    // 자바스크립트 문자열 리터럴 안에 들어갈 값을 이스케이프
    private static String escapeJsString(String value) {
        // Makes a value safe inside a single-quoted script string. For example, "It's" becomes
        // "It\'s", and null becomes the text "null" through String.valueOf.
        String str = String.valueOf(value);
        StringBuilder sb = new StringBuilder(str.length() + 16);
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '%': sb.append("\\u0025"); break;
                case '<': sb.append("\\u003C"); break;
                case '>': sb.append("\\u003E"); break;
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    private void unregisterTokenReceiver() {
        // Skips the call when no receiver was created, since unregistering an unknown receiver
        // throws.
        if (tokenReceiver != null) {
            unregisterReceiver(tokenReceiver);
        }
    }

    //토큰명 설정
    private void checkFirebaseToken() {
        // A token waiting in "new_token" takes priority; only without one is the current Firebase
        // token requested.
        String fbToken = AppUtils.GetSharedPreferences(this, "new_token");
        if (fbToken == null || "".equals(fbToken)) {
            fbToken = FirebaseInstanceId.getInstance().getToken();
        }

        // Nothing is sent for a null or empty token, but the receiver is registered either way so
        // a later refresh still arrives.
        if (fbToken != null && !"".equals(fbToken)) {
            saveToken(fbToken);
        }
        AppUtils.PrintLogInfo("=================> Firebase Token: " + fbToken);

        // 토큰을 전송받는 리시버 등록
        registerTokenReceiver();
    }

    /******************************************
     Activity 생명주기 영역
     *******************************************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // 진행 표시 기능 요청
        getWindow().requestFeature(Window.FEATURE_PROGRESS);

        // The progress window feature is requested before the content view is set, because window
        // features cannot be added after that.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_web);

        AppUtils.setStatusBarColor(this, "#000000");

        // 21 이전 버전의 쿠키 동기화
        if (Build.VERSION.SDK_INT < 21) {
            // Before API 21 cookie syncing needs this manager; onResume and onPause start and stop
            // it.
            CookieSyncManager.createInstance(this);
        }

        // 호스트 액티비티 등록
        MyApplication.setCurrentActivity(this);

        // 카카오톡 개체 생성 및 초기화
        kakaotalkInit();

        // 파이어베이스 토큰을 처리
        checkFirebaseToken();

        // 핸들러 객체를 생성
        handler = new Handler();

        // 파일경로 확인
        AppUtils.CheckFolder(this);

        // 환경 및 객체설정
        setControl();

        // 웹뷰 환경설정
        setWebView();

        // 키패드 표시 감지
        setKeyboardListener();

        //StrictMode
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        // Lifts StrictMode thread checks for the main thread for the rest of the process.
        StrictMode.setThreadPolicy(policy);

        // 링크 데이터로 시작하는 경우 사용한다.
        Intent intent = getIntent();
        Uri uri = intent.getData();
        if (uri != null) {
            // A link carrying "web_url" opens the site URL plus that path plus "&type=".
            // "/page?id=5" with type "a" gives site + "/page?id=5&type=a", and a missing type
            // appends "null".
            String web_url = uri.getQueryParameter("web_url");
            String type = uri.getQueryParameter("type");

            if (web_url != null && !"".equals(web_url)) {
                targetUrl = AppUtils.getSiteUrl(this) + web_url + "&type=" + type;
                loadUrl(targetUrl);

                // Returning here skips the "target_url" extra and the default site URL below.
                return;
            }
        }

        // Without a usable link, a non-empty "target_url" extra wins; otherwise the site URL is
        // loaded.
        targetUrl = intent.getStringExtra("target_url");
        if (targetUrl != null && !"".equals(targetUrl)) {
            loadUrl(targetUrl);
        } else {
            loadUrl(AppUtils.getSiteUrl(this));
        }
    }

    private void setKeyboardListener() {
        // The floating menu is shown or hidden to match the keyboard only when the menu is enabled
        // at all.
        if ("Y".equals(AppUtils.getMyData(this, "FabMenu"))) {
            webView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    Rect r = new Rect();
                    webView.getWindowVisibleDisplayFrame(r);
                    int screenHeight = webView.getRootView().getHeight();

                    // Keyboard height is the root height minus the visible frame. A root of 2000
                    // px with a frame from 0 to 1200 gives 800, which is above 100 dp in pixels,
                    // so the menu hides.
                    int keypadHeight = screenHeight - (r.bottom - r.top);

                    if (keypadHeight > AppUtils.GetPx(MainWeb.this, 100)) {
                        // keyboard is opened
                        fabMenu.setVisibility(View.GONE);
                    } else {
                        // keyboard is closed
                        fabMenu.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 21 이전 버전의 쿠키 동기화
        if (Build.VERSION.SDK_INT < 21) {
            // Resumes the pre-API-21 cookie sync that onPause stopped.
            CookieSyncManager.getInstance().startSync();
        }

        // Activity 재개시 데이터를 전달
        String strCommand = "javascript:if (typeof checkOnResume === 'function') checkOnResume('"+ escapeJsString(scriptArg) + "');";
        this.webView.loadUrl(strCommand);

        // The admin check runs once per instance, 1000 ms after the first resume, and on any
        // response it goes on to fetch banners.
        if (firstResume) {
            firstResume = false;
            resumeTask = new Runnable() {
                @Override
                public void run() {
                    // 관리자 기기인지 확인
                    checkAdminDevice();
                }
            };
            handler.postDelayed(resumeTask, 1000);
        }

    }

    // 일시중지를 하는 경우
    @Override
    protected void onPause() {
        super.onPause();

        // 21 이전 버전의 쿠키 동기화
        if (Build.VERSION.SDK_INT < 21) {
            // Stops cookie syncing on older APIs, then stores cookies through AppUtils before the
            // page is told it is paused.
            CookieSyncManager.getInstance().stopSync();
        }

        //쿠키 사용으로 쿠키를 저장
        AppUtils.saveCookie(this);

        //JS에 메시지를 전송
        String strCommand = "javascript:if (typeof checkOnPause === 'function') checkOnPause('"+ escapeJsString(scriptArg) + "');";
        this.webView.loadUrl(strCommand);
    }

    // 완전히 종료를 하는 경우
    @Override
    protected void onDestroy() {
        // Pending auto-hide and back tasks are removed so they cannot run against a destroyed
        // activity.
        this.handler.removeCallbacks(hideTask);
        this.handler.removeCallbacks(backTask);

        super.onDestroy();

        //Receiver 서비스 해제
        unregisterTokenReceiver();

        //카카오 세션 콜백 해제
        Session.getCurrentSession().removeCallback(sessionCallback);
    }

    // 콘피규레이션
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    /******************************************
     API 데이터 처리 영역
     *******************************************/

    // 디바이스의 데이터를 서버에 전송
    private void saveDeviceId(String phone) {
        // Sends the device UUID, the phone value from the page's loginComplete call and the app
        // number; apart from cookies, the response is not used.
        ApiClientFactory apiClientFactory = new ApiClientFactory(this);
        ServiceAPI api = apiClientFactory.createService(ServiceAPI.class);

        String strAppNumber = getString(R.string.app_number);

        DeviceInfo deviceInfo = new DeviceInfo(this);
        api.saveId(RequestBody.create(MediaType.parse("multipart/form-data"), deviceInfo.getDeviceUuid().toString()),
                RequestBody.create(MediaType.parse("multipart/form-data"), phone),
                RequestBody.create(MediaType.parse("multipart/form-data"), strAppNumber)).enqueue(new retrofit2.Callback<ReceiveData>() {
            @Override
            public void onResponse(Call<ReceiveData> call, Response<ReceiveData> response) {
                if (response.headers().get("Set-Cookie") != null && !response.headers().get("Set-Cookie").isEmpty()) {
                    AppUtils.setCookieDataFromApi(MainWeb.this, response.headers().values("Set-Cookie"));
                }

                ReceiveData receiveData = response.body();
                if (receiveData != null) {
                    if ("Y".equals(receiveData.getResult())) {
                    }
                }
            }

            @Override
            public void onFailure(Call<ReceiveData> call, Throwable t) {
                AppUtils.PrintLogInfo("connectDeviceToId error:" + t.getMessage());
            }
        });
    }

    // 관리자 ID적합성검사
    private void checkAdminDevice() {

        ApiClientFactory apiClientFactory = new ApiClientFactory(this);
        ServiceAPI api = apiClientFactory.createService(ServiceAPI.class);

        // The app number part goes first and the device id second in the call below.
        String strAppNumber = getString(R.string.app_number);
        RequestBody rb2 = RequestBody.create(MediaType.parse("multipart/form-data"), strAppNumber);

        String strDeviceId = (new DeviceInfo(this)).getDeviceUuid().toString();
        RequestBody rb1 = RequestBody.create(MediaType.parse("multipart/form-data"), strDeviceId);

        api.checkAdminDevice(rb2, rb1).enqueue(new retrofit2.Callback<ReceiveDataMessage>() {
            @Override
            public void onResponse(Call<ReceiveDataMessage> call, Response<ReceiveDataMessage> response) {
                if (response.headers().get("Set-Cookie") != null && !response.headers().get("Set-Cookie").isEmpty()) {
                    AppUtils.setCookieDataFromApi(MainWeb.this, response.headers().values("Set-Cookie"));
                }

                ReceiveDataMessage receiveData = response.body();
                if (receiveData != null) {
                    // "IsClientAdmin" becomes "Y" only on a "Y" result and "N" for any other
                    // result. The server message is stored as "ClientAdminID" in both cases.
                    if ("Y".equals(receiveData.getResult())) {
                        AppUtils.SetSharedPreferences(MainWeb.this, "IsClientAdmin", "Y");
                    } else {
                        AppUtils.SetSharedPreferences(MainWeb.this, "IsClientAdmin", "N");
                    }
                    AppUtils.SetSharedPreferences(MainWeb.this, "ClientAdminID", receiveData.getMessage());
                }
                //완료후 이미지 리소스를 체크
                fetchBannerImages();
            }

            @Override
            public void onFailure(Call<ReceiveDataMessage> call, Throwable t) {
                AppUtils.PrintLogInfo("CheckAdminDevice error:" + t.getMessage());
            }
        });
    }

    // 이미지 리소스 리스트를 획득
    private void fetchBannerImages() {
        // Banner and splash images are fetched only when "ChangeBanner" is "Y".
        if (!"Y".equals(AppUtils.getMyData(this, "ChangeBanner"))) {
            return;
        }

        ApiClientFactory apiClientFactory = new ApiClientFactory(this);
        ServiceAPI api = apiClientFactory.createService(ServiceAPI.class);

        String strAppNumber = getString(R.string.app_number);
        RequestBody rb2 = RequestBody.create(MediaType.parse("multipart/form-data"), strAppNumber);

        api.selectLatestImage(rb2).enqueue(new retrofit2.Callback<ReceiveData>() {
            @Override
            public void onResponse(Call<ReceiveData> call, Response<ReceiveData> response) {
                if (response.headers().get("Set-Cookie") != null && !response.headers().get("Set-Cookie").isEmpty()) {
                    AppUtils.setCookieDataFromApi(MainWeb.this, response.headers().values("Set-Cookie"));
                }

                ReceiveData receiveData = response.body();
                if (receiveData != null) {
                    if ("Y".equals(receiveData.getResult())) {
                        // Slot 0 holds the splash image and slot 1 the banner; without a banner
                        // the count drops to 1. For example, no splash and banner "b.png" give
                        // ["", "b.png"] with count 2, and slot 0 is skipped.
                        int iCount = 2;
                        String[] images = new String[2];
                        String strSplash = receiveData.getInfo(0);
                        if (strSplash != null && !"".equals(strSplash)) {
                            images[0] = strSplash;
                        } else {
                            images[0] = "";
                        }

                        String strBanner = receiveData.getInfo(1);

                        // The banner link falls back to the site URL, so "Banner_link" always
                        // holds a value after a successful response.
                        String strLink = receiveData.getInfo(2);
                        if (strLink != null && !"".equals(strLink)) {
                            AppUtils.SetSharedPreferences(MainWeb.this, "Banner_link", strLink);
                        } else {
                            //디폴트 링크 설정
                            String defaultLink = AppUtils.getSiteUrl(MainWeb.this);
                            AppUtils.SetSharedPreferences(MainWeb.this, "Banner_link", defaultLink);
                        }

                        if (strBanner != null && !"".equals(strBanner)) {
                            images[1] = strBanner;
                        } else {
                            //배너없음
                            iCount = 1;
                        }
                        downloadImages(images, 0, iCount);
                    }
                }
            }

            @Override
            public void onFailure(Call<ReceiveData> call, Throwable t) {
                AppUtils.PrintLogInfo("ImagesResourceCheck error:" + t.getMessage());
            }
        });
    }

    private void downloadImages(final String[] images, final int index, final int iCount) {
        //인덱스 오버시 강제 종료
        if (index >= iCount) {
            return;
        }

        //비었는지 검사
        if ("".equals(images[index])) {
            downloadImages(images, index + 1, iCount);
        } else {

            //파일네임
            String strFilename = AppUtils.GetFilename(images[index]);

            //파일존재 체크
            String strPath;
            // The splash path is stored before the existence check, so preferences name the
            // current file even when it was downloaded earlier. The folder is cleared before a new
            // download so only one splash file remains.
            if (index == 0) {
                strPath = Environment.getExternalStorageDirectory().toString() + "/Appmake/File/Splash/" + strFilename;
                AppUtils.SetSharedPreferences(this, "Splash", strPath);
                File splashFile = new File(strPath);

                if (splashFile.exists()) {
                    //이미 다운받음
                    downloadImages(images, index + 1, iCount);
                    return;
                }

                //기존 파일 삭제
                AppUtils.DeleteFileInFolder(Environment.getExternalStorageDirectory().toString() + "/Appmake/File/Splash");

            } else {
                strPath = Environment.getExternalStorageDirectory().toString() + "/Appmake/File/Banner/" + strFilename;
                AppUtils.SetSharedPreferences(this, "Banner", strPath);
                File bannerFile = new File(strPath);

                // An existing banner ends the chain without a recursive call; the banner is always
                // the last slot.
                if (bannerFile.exists()) {
                    //이미 다운받음
                    return;
                }

                //기존 파일 삭제
                AppUtils.DeleteFileInFolder(Environment.getExternalStorageDirectory().toString() + "/Appmake/File/Banner");
            }

            ServiceAPI api = (new ApiClientFactory(this)).createService(ServiceAPI.class);
            // The callback keeps the path and slot, and the whole body is read into memory and
            // written to the path.
            api.downloadUrl(images[index]).enqueue(new retrofit2.Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {
                    // get binary data from response.body and save to sd card...
                    if (response != null && response.body() != null) {
                        try {
                            File imageFile = new File(strPath);
                            FileOutputStream fileOutputStream = new FileOutputStream(imageFile);
                            try {
                                fileOutputStream.write(response.body().bytes());
                            } finally {
                                fileOutputStream.close();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A partial file would pass the exists check above next time.
                            new File(strPath).delete();
                        }
                    }
                    // The chain moves on whether or not the body was saved, so one bad image does
                    // not block the next.
                    downloadImages(images, index + 1, iCount);
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // 다운로드 실패 시 다음 이미지로 진행
                    downloadImages(images, index + 1, iCount);
                }
            });
        }
    }

    /**
     * Forwards a push request from the page as ten multipart parts; the numeric action code and
     * point are sent as decimal text.
     */
    public void callSendPush(int intActionCode, String title, String message, String strLink, String strImage, int intPoint, String submits1, String submits2, String submits3) {

        ApiClientFactory apiClientFactory = new ApiClientFactory(this);
        ServiceAPI api = apiClientFactory.createService(ServiceAPI.class);

        String strAppNumber = getString(R.string.app_number);
        RequestBody rb1 = RequestBody.create(MediaType.parse("multipart/form-data"), strAppNumber);
        RequestBody rb2 = RequestBody.create(MediaType.parse("multipart/form-data"), String.valueOf(intActionCode));
        RequestBody rb3 = RequestBody.create(MediaType.parse("multipart/form-data"), title);
        RequestBody rb4 = RequestBody.create(MediaType.parse("multipart/form-data"), message);
        RequestBody rb5 = RequestBody.create(MediaType.parse("multipart/form-data"), strLink);
        RequestBody rb6 = RequestBody.create(MediaType.parse("multipart/form-data"), strImage);
        RequestBody rb7 = RequestBody.create(MediaType.parse("multipart/form-data"), String.valueOf(intPoint));
        RequestBody rb8 = RequestBody.create(MediaType.parse("multipart/form-data"), submits1);
        RequestBody rb9 = RequestBody.create(MediaType.parse("multipart/form-data"), submits2);
        RequestBody rb10 = RequestBody.create(MediaType.parse("multipart/form-data"), submits3);

        api.sendPush4ClientFromJS(rb1, rb2, rb3, rb4, rb5, rb6, rb7, rb8, rb9, rb10).enqueue(new retrofit2.Callback<ReceiveDataMessage>() {
            @Override
            public void onResponse(Call<ReceiveDataMessage> call, Response<ReceiveDataMessage> response) {
                if (response.headers().get("Set-Cookie") != null && !response.headers().get("Set-Cookie").isEmpty()) {
                    AppUtils.setCookieDataFromApi(MainWeb.this, response.headers().values("Set-Cookie"));
                }

                ReceiveDataMessage receiveData = response.body();
                if (receiveData != null) {
                    //Web으로 전송
                    String strScript = "javascript: if (typeof sendPush_result === 'function') sendPush_result( { 'no' : '" + String.valueOf(intActionCode) + "' , 'result' : '" + escapeJsString(receiveData.getResult()) + "' , 'msg' : '" + escapeJsString(receiveData.getMessage()) + "' } );";
                    webView.loadUrl(strScript);
                }
            }

            @Override
            public void onFailure(Call<ReceiveDataMessage> call, Throwable t) {
                AppUtils.PrintLogInfo("CheckAdminDevice error:" + t.getMessage());
            }
        });
    }

    //수신보고를 전송하는 로직
    public void sendReceiveInfo(String seq_no) {

        // Reports that the push with this sequence number reached the device; apart from cookies,
        // the response is not used.
        ApiClientFactory apiClientFactory = new ApiClientFactory(this);
        ServiceAPI api = apiClientFactory.createService(ServiceAPI.class);

        DeviceInfo deviceInfo = new DeviceInfo(this);
        RequestBody rb1 = RequestBody.create(MediaType.parse("multipart/form-data"), deviceInfo.getDeviceUuid().toString());
        RequestBody rb2 = RequestBody.create(MediaType.parse("multipart/form-data"), seq_no);
        api.receivePushMessage(rb1, rb2).enqueue(new retrofit2.Callback<ReceiveData>() {
            @Override
            public void onResponse(Call<ReceiveData> call, Response<ReceiveData> response) {
                if (response.headers().get("Set-Cookie") != null && !response.headers().get("Set-Cookie").isEmpty()) {
                    AppUtils.setCookieDataFromApi(MainWeb.this, response.headers().values("Set-Cookie"));
                }

                ReceiveData receiveData = response.body();
                if (receiveData != null) {
                    if ("Y".equals(receiveData.getResult())) {
                    }
                }
            }

            @Override
            public void onFailure(Call<ReceiveData> call, Throwable t) {
                AppUtils.PrintLogInfo("sendReceiveInfo error:" + t.getMessage());
            }
        });
    }

    //실제로 로컬 환경을 체크할 로직
    private class ApiTask extends AsyncTask<Integer, Void, Void> {

        /**
         * Package details for the server check. They are filled on the UI thread in onPreExecute
         * and read in doInBackground; any that cannot be read stay null.
         */
        private String appId = "com.lorledor.bizpopcorn";
        private String packageName = null;
        private String certSubjectDN = null;
        private String installSrc = null;
        private String timeStamp = null;

        @Override
        protected Void doInBackground(Integer... values) {
            // Only queues an asynchronous Retrofit call and returns at once; the outcome arrives
            // later in the callback on the main thread.
            return sendCheckRequest(values);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            onPostResult(aVoid);
        }

        private void readPackageInfo() {
            PackageManager packageManager = MainWeb.this.getPackageManager();
            packageName = MainWeb.this.getPackageName();
            try {
                // Installer package and first-install time are read first; the time is formatted
                // as yyyyMMddHHmmss.
                installSrc = packageManager.getInstallerPackageName(packageName);
                timeStamp = AppUtils.GetDateTime(packageManager.getPackageInfo(packageName, 0).firstInstallTime, "yyyyMMddHHmmss");
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            try {
                // The first signing certificate is parsed as X.509, and its subject keeps only the
                // CN, O and OU parts. For example, "CN=A, OU=B, O=C, L=D" becomes "CN=A, OU=B,
                // O=C".
                PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
                Signature[] sigs = packageInfo.signatures;

                ByteArrayInputStream bais = new ByteArrayInputStream(sigs[0].toByteArray());
                try {
                    CertificateFactory cf = CertificateFactory.getInstance("X509");
                    X509Certificate cert = (X509Certificate) cf.generateCertificate(bais);

                    X500Principal principal = cert.getSubjectX500Principal();
                    StringBuffer sb = new StringBuffer();

                    String strDN = principal.getName(X500Principal.RFC1779);
                    String[] arrStrDN = strDN.split(", ");
                    for (String s : arrStrDN) {

                        if (s.startsWith("CN=") || s.startsWith("O=") || s.startsWith("OU=")) {
                            if (sb.length() > 0)
                                sb.append(", ");

                            sb.append(s.trim());
                        }
                    }
                    certSubjectDN = sb.toString();
                } catch (CertificateException e) {
                    e.printStackTrace();
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            readPackageInfo();
        }

        protected Void sendCheckRequest(Integer... values) {

            String strAppNumber = getString(R.string.app_number);
            String strDeviceId = (new DeviceInfo(MainWeb.this)).getDeviceUuid().toString();

            ApiClientFactory apiClientFactory = new ApiClientFactory(MainWeb.this);
            ServiceAPI api = apiClientFactory.createService(ServiceAPI.class);

            // A null installer is sent as an empty string, while the other values go as they are,
            // null included.
            Call<checkAppData> call = api.checkApp(strAppNumber, strDeviceId, appId, packageName, certSubjectDN, installSrc == null ? "" : installSrc, timeStamp);
            call.enqueue(new retrofit2.Callback<checkAppData>() {

                @Override
                public void onResponse(Call<checkAppData> call, Response<checkAppData> response) {
                    if (response.headers().get("Set-Cookie") != null && !response.headers().get("Set-Cookie").isEmpty()) {
                        AppUtils.setCookieDataFromApi(MainWeb.this, response.headers().values("Set-Cookie"));
                    }

                    if (response != null && response.body() != null) {
                        checkAppData checkData = response.body();
                        if(checkData != null) {
                            String result = checkData.getResult();
                            // The close dialog appears only for result "complete" with action "Y"
                            // or "X", and closing it finishes the activity; any other reply is
                            // ignored.
                            if("complete".equals(result)) {
                                String action = checkData.getAction();
                                if(action != null) {
                                    if("Y".equals(action) || "X".equals(action)) {
                                        MaterialDialog.SingleButtonCallback onClose = new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                finish();
                                            }
                                        };

                                        dialogHelper.alertMessage(getString(R.string.word_app_finish), onClose);
                                    }
                                }
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<checkAppData> call, Throwable t) {
                    AppUtils.PrintLogInfo(t.getMessage());
                }
            });

            return null;
        }

        protected void onPostResult(Void aVoid) {
        }
    }

    /*
        설치 파일의 유효성을 검사하기 위한 메소드
     */
    private void scheduleCheckApp() {
        // The check runs once, delayTime ms after setup, on a handler bound to the thread that
        // runs setControl.
        final Runnable r = new Runnable() {
            public void run() {
                ApiTask apiLogging = new ApiTask();
                apiLogging.execute();
            }
        };
        new Handler().postDelayed(r, delayTime);
    }

    private class FlingListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * Limits in pixels and pixels per second: at least 120 horizontally, at most 250 vertical
         * drift, and a horizontal speed of at least 200.
         */
        private static final int MIN_DISTANCE = 120;
        private static final int MAX_Y_DISTANCE= 250;
        private static final int MAX_X_SPEED= 200;

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Missing events and multi-touch gestures are not treated as navigation flings.
            if(e1 == null || e2 == null ) {
                return false;
            }

            int pointers = e1.getPointerCount();
            if(pointers > 1) {
                return false;
            }

            pointers = e2.getPointerCount();
            if(pointers > 1) {
                return false;
            }

            try {
                if(Math.abs(e1.getY()-e2.getY()) > MAX_Y_DISTANCE) {
                    return false;
                }
                if(Math.abs(velocityX) < MAX_X_SPEED) {
                    return false;
                }
                // From x 600 to 400 with 30 px drift and speed -1500, the swipe passes all limits
                // and goes forward. A swipe to the right goes back with iExit 0, so a fling never
                // opens the quit dialog.
                if(e1.getX()-e2.getX() > MIN_DISTANCE) {
                    AppUtils.PrintLogInfo("right->left" + (e1.getX()-e2.getX()) + " " + (e1.getY()-e2.getY()));
                    goNextScript();
                    return true;
                }
                else if (e2.getX()-e1.getX() > MIN_DISTANCE) {
                    AppUtils.PrintLogInfo("left->right" + (e1.getX()-e2.getX()) + " " + (e1.getY()-e2.getY()));
                    goBackScript(0);
                    return true;
                }
            } catch (Exception e) {
                // nothing
            }
            return false;
        }
    }

    // JavascriptInterface 클래스
    private class JsBridge {

        // 핸들러를 선언함
        private final Handler handler = new Handler();

        // 웹으로 정보 수신시 로직
        @JavascriptInterface
        public void setDataFromWeb(final String type, final String code, final String target) {
            // Interface methods run on a WebView background thread; this handler was created on
            // the main thread in setWebView, so each request is posted there before it touches
            // views.
            handler.post(new Runnable() {
                public void run() {

                    if ("Login".equals(type) && "Success".equals(code)) {
                    } else if ("Load".equals(type) && "startScript".equals(code)) {
                        if (target != null && !"".equals(target)) {
                            scriptArg = target;
                        }

                        closeFab();
                    } else if ("Load".equals(type) && "VersionCode".equals(code)) {
                        // The version code goes out unquoted as a number, and the version name as
                        // a quoted string.
                        webView.loadUrl("javascript:setVersionCode(" + versionCode + ")");
                    } else if ("Load".equals(type) && "VersionName".equals(code)) {
                        webView.loadUrl("javascript:setVersionName('" + versionName + "')");
                    } else if ("Login".equals(type) && "finish".equals(code)) {
                        finishDialog();
                    } else if ("Image".equals(type) && "view".equals(code)) {
                        if (target != null && !"".equals(target)) {
                            Intent mIntent = new Intent(MainWeb.this, ImageDisplay.class);
                            mIntent.putExtra("source", target);
                            mIntent.putExtra("from", "Web");
                            startActivity(mIntent);
                        }
                    } else if ("Image".equals(type) && "view2".equals(code)) {
                        if (target != null && !"".equals(target)) {
                            Intent mIntent = new Intent(MainWeb.this, ImageDisplay.class);
                            mIntent.putExtra("source", target);
                            mIntent.putExtra("from", "Web2");
                            startActivity(mIntent);
                        }
                    }
                }
            });
        }

        @JavascriptInterface
        public void openWindow(final String url) {
            handler.post(new Runnable() {
                public void run() {
                    // Opens the window through script in the main WebView, so the chrome client's
                    // multiple-window handling creates it.
                    webView.loadUrl("javascript:window.open('" + url + "', 'NewWindow');");
                }
            });
        }

        @JavascriptInterface
        public void loginComplete(final String phone) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    //아이디 매치를 위해 서버와 통신하는 연동시점
                    saveDeviceId(phone);
                }
            });
        }


        @JavascriptInterface
        public void goTel(final String tel) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // ACTION_DIAL only fills in the dialer; no call is placed without the user.
                    String strAddTel = "tel:" + tel;
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(strAddTel));
                    startActivity(intent);
                }
            });
        }

        @JavascriptInterface
        public void goSms(final String text) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // When no app can handle the SMS intent, an alert replaces the crash.
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.putExtra("address", "");
                        intent.putExtra("sms_body", text);
                        intent.setType("vnd.android-dir/mms-sms");
                        startActivity(intent);
                    } catch (ActivityNotFoundException ex) {
                        dialogHelper.alertMessage(R.string.notice_title, "문자발송앱이 없습니다.");
                    }
                }
            });
        }

        @JavascriptInterface
        public void goExternalLink(final String link) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    String strLink = link;
                    // Text without "http" anywhere is treated as relative to the site. "/notice"
                    // becomes site + "/notice", while both http and https links open unchanged.
                    if (strLink.indexOf("http") < 0) {
                        strLink = AppUtils.getSiteUrl(MainWeb.this) + link;
                    }
                    Intent msg = new Intent(Intent.ACTION_VIEW, Uri.parse(strLink));
                    startActivity(msg);
                }
            });
        }

        @JavascriptInterface
        public void finishApp() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Shows the same quit confirmation as the exit buttons, so the page cannot
                    // close the app without the user agreeing.
                    AppFinish();
                }
            });
        }

        @JavascriptInterface
        public void checkSubWindow() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (chromeClient.hasSubWebView()) {
                        chromeClient.closeWindow();
                    }
                }
            });
        }

        @JavascriptInterface
        public void setPush(final String isPush) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The raw page value is stored; AlertPush later treats anything but "N" as
                    // enabled.
                    AppUtils.SetSharedPreferences(MainWeb.this, "PushYn", isPush);
                }
            });
        }

        @JavascriptInterface
        public void setPushAlert() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Intent mIntent = new Intent(MainWeb.this, NoticeMain.class);
                    mIntent.putExtra("popup_push", "true");
                    // Request 102 brings NoticeMain's "link" extra back to onActivityResult, which
                    // loads it.
                    startActivityForResult(mIntent, 102);
                }
            });
        }

        @JavascriptInterface
        public void goMarket() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    String strApp = "market://details?id=" + getPackageName();
                    Intent msg = new Intent(Intent.ACTION_VIEW, Uri.parse(strApp));
                    startActivity(msg);
                }
            });
        }

        @JavascriptInterface
        public void setZoomWindow(final String value) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Only "Y" turns zoom support on; any other value, null included, turns it
                    // off.
                    if ("Y".equals(value)) {
                        webView.getSettings().setSupportZoom(true);
                    } else {
                        webView.getSettings().setSupportZoom(false);
                    }
                }
            });
        }

        @JavascriptInterface
        public void closeFab() {
            handler.post(new Runnable() {
                public void run() {
                    // Collapsing only when expanded avoids needless menu updates; when called from
                    // setDataFromWeb this runs as a second post after the current request.
                    if (fabMenu.isExpanded()) {
                        fabMenu.collapse();
                    }
                }
            });
        }

        // 카카오톡 로그인 호출
        @JavascriptInterface
        public void kakaoLogin() {
            handler.post(new Runnable() {
                public void run() {
                    // The result goes back to the page through SessionCallback, not as a return
                    // value.
                    kakaotalkLogin();
                }
            });
        }

        @JavascriptInterface
        public void callYoutubePlayer(final String key) {
            handler.post(new Runnable() {
                public void run() {
                    // The key is passed to PlayYoutube as its "code" extra.
                    Intent intent = new Intent(MainWeb.this, PlayYoutube.class);
                    intent.putExtra("code", key);
                    startActivity(intent);
                }
            });
        }

        @JavascriptInterface
        public void sendPush(final int intActionCode, final String title, final String message, final String strLink, final String strImage, final int intPoint, final String submits1, final String submits2, final String submits3) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Numeric arguments from script arrive as ints, and the server's answer
                    // returns to the page through sendPush_result.
                    callSendPush(intActionCode, title, message, strLink, strImage, intPoint, submits1, submits2, submits3);
                }
            });
        }
    }

}
