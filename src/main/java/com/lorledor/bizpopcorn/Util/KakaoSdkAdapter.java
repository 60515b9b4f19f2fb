package com.lorledor.bizpopcorn.Util;

import android.app.Activity;
import android.content.Context;

import com.kakao.auth.KakaoAdapter;
import com.lorledor.bizpopcorn.MyApplication;

/**
 * What MyApplication hands KakaoSDK.init: the application and the activity now on top.
 */
public class KakaoSdkAdapter extends KakaoAdapter {

    @Override
    public Context getApplicationContext() {
        return MyApplication.getGlobalApplicationContext();
    }

    @Override
    public Activity getTopActivity() {
        return MyApplication.getCurrentActivity();
    }
}
