package com.lorledor.bizpopcorn.tool;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Full-screen view of the image address in extra "source" (opened from the web page); Back closes it.
 */
public class ImageDisplay extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ImageView imageView = new ImageView(this);
        imageView.setBackgroundColor(Color.BLACK);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        setContentView(imageView);

        Glide.with(this)
                .load(getIntent().getStringExtra("source"))
                .into(imageView);
    }
}
