package com.kakao.auth;

/**
 * Stand-in for the Kakao SDK's entry point (no Kakao sign-in here): keeps the adapter it is given.
 */
public class KakaoSDK {
    private static KakaoAdapter adapter;

    public static void init(KakaoAdapter kakaoAdapter) {
        adapter = kakaoAdapter;
    }

    public static KakaoAdapter getAdapter() {
        return adapter;
    }
}
