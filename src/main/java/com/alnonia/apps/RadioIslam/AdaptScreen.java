/*
 * Sizes and places views in a RelativeLayout from coordinates on a 320-unit-wide design. The
 * constructor fixes one scale from the screen width. Each add method sets a background where it
 * takes one, then passes the view to add, which scales width, height and both margins by that same
 * factor, so heights also follow the screen width.
 */
package com.alnonia.apps.RadioIslam;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Places views given on a 320 pixel wide design, scaled to the width of the screen.
 */
public class AdaptScreen {
	static final int DESIGN_WIDTH = 320;
	private final float scale;

	public AdaptScreen(Context context) {
		// Float division: on a screen 720 pixels wide the scale is 720 / 320 = 2.25, so a design
		// width of 100 becomes 225 pixels.
		scale = (float) context.getResources().getDisplayMetrics().widthPixels / DESIGN_WIDTH;
	}

	public void addButton(Button button, int backgroundResId, int w, int h, int x, int y, RelativeLayout layout) {
		button.setBackgroundResource(backgroundResId);
		add(button, w, h, x, y, layout);
	}

	public void addTextView(TextView textView, int backgroundColor, int w, int h, int x, int y, RelativeLayout layout) {
		textView.setBackgroundColor(backgroundColor);
		add(textView, w, h, x, y, layout);
	}

	public void addLinearLayout(LinearLayout linearLayout, int backgroundColor, int w, int h, int x, int y, RelativeLayout layout) {
		linearLayout.setBackgroundColor(backgroundColor);
		add(linearLayout, w, h, x, y, layout);
	}

	public void addProgressBar(ProgressBar progressBar, int w, int h, int x, int y, RelativeLayout layout) {
		add(progressBar, w, h, x, y, layout);
	}

	public void addSeekBar(SeekBar seekBar, int w, int h, int x, int y, RelativeLayout layout) {
		add(seekBar, w, h, x, y, layout);
	}

	/**
	 * Position comes only from the left and top margins, so the layout must carry no alignment
	 * rules for the view. Each value is rounded on its own, so at scale 2.25 both x=1 and w=1
	 * round to 2.
	 */
	private void add(View view, int w, int h, int x, int y, RelativeLayout layout) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				Math.round(w * scale), Math.round(h * scale));
		params.leftMargin = Math.round(x * scale);
		params.topMargin = Math.round(y * scale);
		layout.addView(view, params);
	}
}
