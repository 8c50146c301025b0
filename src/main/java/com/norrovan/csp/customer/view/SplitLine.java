/*
 * Draws a plain divider by filling the view's background with the line_bg colour, applied by every
 * constructor except in the layout editor preview; drawing itself is left to View.
 */
package com.norrovan.csp.customer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.norrovan.csp.customer.R;

public class SplitLine extends View {

	/**
	 * Kept only so init can read the colour resource.
	 */
	private Context context;
	
	public SplitLine(Context context) {
		super(context);
		this.context = context;
		init();
	}
	
	public SplitLine(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public SplitLine(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		init();
	}
	
	
	private void init(){
		if(!isInEditMode()){
			this.setBackgroundColor(context.getResources().getColor(R.color.line_bg));
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
}
