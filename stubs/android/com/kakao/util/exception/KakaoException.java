package com.kakao.util.exception;

/**
 * Stand-in for the Kakao SDK's error (no Kakao sign-in here).
 */
public class KakaoException extends RuntimeException {
    public KakaoException(String message) {
        super(message);
    }
}
