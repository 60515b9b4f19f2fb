package com.lorledor.bizpopcorn.Util;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lorledor.bizpopcorn.R;

import java.io.File;

/**
 * Shows the app's MaterialDialog alerts: plain, with callbacks, and the exit dialog with the banner image.
 */
public class DialogHelper {
    private final Context context;

    public DialogHelper(Context context) {
        this.context = context;
    }

    public void alertMessage(String message) {
        new MaterialDialog.Builder(context)
                .content(message)
                .positiveText(R.string.notice_positive)
                .show();
    }

    // 확인에서 콜백이 반드시 실행되도록 뒤로 가기나 바깥 터치로 닫히지 않는다
    public void alertMessage(String message, MaterialDialog.SingleButtonCallback onPositive) {
        new MaterialDialog.Builder(context)
                .content(message)
                .positiveText(R.string.notice_positive)
                .onPositive(onPositive)
                .cancelable(false)
                .show();
    }

    public void alertMessage(int title, String message) {
        new MaterialDialog.Builder(context)
                .title(title)
                .content(message)
                .positiveText(R.string.notice_positive)
                .show();
    }

    public void alertMessage(int title, String message, int positiveText, int negativeText,
                             MaterialDialog.SingleButtonCallback onPositive, MaterialDialog.SingleButtonCallback onNegative) {
        twoButtons(title, message, positiveText, negativeText, onPositive, onNegative)
                .cancelable(false)
                .show();
    }

    // 뒤로 가기나 바깥 터치로 취소할 수 있는 두 버튼 알림
    public void alertMessage_cancelable(int title, String message, int positiveText, int negativeText,
                                        MaterialDialog.SingleButtonCallback onPositive, MaterialDialog.SingleButtonCallback onNegative) {
        twoButtons(title, message, positiveText, negativeText, onPositive, onNegative)
                .cancelable(true)
                .show();
    }

    // layout(image_dialog)의 tvMessage 에 메시지, ivImage 에 받아둔 배너(pref "Banner")를 보이고
    // 배너를 누르면 pref "Banner_link" 를 연다. 확인은 onPositive 를 실행하고 닫힌다
    public void alertMessageWithImage(int title, String message, final View.OnClickListener onPositive, int layout) {
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title(title)
                .customView(layout, false)
                .positiveText(R.string.notice_positive)
                .negativeText(R.string.notice_negative)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        onPositive.onClick(dialog.getActionButton(DialogAction.POSITIVE));
                    }
                })
                .build();

        View view = dialog.getCustomView();
        TextView tvMessage = view.findViewById(R.id.tvMessage);
        tvMessage.setText(message);

        // 배너가 없으면 레이아웃의 기본 이미지가 그대로 보인다
        File banner = new File(AppUtils.GetSharedPreferences(context, "Banner"));
        if (banner.isFile()) {
            ImageView ivImage = view.findViewById(R.id.ivImage);
            ivImage.setImageBitmap(BitmapFactory.decodeFile(banner.getPath()));
            ivImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String link = AppUtils.GetSharedPreferences(context, "Banner_link");
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                }
            });
        }

        dialog.show();
    }

    private MaterialDialog.Builder twoButtons(int title, String message, int positiveText, int negativeText,
                                              MaterialDialog.SingleButtonCallback onPositive, MaterialDialog.SingleButtonCallback onNegative) {
        return new MaterialDialog.Builder(context)
                .title(title)
                .content(message)
                .positiveText(positiveText)
                .negativeText(negativeText)
                .onPositive(onPositive)
                .onNegative(onNegative);
    }
}
