/*
 * A WebView that can pass touch input to a GestureDetector, switched on by the stored GestureUI
 * setting. While that setting is Y, setGestureDetector must have been called before any touch
 * arrives.
 */
package com.lorledor.bizpopcorn.browser;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.lorledor.bizpopcorn.Util.AppUtils;

public class MyWebView extends WebView {
	private GestureDetector gestureDetector;
	private Context ctx;
	public MyWebView(Context context) {
		super(context);
		ctx = context;
	}
	public MyWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ctx = context;
	}

	public MyWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		ctx = context;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
	}

	/**
	 * Override the touch screen motion event.
	 *
	 * @param event The motion event.
	 * @return True if the event was handled, false otherwise.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The setting is read on every event, so a change takes effect at once. With Y, the
		// detector sees the event first. If it consumes the event, the WebView's own handling is
		// skipped for that event; otherwise the event falls through to super.
		if ("Y".equals(AppUtils.getMyData(ctx, "GestureUI"))) {
			return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
		} else {
			return super.onTouchEvent(event);
		}
	}

	public void setGestureDetector(GestureDetector gestureDetector) {
		this.gestureDetector = gestureDetector;
	}
}
