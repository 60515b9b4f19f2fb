/*
 * Shows one notice whose text and image address arrive as Intent extras: the title goes in the
 * collapsing toolbar, the image is drawn as the backdrop and the contents fill the body. The
 * floating button opens a confirmation dialog. Confirming returns RESULT_OK with the notice's
 * "msg_path" extra to the caller and closes the screen. The back key returns RESULT_CANCELED, and
 * the up arrow just finishes.
 */
package com.lorledor.bizpopcorn.notice;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lorledor.bizpopcorn.R;
import com.lorledor.bizpopcorn.Util.DialogHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class NoticeDetailActivity extends AppCompatActivity {
    private final int requestCode = 100;
    private DialogHelper dialogHelper;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notice_detail);
        // Built once per activity instance and used by the floating button's click handler.
        dialogHelper = new DialogHelper(this);

        Intent i = getIntent();
        String title = i.getStringExtra("title"); //제목
        String new_date = i.getStringExtra("new_date");
        String msg_image = i.getStringExtra("msg_image");
        String contents = i.getStringExtra("contents");
        // Final because the dialog's positive callback captures it and sends it back to the
        // caller.
        final String msg_path = i.getStringExtra("msg_path");

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        // The action bar here is the toolbar installed just above, so the up arrow shows on it and
        // its press arrives in onOptionsItemSelected as android.R.id.home.
        actionBar.setDisplayHomeAsUpEnabled(true);

        CollapsingToolbarLayout collapsingToolbarLayout = findViewById(R.id.collapsing_toolbar);
        collapsingToolbarLayout.setTitle(title);
        // The list screen passes null here when a notice has no image.
        loadBackdrop(msg_image);
        TextView tvContents = findViewById(R.id.tvContents);
        tvContents.setText(contents);

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MaterialDialog.SingleButtonCallback positiveListener = new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {

                        Intent replyIntent = new Intent();
                        replyIntent.putExtra("msg_path", msg_path);
                        // The caller reads "msg_path" only when the result is RESULT_OK.
                        setResult(RESULT_OK, replyIntent);

                        finish();
                    }
                };

                // Declining does nothing further, so the screen stays open.
                MaterialDialog.SingleButtonCallback negativeListener = new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                    }
                };

                String msg = getString(R.string.goto_link);

                dialogHelper.alertMessage(R.string.notice_title,
                        msg,
                        R.string.notice_positive,
                        R.string.notice_negative,
                        positiveListener,
                        negativeListener);



            }
        });
    }

    private void loadBackdrop(String imageUrl) {
        final ImageView imageView = findViewById(R.id.backdrop);

        // centerCrop scales the image to fill the backdrop, cutting off the overflowing edges.
        Glide.with(this)
                .load(imageUrl)
                .apply(RequestOptions.centerCropTransform())
                .into(imageView);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The up arrow closes the screen without setting a result.
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The list screen acts only on RESULT_OK, so this canceled result makes it do nothing.
        super.onBackPressed();
        Intent replyIntent = new Intent();
        setResult(RESULT_CANCELED, replyIntent);

        finish();
    }

}
