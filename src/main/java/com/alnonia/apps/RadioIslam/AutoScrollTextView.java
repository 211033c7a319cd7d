/*
 * Draws its own single line of text moving left one pixel per frame when the text is wider than
 * the screen. init must run after the text is set, because it measures that text, and startScroll
 * switches onDraw into its frame loop.
 */
package com.alnonia.apps.RadioIslam;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * A TextView whose text, when wider than the screen, scrolls sideways from right to left.
 */
public class AutoScrollTextView extends TextView {
	private float textLength = 0f;
	private float viewWidth = 0f;
	private float step = 0f;
	private boolean isStarting = false;

	public AutoScrollTextView(Context context) {
		super(context);
	}

	public AutoScrollTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AutoScrollTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	// Measures the current text against the width of the screen.
	public void init(WindowManager windowManager) {
		textLength = getPaint().measureText(getText().toString());
		viewWidth = windowManager.getDefaultDisplay().getWidth();
		step = 0f;
	}

	public void startScroll() {
		isStarting = true;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Text that fits, or a scroll not yet started, is drawn by TextView itself and schedules
		// no further frames.
		if (!isStarting || textLength <= viewWidth) {
			super.onDraw(canvas);
			return;
		}
		getPaint().setColor(getCurrentTextColor());
		canvas.drawText(getText().toString(), viewWidth - step, getBaseline(), getPaint());
		// x runs from viewWidth down to -textLength and then wraps. With a 480-pixel screen and
		// 800-pixel text that is 1280 frames, which takes at least 38 s at the 30 ms delay.
		step = (step + 1f) % (viewWidth + textLength);
		postInvalidateDelayed(30);
	}
}
