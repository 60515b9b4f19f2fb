package com.zenberix.helper.core;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

/**
 * Entry points: a PermissionChecker before asking, a PermissionResult for the answer.
 */
public class Permissions {

    public static PermissionChecker check(Context context) {
        return new PermissionChecker(context);
    }

    public static PermissionResult result(Activity activity) {
        return new PermissionResult(activity);
    }

    // 런타임 권한은 마시멜로(API 23)부터
    public static boolean isOverMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
