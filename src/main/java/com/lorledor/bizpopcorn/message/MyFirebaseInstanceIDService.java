/*
 * Receives refreshed messaging tokens. When a token differs from the stored my_token, it saves the
 * token as new_token and announces it inside the app.
 */
package com.lorledor.bizpopcorn.message;

import android.content.Intent;

import com.lorledor.bizpopcorn.Util.AppUtils;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        AppUtils.PrintLogInfo("Refreshed token");

        storeNewToken(refreshedToken);
    }

    private void storeNewToken(String newToken) {
        String myToken = AppUtils.GetSharedPreferences(this, "my_token");

        // 토큰이 변경되었다면,
        if ("".equals(myToken) || !newToken.equals(myToken)) {
            AppUtils.SetSharedPreferences(this, "new_token", newToken);

            Intent intent = new Intent("com.lorledor.bizpopcorn.token_refresh");
            intent.putExtra("token", newToken);
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
        }
    }
}
