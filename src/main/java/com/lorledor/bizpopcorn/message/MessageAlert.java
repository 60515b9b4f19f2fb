/*
 * Shows a full-screen alert for an incoming push message over the lock screen, turns the screen
 * on, and reports receipt to the server. onCreate reads the message fields from the launching
 * intent and picks the page to open. It then builds the views in setControl and sends the receipt
 * in sendReceiveInfo. Closing only finishes the activity. The go button cancels the matching
 * status-bar notification and opens MainWeb on the chosen page. onResume wakes the device and
 * onDestroy releases the wake lock, as a pair.
 */
package com.lorledor.bizpopcorn.message;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorledor.bizpopcorn.R;
import com.lorledor.bizpopcorn.Util.ApiClientFactory;
import com.lorledor.bizpopcorn.Util.ServiceAPI;
import com.lorledor.bizpopcorn.Util.AppUtils;
import com.lorledor.bizpopcorn.Util.DeviceInfo;
import com.lorledor.bizpopcorn.Util.WakeLockHelper;
import com.lorledor.bizpopcorn.browser.MainWeb;
import com.lorledor.bizpopcorn.data.ReceiveData;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;

public class MessageAlert extends AppCompatActivity {
    private String title;
    private String message;
    private String seqNo;
    private String imageUrl;
    private String msgPath;
    private int pushType;
    private int notiId;
    private String targetUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before the content view is set. That is why this call
        // and the window flags come ahead of super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        // An IllegalStateException from fixing the orientation is ignored, so the alert still
        // opens when the platform refuses the request.
        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (IllegalStateException e) {
        }
        super.onCreate(savedInstanceState);

        setContentView(R.layout.message_alert);

        Intent intent = getIntent();

        this.title = intent.getStringExtra("Title");
        this.message = intent.getStringExtra("Message");
        this.seqNo = intent.getStringExtra("SeqNo");
        this.imageUrl = intent.getStringExtra("ImageUrl");
        this.msgPath = intent.getStringExtra("MsgPath");

        // PushType and NotiId must be present as decimal strings, or Integer.valueOf throws. The
        // messaging service passes NotiId as the id it posted the notification under.
        pushType = Integer.valueOf(intent.getStringExtra("PushType"));
        notiId = Integer.valueOf(intent.getStringExtra("NotiId"));

        targetUrl = null;

        // A non-empty MsgPath becomes the page to open. A null or empty one falls back to the site
        // address.
        if (this.msgPath != null && !"".equals(this.msgPath)) {
            targetUrl = this.msgPath;
        } else {
            targetUrl = AppUtils.getSiteUrl(this);
        }

        setControl();

        // 메시지 받음 정보 전송.
        sendReceiveInfo();
    }

    /**
     * Binds the title and text, wires the three buttons and loads the optional image. It relies on
     * the fields set in onCreate, so it must run after them.
     */
    public void setControl() {
        TextView tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText(this.title);
        TextView tvContents = findViewById(R.id.tvContents);
        tvContents.setText(this.message);
        LinearLayout layerImage1 = findViewById(R.id.layerImage1);
        ImageView ivImage = findViewById(R.id.ivImage);

        LinearLayout layerClose = findViewById(R.id.layerClose);
        layerClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Passing 0 for both animations closes the alert without a transition; the ivClose
                // handler below does the same.
                overridePendingTransition(0, 0);
            }
        });

        ImageView ivClose = findViewById(R.id.ivClose);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(0, 0);
            }
        });

        ImageView ivGo = findViewById(R.id.ivGo);
        ivGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NotificationManager barNotifManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // notiId is the id the notification was posted with, so this removes that same
                // entry from the status bar before the page opens.
                barNotifManager.cancel(notiId);

                Intent intent = new Intent(MessageAlert.this, MainWeb.class);
                // These flags let MainWeb start from a non-activity context, clear any activities
                // above an existing instance, and reuse that instance when it is on top instead of
                // stacking a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                intent.putExtra("from", "message");
                if (targetUrl != null)
                    intent.putExtra("target_url", targetUrl);

                startActivity(intent);
                finish();
            }
        });



        // Without an image, the text is capped at four lines and the image area is hidden.
        if (this.imageUrl == null || "".equals(this.imageUrl)) {
            tvContents.setMaxLines(4);
            layerImage1.setVisibility(View.GONE);
        } else {
            layerImage1.setVisibility(View.VISIBLE);
            String url = this.imageUrl;

            // A value containing "http" anywhere is used as-is. Anything else is treated as a path
            // and gets the site address prepended, e.g. "/img/a.png".
            if (url.indexOf("http") >= 0) {
                url = this.imageUrl;
            } else {
                url = AppUtils.getSiteUrl(this) + this.imageUrl;
            }

            // Glide shows the no_media placeholder while loading, first shows a copy at a tenth of
            // full size, then cross-fades to the full image.
            Glide.with(this)
                    .load(url)
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.no_media)
                            .fitCenter())
                    .transition(new DrawableTransitionOptions().crossFade())
                    .thumbnail(0.1f)
                    .into(ivImage);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        WakeLockHelper.WakeUp(MessageAlert.this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases the wake lock that onResume took through WakeLockHelper.WakeUp.
        WakeLockHelper.releaseWakeLock();
    }

    /**
     * Reports to the server, asynchronously, that this device received message seqNo. The device
     * uuid and the sequence number are sent as multipart form parts.
     */
    public void sendReceiveInfo() {
        ApiClientFactory apiClientFactory = new ApiClientFactory(this);
        ServiceAPI apiInterface = apiClientFactory.createService(ServiceAPI.class);

        DeviceInfo deviceInfo = new DeviceInfo(this);

        RequestBody reqUuid = RequestBody.create(MediaType.parse("multipart/form-data"), deviceInfo.getDeviceUuid().toString());
        RequestBody reqSrno = RequestBody.create(MediaType.parse("multipart/form-data"), this.seqNo);

        Call<ReceiveData> call = apiInterface.receivePushMessage(reqUuid, reqSrno);

        call.enqueue(new retrofit2.Callback<ReceiveData>() {
            @Override
            public void onResponse(Call<ReceiveData> call, Response<ReceiveData> response) {
                // Any Set-Cookie values in the reply are saved through AppUtils before the body is
                // read.
                if (response.headers().get("Set-Cookie") != null && !response.headers().get("Set-Cookie").isEmpty() ) {
                    AppUtils.setCookieDataFromApi(MessageAlert.this, response.headers().values("Set-Cookie"));
                }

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
}
