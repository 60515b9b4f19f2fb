/*
 * Turns incoming data messages into status-bar notifications and, depending on their fields, into
 * an alert screen and a receipt sent to the server. onMessageReceived drops a message when system
 * notifications are off or the stored PushYn is N; otherwise it hands the data map to
 * showNotification. That method takes a fresh id from NotificationIdGenerator and posts a
 * notification that opens MainWeb on the message's page, with a downloaded picture when one is
 * given. It reuses the same id for the MessageAlert it starts, so the alert can cancel the
 * notification. Every shown message is also broadcast inside the app.
 */
package com.lorledor.bizpopcorn.message;

import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.lorledor.bizpopcorn.R;
import com.lorledor.bizpopcorn.Util.ServiceAPI;
import com.lorledor.bizpopcorn.Util.ApiClientFactory;
import com.lorledor.bizpopcorn.Util.AppUtils;
import com.lorledor.bizpopcorn.Util.DeviceInfo;
import com.lorledor.bizpopcorn.browser.MainWeb;
import com.lorledor.bizpopcorn.data.ReceiveData;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyFirebaseMessagingService extends FirebaseMessagingService {


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Checked first so that nothing is posted, broadcast or reported when notifications are
        // turned off in system settings.
        boolean bNotificationEnable = NotificationManagerCompat.from(this).areNotificationsEnabled();
        if (bNotificationEnable == false)
            return;

        if ("N".equals(AppUtils.GetSharedPreferences(this, "PushYn")))  // 사용자가 앱 내에서 푸시 수신 거부 한 경우.
            return;

        // The notification part is only logged; everything that is shown comes from the data map.
        if (remoteMessage.getNotification() != null) {
            AppUtils.PrintLogInfo("Notification Message Body: " + remoteMessage.getNotification().getBody());
        }

        if (remoteMessage.getData() != null) {
            showNotification(remoteMessage.getData());
            AppUtils.PrintLogInfo("Data Message Body: "+ remoteMessage.getData().get("contentTitle") + " / " + remoteMessage.getData().get("message") + " / " + remoteMessage.getData().get("tickerText"));
        }


    }


    private void showNotification(Map<String, String> remoteMessage) {
        // The id is unique within the process, so each push gets its own entry and its own
        // PendingIntent. With a shared request code, the system could hand back an existing
        // PendingIntent that carries another message's extras.
        int id = NotificationIdGenerator.getID();
        Intent intent;

        // 사용자가 탭하면 실행할 컴포넌트
        intent = new Intent(this, MainWeb.class);
        // A null or empty msgPath makes the tap open the site address instead.
        String targetUrl = remoteMessage.get("msgPath");

        if(targetUrl == null || "".equals(targetUrl)) {
            targetUrl = AppUtils.getSiteUrl(this);
        }

        intent.putExtra("target_url", targetUrl);
        intent.putExtra("from", "message");
        intent.putExtra("seq_no", remoteMessage.get("seqNo"));

        // These are the same start flags as MessageAlert's go button, so a tap reuses an existing
        // MainWeb on top. The PendingIntent below is one-shot and can be sent only once.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // 사용자가 푸시를 탭하면 실행할 액티비티
        PendingIntent contentIntent = PendingIntent.getActivity(this, id, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager
                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder mBuilder = null;
        NotificationCompat.BigTextStyle bigTextStyle = null;
        Bitmap bigPicture = null;
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {	// oreo에서 부터 channel 개념 생김.
            // The channel and the group both use the app name as their id. Creating them again on
            // each push with the same id does not add duplicates.
            NotificationChannelGroup group = new NotificationChannelGroup(getString(R.string.app_name), "   ");
            notificationManager.createNotificationChannelGroup(group);

            int importance = NotificationManager.IMPORTANCE_HIGH; //Set the importance level
            NotificationChannel notificationChannel = new NotificationChannel(getString(R.string.app_name), "   ", importance);
            notificationChannel.setLightColor(Color.parseColor("#281c5c"));
            notificationManager.createNotificationChannel(notificationChannel);

            mBuilder = new NotificationCompat.Builder(this, notificationChannel.getId());

        } else {
            // Before Android O the builder takes no channel.
            mBuilder = new NotificationCompat.Builder(this);
        }

        mBuilder.setSmallIcon(getNotificationIcon());
        mBuilder.setColor(Color.parseColor("#281c5c"));
        mBuilder.setColorized(true);
        mBuilder.setContentTitle(remoteMessage.get("contentTitle"));

        // The collapsed text allows at most 72 characters. A 100-character message shows the
        // message_push_help string there, while the full text still appears in the expanded style
        // below. The message key must be present, since its length is read directly.
        if (remoteMessage.get("message").length() > 72) {
            mBuilder.setContentText(getString(R.string.message_push_help));
        } else {
            mBuilder.setContentText(remoteMessage.get("message"));
        }

        mBuilder.setAutoCancel(true);
        mBuilder.setSound(defaultSoundUri);
        mBuilder.setContentIntent(contentIntent);
        mBuilder.setGroup(getString(R.string.app_name));
        // Every notification is marked as the summary of the same app-named group.
        mBuilder.setGroupSummary(true);

        if (remoteMessage.get("imageUrl") == null || "".equals(remoteMessage.get("imageUrl"))) {
            bigTextStyle = new NotificationCompat.BigTextStyle(mBuilder);
            bigTextStyle.bigText(remoteMessage.get("message"))
                    .setBigContentTitle(remoteMessage.get("contentTitle"));

            notificationManager.notify(id, bigTextStyle.build());
        } else {
            // The image is downloaded synchronously on the calling thread. If the URL, download or
            // decode fails, the exception is printed and the message is posted in the big text
            // style instead.
            try {
                // A value containing http anywhere is used as is; any other value gets the site
                // address prefixed, as in MessageAlert.
                String url = remoteMessage.get("imageUrl");

                if (remoteMessage.get("imageUrl").indexOf("http") >= 0) {
                    url = remoteMessage.get("imageUrl");
                } else {
                    url = AppUtils.getSiteUrl(this) + remoteMessage.get("imageUrl");
                }

                URL imageUrl = new URL(url);

                InputStream imageStream = imageUrl.openConnection().getInputStream();
                bigPicture = BitmapFactory.decodeStream(imageStream);
                imageStream.close();

                NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle(mBuilder);
                bigPictureStyle.bigPicture(bigPicture)
                        .setBigContentTitle(remoteMessage.get("contentTitle"))
                        .setSummaryText(remoteMessage.get("message"));

                notificationManager.notify(id, bigPictureStyle.build());
            } catch (Exception e) {
                e.printStackTrace();
                notificationManager.notify(id, new NotificationCompat.BigTextStyle(mBuilder).bigText(remoteMessage.get("message"))
                        .setBigContentTitle(remoteMessage.get("contentTitle")).build());
            }
        }
        // The bitmap is recycled only after notify has been called with the built notification,
        // and only when one was decoded.
        if (bigPicture != null)
            bigPicture.recycle();

        // pushType이 1인 경우 Alert 창을 띄운다.
        if ("1".equals(remoteMessage.get("pushType"))) {
            // The extras use the keys MessageAlert reads. NotiId carries this notification's id as
            // a string, so the alert can cancel the notification and parse the id with
            // Integer.valueOf.
            Intent alertIntent = new Intent(this, MessageAlert.class);
            alertIntent.putExtra("Title",remoteMessage.get("contentTitle"));
            alertIntent.putExtra("Message",remoteMessage.get("message"));
            alertIntent.putExtra("SeqNo",remoteMessage.get("seqNo"));
            alertIntent.putExtra("ImageUrl",remoteMessage.get("imageUrl"));
            alertIntent.putExtra("MsgPath",remoteMessage.get("msgPath"));
            alertIntent.putExtra("PushType",remoteMessage.get("pushType"));
            alertIntent.putExtra("CustomNo",remoteMessage.get("customNo"));
            alertIntent.putExtra("NotiId", String.valueOf(id));

            alertIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            startActivity(alertIntent);
        }

        // The in-app broadcast goes out for every shown message. The server receipt below is sent
        // only when messageType is 1, whatever the pushType.
        sendReceiveInfoToWeb(remoteMessage);

        if ("1".equals(remoteMessage.get("messageType")) ){
            sendReceiveInfo(remoteMessage.get("seqNo"));
        }
    }

    private int getNotificationIcon() {
        // Lollipop and later get ic_noti; earlier versions get the launcher icon.
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.mipmap.ic_noti : R.mipmap.ic_launcher;
    }

    /**
     * Sends the same receipt request as MessageAlert.sendReceiveInfo, but Set-Cookie headers in
     * the reply are not saved here.
     */
    public void sendReceiveInfo(String msgSrno) {
        ApiClientFactory apiClientFactory = new ApiClientFactory(this);
        ServiceAPI apiInterface = apiClientFactory.createService(ServiceAPI.class);

        DeviceInfo deviceInfo = new DeviceInfo(this);

        RequestBody reqUuid = RequestBody.create(MediaType.parse("multipart/form-data"), deviceInfo.getDeviceUuid().toString());
        RequestBody reqSrno = RequestBody.create(MediaType.parse("multipart/form-data"), msgSrno);

        Call<ReceiveData> call = apiInterface.receivePushMessage(reqUuid, reqSrno);

        call.enqueue(new Callback<ReceiveData>() {
            @Override
            public void onResponse(Call<ReceiveData> call, Response<ReceiveData> response) {
                ReceiveData resultCur = response.body();
                if (resultCur != null) {
                    if ("Y".equals(resultCur.getResult()) ) {

                    } else {

                    }
                }
            }

            @Override
            public void onFailure(Call<ReceiveData> call, Throwable t) {
                // Log error here since request failed
                AppUtils.PrintLogInfo("sendReceiveInfo error:" + t.getMessage());
            }
        });
    }

    public void sendReceiveInfoToWeb(Map<String, String> remoteMessage) {
        // The action string and setPackage keep this broadcast within the app. Receivers get the
        // same extra keys that the MessageAlert intent uses.
        Intent webIntent = new Intent("com.lorledor.bizpopcorn.send_web");
        webIntent.putExtra("Title",remoteMessage.get("contentTitle"));
        webIntent.putExtra("Message",remoteMessage.get("message"));
        webIntent.putExtra("SeqNo",remoteMessage.get("seqNo"));
        webIntent.putExtra("ImageUrl",remoteMessage.get("imageUrl"));
        webIntent.putExtra("MsgPath",remoteMessage.get("msgPath"));
        webIntent.putExtra("PushType",remoteMessage.get("pushType"));
        webIntent.putExtra("CustomNo",remoteMessage.get("customNo"));
        webIntent.setPackage(getPackageName());

        sendBroadcast(webIntent);
    }
}
