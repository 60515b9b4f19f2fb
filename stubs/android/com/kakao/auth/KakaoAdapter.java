package com.kakao.auth;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the Kakao SDK's adapter (no Kakao sign-in here): what the app hands the SDK.
 */
public abstract class KakaoAdapter {

    public abstract Context getApplicationContext();

    public abstract Activity getTopActivity();
}
