package com.kakao.auth;

import com.kakao.util.exception.KakaoException;

/**
 * Stand-in for the Kakao SDK's session callback (no Kakao sign-in here).
 */
public interface ISessionCallback {
    void onSessionOpened();

    void onSessionOpenFailed(KakaoException exception);
}
