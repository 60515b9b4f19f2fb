package com.lorledor.bizpopcorn.Util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.util.TypedValue;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

import com.lorledor.bizpopcorn.R;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * App-wide static helpers: string preferences, build options, cookies, files, bitmaps and small UI tasks.
 */
public class AppUtils {
    private static final String TAG = "bizpopcorn";
    // 앱의 모든 문자열 설정을 담는 하나의 SharedPreferences 파일
    private static final String PREF_NAME = "bizpopcorn";
    private static final String KEY_EXECUTED = "AppExecuted";
    // 이 빌드에서 웹뷰 디버깅(chrome://inspect) 사용 여부: 디버그 빌드에서만 true 로 바꾼다
    private static final boolean WEBVIEW_DEBUG = false;

    public static void SetSharedPreferences(Context context, String key, String value) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        pref.edit().putString(key, value).apply();
    }

    public static String GetSharedPreferences(Context context, String key) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return pref.getString(key, "");
    }

    // 최초 실행일 때만 true, 실행 표시를 남긴다
    public static boolean CheckAppFirstExecute(Context context) {
        if ("".equals(GetSharedPreferences(context, KEY_EXECUTED))) {
            SetSharedPreferences(context, KEY_EXECUTED, "Y");
            return true;
        }
        return false;
    }

    // 빌드 옵션 (GestureUI, FabMenu, BottomMenu, ChangeBanner, LocationGps): 같은 이름의 문자열 리소스
    public static String getMyData(Context context, String key) {
        int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
        if (id == 0) {
            return "";
        }
        return context.getString(id);
    }

    public static String getSiteUrl(Context context) {
        return context.getString(R.string.site_url);
    }

    // API 응답의 Set-Cookie 를 웹뷰 쿠키로 넣어 웹 페이지와 세션을 공유한다
    public static void setCookieDataFromApi(Context context, List<String> setCookies) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        String siteUrl = getSiteUrl(context);
        for (String cookie : setCookies) {
            cookieManager.setCookie(siteUrl, cookie);
        }
    }

    // 쿠키를 저장소에 기록한다
    public static void saveCookie(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().flush();
        } else {
            CookieSyncManager.createInstance(context).sync();
        }
    }

    // 경로나 주소의 마지막 세그먼트 (파일명)
    public static String GetFilename(String path) {
        return Uri.parse(path).getLastPathSegment();
    }

    // 폴더 안의 파일을 지운다
    public static void DeleteFileInFolder(String folder) {
        File[] files = new File(folder).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile()) {
                file.delete();
            }
        }
    }

    // 스플래시/배너 이미지를 받을 외부 저장소 폴더를 만든다
    public static void CheckFolder(Context context) {
        String root = Environment.getExternalStorageDirectory().toString() + "/Appmake/File";
        new File(root + "/Splash").mkdirs();
        new File(root + "/Banner").mkdirs();
    }

    // 요청 크기에 가깝게 축소(inSampleSize)해서 파일을 읽는다
    public static Bitmap decodeSampledBitmapFile(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        int inSampleSize = 1;
        while ((options.outWidth / (inSampleSize * 2)) >= reqWidth
                && (options.outHeight / (inSampleSize * 2)) >= reqHeight) {
            inSampleSize *= 2;
        }

        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    public static String GetDateTime(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    // 이 기기 안드로이드 버전의 코드명 (예: TIRAMISU)
    public static String getCodename() {
        for (Field field : Build.VERSION_CODES.class.getFields()) {
            try {
                if (Modifier.isStatic(field.getModifiers()) && field.getInt(null) == Build.VERSION.SDK_INT) {
                    return field.getName();
                }
            } catch (IllegalAccessException e) {
                // public 필드만 읽으므로 일어나지 않음
            }
        }
        return Build.VERSION.CODENAME;
    }

    public static int GetPx(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    // 상태바 색상 (#rrggbb), 롤리팝 이상
    public static void setStatusBarColor(Activity activity, String color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor(color));
        }
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    // Log 는 null 메시지에서 예외를 내므로 문자열로 바꿔서 남긴다 (t.getMessage() 는 null 일 수 있음)
    public static void PrintLogInfo(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static boolean isWebviewDebug() {
        return WEBVIEW_DEBUG;
    }
}
