package com.lorledor.bizpopcorn.Util;

import android.content.Context;

import java.util.UUID;

/**
 * The installation's device id: a random UUID made on first use and kept in the app's preferences.
 */
public class DeviceInfo {
    private static final String KEY_DEVICE_UUID = "device_uuid";

    private final Context context;

    public DeviceInfo(Context context) {
        this.context = context;
    }

    // 푸시 서비스 스레드와 화면 스레드가 동시에 처음 부르더라도 UUID 는 하나만 만들어진다
    public UUID getDeviceUuid() {
        synchronized (DeviceInfo.class) {
            String uuid = AppUtils.GetSharedPreferences(context, KEY_DEVICE_UUID);
            if ("".equals(uuid)) {
                uuid = UUID.randomUUID().toString();
                AppUtils.SetSharedPreferences(context, KEY_DEVICE_UUID, uuid);
            }
            return UUID.fromString(uuid);
        }
    }
}
