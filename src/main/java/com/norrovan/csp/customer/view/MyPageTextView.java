/*
 * Text view that can paint a solid bar along its bottom edge, under its text. The bar's color
 * comes from the theme or setLineColor, its side inset from setDrawGap, and its visibility from
 * showBottom; all three take effect on the next draw.
 */
package com.norrovan.csp.customer.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.norrovan.csp.themes.ThemeManager;

@SuppressLint("NewApi")
public class MyPageTextView extends TextView {
	
	/**
	 * Built once, on the first bar draw, from the color held at that moment, so set the color
	 * before the bar is first drawn.
	 */
	private Paint paint;

	private int gap;

	private boolean isShowBottom = false;

	private int color;

	public MyPageTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public MyPageTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}
	
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
	}

	public MyPageTextView(Context context) {
		super(context);
		color = ThemeManager.getInstance().getColor("public_tab_highlight_boxcolor");

		if(isInEditMode())
			return;
	}
	
	public void setDrawGap(int value){
		this.gap = value;
	}

	public void setLineColor(int value) {
		this.color = value;
	}

	public void showBottom(Boolean flag) {
		this.isShowBottom = flag;
	}

	protected void onDraw(Canvas canvas) {

		if (isShowBottom) {
			// The bar is 8 px tall and inset by gap on both sides: width 200 and gap 20 fill x 20
			// to 180. It is painted before super.onDraw, so the text sits on top.
			canvas.drawRect(gap, getHeight() - 8,
					getWidth() - gap, getHeight(), getDrawPaint());
		}

		super.onDraw(canvas);
	}
	
	private Paint getDrawPaint(){
		if(paint == null){
			paint = new Paint();
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(color);
		}
		return paint;
	}
}
