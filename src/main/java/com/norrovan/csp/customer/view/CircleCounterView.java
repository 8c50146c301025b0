/*
 * Draws a circular arc over the image that grows clockwise from the top, as a progress ring.
 * startPlay starts a loop on Utils.executor. Every 50 ms the loop raises current by 0.05 and asks
 * for a redraw. The loop ends when current reaches max, when stopPlay is called, or when a newer
 * startPlay replaces it. onDraw turns current/max into the sweep angle, so max must be set before
 * the ring can show.
 */
package com.norrovan.csp.customer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.norrovan.core.utils.Log;
import com.norrovan.csp.customer.utils.Utils;

/**
 * 这是一个可以逐渐显示的圆形图片控件
 */
public class CircleCounterView extends ImageView {

	Paint paint;
	/**
	 * Serves as both the stroke width and the inset of the arc bounds, so the whole stroke stays
	 * inside the view.
	 */
	final int deltaOffset = 6;

	float max;
	float current;
	RectF oval;
	float speed = 0;
	boolean bStop = false;
	/**
	 * Each startPlay increments this value; a running loop exits once it no longer matches its own
	 * id, so only the newest run keeps animating.
	 */
	volatile int playId = 0;

	public CircleCounterView(Context context) {
		super(context);
		init();
	}

	public CircleCounterView(Context context, AttributeSet attr) {
		super(context, attr);
		init();
	}

	private void init() {
		// 创建画笔
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(0xFF00A2DB);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(deltaOffset);

		oval = new RectF();
	}

	public void setCircleColor(int color) {
		paint.setColor(color);
	}

	/**
	 * 设置最大刻度
	 */
	public void setMax(float max) {
		this.max = max;
	}

	public void startPlay() {
		if (max == 0)
			return;
		current = 0;
		bStop = false;
		final int id = ++playId;
		postInvalidate();
		Utils.executor.execute(new Runnable() {
			@Override
			public void run() {
				while (!bStop && id == playId) {
					try {
						Thread.sleep(50);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (id != playId)
						break;
					Log.d("current", current + "");
					current += 0.05f;
					postInvalidate();
					// With max 3 this takes 60 steps of 0.05, about 3 seconds; current is then
					// clamped so the ring closes at exactly 360 degrees.
					if (current >= max) {
						bStop = true;
						current = max;
						postInvalidate();
					}
				}
			}
		});
	}

	public void stopPlay() {
		current = 0;
		bStop = true;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (max > 0) {
			// 获得控件的宽高
			int center = getWidth();
			int center2 = getHeight();

			// 设置圆弧的边界
			oval.left = deltaOffset;
			oval.right = center - deltaOffset;
			oval.top = deltaOffset;
			oval.bottom = center2 - deltaOffset;

			// 画圆弧
			float sweepAngle = 360f * current / max;
			canvas.drawArc(oval, 270, sweepAngle, false, paint);
		}

	}

}
