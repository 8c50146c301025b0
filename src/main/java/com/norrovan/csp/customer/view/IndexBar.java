/*
 * Draws 27 labels in equal slices of its height and maps a touch's y position to the slice under
 * it. touched holds the highlighted slice, or -1 when there is none. The listener fires only when
 * that slice changes during a gesture. Lifting or cancelling clears the highlight and the darker
 * background.
 */
package com.norrovan.csp.customer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical "#", A-Z side index. Touching or sliding over it reports the letter under the finger
 * once each time it changes.
 */
public class IndexBar extends View {

	public interface OnItemTouchListener {
		void onItemTouched(String str);
	}

	private static final String[] LETTERS = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnItemTouchListener listener;
	/**
	 * -1 means no slice is highlighted, so the first touch of a gesture always reports.
	 */
	private int touched = -1;

	public IndexBar(Context context) {
		super(context);
	}

	public IndexBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public IndexBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnItemTouchListener(OnItemTouchListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float itemHeight = (float) getHeight() / LETTERS.length;
		// Text is 80% of the smaller of slice height and width, so labels fit a narrow bar.
		paint.setTextSize(Math.min(itemHeight * 0.8f, getWidth() * 0.8f));
		paint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == touched ? Color.BLACK : Color.GRAY);
			// Baseline that centers the text in slice i: ascent is negative, so (h - ascent -
			// descent) / 2 puts the glyph's middle at the slice's middle.
			float y = itemHeight * i + (itemHeight - paint.ascent() - paint.descent()) / 2;
			canvas.drawText(LETTERS[i], getWidth() / 2f, y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Slice under the finger: y 150 in a 540 px bar gives 150 / 540 * 27 = 7.5, so index 7,
		// "G". The clamp keeps drags above or below the bar on the first or last label.
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		index = Math.max(0, Math.min(index, LETTERS.length - 1));
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				setBackgroundColor(0x40000000);
				// Moves within the same slice do not repeat the callback.
				if (index != touched) {
					touched = index;
					if (listener != null) {
						listener.onItemTouched(LETTERS[index]);
					}
					invalidate();
				}
				break;
			default:
				setBackgroundColor(Color.TRANSPARENT);
				touched = -1;
				invalidate();
				break;
		}
		return true;
	}
}
