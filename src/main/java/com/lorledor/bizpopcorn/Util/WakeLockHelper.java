package com.lorledor.bizpopcorn.Util;

import android.content.Context;
import android.os.PowerManager;

/**
 * Holds one wake lock that turns the screen on (push pop-up) until it is released.
 */
public class WakeLockHelper {
    private static PowerManager.WakeLock wakeLock;

    // 화면을 켠다. 이전 잠금은 풀고 새로 잡아야 다시 켜진다
    public static void WakeUp(Context context) {
        releaseWakeLock();
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "bizpopcorn:WakeLockHelper");
        wakeLock.acquire();
    }

    public static void releaseWakeLock() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        wakeLock = null;
    }
}
