package com.lorledor.bizpopcorn.Util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lorledor.bizpopcorn.R;

import java.util.concurrent.Executor;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds Retrofit services (Gson over OkHttp) for the API address; callbacks run on the main thread.
 */
public class ApiClientFactory {
    // 연결 풀과 스레드를 모든 서비스가 함께 쓴다
    private static final OkHttpClient httpClient = new OkHttpClient();

    private final Retrofit retrofit;

    public ApiClientFactory(Context context) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // Retrofit 은 Dalvik 이 아니면 (Robolectric) 콜백을 OkHttp 스레드에서 부르므로 직접 메인 스레드로 보낸다
        Executor mainThread = new Executor() {
            @Override
            public void execute(Runnable command) {
                mainHandler.post(command);
            }
        };

        retrofit = new Retrofit.Builder()
                .baseUrl(context.getString(R.string.api_url))
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(mainThread)
                .build();
    }

    public <T> T createService(Class<T> service) {
        return retrofit.create(service);
    }
}
