/*
 * Keeps process-wide static state: the application instance, set when the application is created,
 * and an activity reference that only changes through setCurrentActivity. onCreate registers a
 * Glide view-tag id and initializes the Kakao SDK once. attachBaseContext installs MultiDex before
 * onCreate runs.
 */
package com.lorledor.bizpopcorn;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.lorledor.bizpopcorn.Util.KakaoSdkAdapter;
import com.bumptech.glide.request.target.ViewTarget;
import com.kakao.auth.KakaoSDK;

public class MyApplication extends Application {
    /**
     * Null until onCreate runs, so getGlobalApplicationContext returns null before then.
     */
    private static volatile MyApplication instance = null;
    private static volatile Activity currentActivity = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // Glide then keeps its request under this id instead of the view's plain tag. It must run
        // before any Glide load.
        ViewTarget.setTagId(R.id.glide_request);

        instance = this;

        /*
        #. We need to initialize Kakao Talk SDK with which client's application will use
         */
        if (KakaoSDK.getAdapter() == null) {
            KakaoSDK.init(new KakaoSdkAdapter());
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs here so classes in secondary dex files can load during onCreate.
        MultiDex.install(this);
    }

    public static MyApplication getGlobalApplicationContext() {
        return instance;
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    public static void setCurrentActivity(Activity activity) {
        MyApplication.currentActivity = activity;
    }
}
