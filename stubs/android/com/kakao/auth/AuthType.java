package com.kakao.auth;

/**
 * Stand-in for the Kakao SDK's sign-in types (no Kakao sign-in here).
 */
public enum AuthType {
    KAKAO_TALK
}
