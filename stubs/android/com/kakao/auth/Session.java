package com.kakao.auth;

import android.app.Activity;
import android.content.Intent;

import com.kakao.util.exception.KakaoException;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Kakao SDK's session: there is no Kakao sign-in here, so open() reports a failure
 * to the callbacks. Only a test's own setRefreshToken call gives a token, and then open() reports
 * the session opened.
 */
public class Session {
    private static final Session currentSession = new Session();
    private final List<ISessionCallback> callbacks = new ArrayList<>();
    private String refreshToken;

    public static Session getCurrentSession() {
        return currentSession;
    }

    public void addCallback(ISessionCallback callback) {
        callbacks.add(callback);
    }

    public void removeCallback(ISessionCallback callback) {
        callbacks.remove(callback);
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String token) {
        refreshToken = token;
    }

    public void open(AuthType authType, Activity activity) {
        for (ISessionCallback callback : new ArrayList<>(callbacks)) {
            if (refreshToken != null) {
                callback.onSessionOpened();
            } else {
                callback.onSessionOpenFailed(new KakaoException("Kakao sign-in is not available"));
            }
        }
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
