/*
 * Places a row's content and its menu side by side, shifted left by offset pixels. The offset runs
 * from 0 (closed) to the menu view's width (fully open). onSwipe follows a drag and, on release,
 * starts an animated open or close; the Scroller then moves offset through computeScroll. isOpen
 * reports the target of the last open or close, not the current offset.
 */
package com.norrovan.csp.customer.view.swipemenu;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.Scroller;

/**
 * A list row: the adapter's content view, with its swipe menu laid out just right of it. Swiping
 * moves both left by up to the menu's width.
 */
public class SwipeMenuLayout extends FrameLayout {
	private static final int ANIMATION_DURATION = 350;

	private final View contentView;
	private final SwipeMenuView menuView;
	private final Scroller scroller;
	private boolean open;
	private int offset;
	private int downX;
	private int downOffset;
	int position;
	int groupPosition;

	public SwipeMenuLayout(View contentView, SwipeMenuView menuView) {
		super(contentView.getContext());
		this.contentView = contentView;
		this.menuView = menuView;
		// Back-link that menu click handlers use to reach this row's positions and close its menu.
		menuView.layout = this;
		scroller = new Scroller(getContext());
		setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		addView(contentView);
		addView(menuView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public View getContentView() {
		return contentView;
	}

	public SwipeMenuView getMenuView() {
		return menuView;
	}

	public boolean isOpen() {
		return open;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The menu is measured at its natural width and exactly the content's height, so its
		// buttons fill the row's height.
		menuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(contentView.getMeasuredHeight(), MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// Children are placed by offset, not by FrameLayout's usual rules.
		applyOffset();
	}

	private void applyOffset() {
		int width = getMeasuredWidth();
		int height = contentView.getMeasuredHeight();
		contentView.layout(-offset, 0, width - offset, height);
		// The menu starts right at the content's right edge. For example, width 400 and offset 120
		// put the content at -120..280 and the menu from 280 onward.
		menuView.layout(width - offset, 0, width - offset + menuView.getMeasuredWidth(), height);
	}

	private void swipe(int distance) {
		// For example, with a 240 px menu, a distance of -30 gives 0 and a distance of 500 gives
		// 240.
		offset = Math.max(0, Math.min(distance, menuView.getWidth()));
		applyOffset();
	}

	/** Follows a horizontal drag; on release the menu opens if more than half of it shows. */
	boolean onSwipe(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				scroller.abortAnimation();
				downX = (int) event.getX();
				downOffset = offset;
				break;
			case MotionEvent.ACTION_MOVE:
				// Dragging left grows the offset from its value at the down event, so a half-open
				// row carries on from where it was.
				swipe(downOffset + downX - (int) event.getX());
				break;
			default:
				// For example, a 240 px menu opens when the offset ends above 120.
				if (offset > menuView.getWidth() / 2) {
					smoothOpenMenu();
				} else {
					smoothCloseMenu();
				}
				break;
		}
		return true;
	}

	void smoothOpenMenu() {
		open = true;
		scroller.startScroll(offset, 0, menuView.getWidth() - offset, 0, ANIMATION_DURATION);
		postInvalidate();
	}

	void smoothCloseMenu() {
		open = false;
		scroller.startScroll(offset, 0, -offset, 0, ANIMATION_DURATION);
		postInvalidate();
	}

	void closeMenu() {
		scroller.abortAnimation();
		open = false;
		// Closes at once with no animation, which is used when a row is rebound to new data.
		swipe(0);
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			swipe(scroller.getCurrX());
			postInvalidate();
		}
	}
}
