/*
 * Registers itself as the base list's scroll listener and keeps any listener set from outside in
 * scrollListener, forwarding every callback to it. While the list scrolls it shows the panel, and
 * it hides the panel again a second after scrolling stops. On each scroll it finds the middle of
 * the scroll thumb and asks the position listener to move the panel there. It also reports the row
 * under the panel's middle whenever that row changes. No position callbacks happen unless both the
 * panel and the position listener are set.
 */
package com.norrovan.csp.customer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

/**
 * XListView with a panel (the clock of the record list) that rides beside the scroll thumb while
 * the list scrolls; the listener hears the panel's top and the row it points at.
 */
public class PathXListView extends XListView implements AbsListView.OnScrollListener {

	public interface OnPositionChangedListener {
		/** The row at the middle of the panel changed; pos counts the list's header rows. */
		void onPositionChanged(PathXListView view, int pos, View item);

		/** The panel should move to this top offset within the list. */
		void onScollPositionChanged(View view, int top);
	}

	/**
	 * Milliseconds the panel stays visible after the list comes to rest.
	 */
	private static final int HIDE_DELAY = 1000;

	private View scrollBarPanel;
	private OnPositionChangedListener positionListener;
	private OnScrollListener scrollListener;
	/**
	 * Last row reported, so the same row is never reported twice running; -1 before any report.
	 */
	private int lastPosition = -1;
	private final Runnable hidePanel = new Runnable() {
		@Override
		public void run() {
			if (scrollBarPanel != null) {
				scrollBarPanel.setVisibility(View.GONE);
			}
		}
	};

	public PathXListView(Context context) {
		super(context);
		// super is called to bypass the override below, which would otherwise store the list
		// itself as the outside listener.
		super.setOnScrollListener(this);
	}

	public PathXListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnScrollListener(this);
	}

	public PathXListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		super.setOnScrollListener(this);
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		scrollListener = l;
	}

	public void setScrollBarPanel(View panel) {
		scrollBarPanel = panel;
	}

	public void setOnPositionChangedListener(OnPositionChangedListener listener) {
		positionListener = listener;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollBarPanel != null) {
			// Any pending hide is cancelled first, so only the latest idle state schedules one.
			removeCallbacks(hidePanel);
			if (scrollState == SCROLL_STATE_IDLE) {
				postDelayed(hidePanel, HIDE_DELAY);
			} else {
				scrollBarPanel.setVisibility(View.VISIBLE);
			}
		}
		if (scrollListener != null) {
			scrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (scrollListener != null) {
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
		// Scroll range, offset and extent share one unit, so dividing by range maps them onto the
		// view's height in pixels.
		int range = computeVerticalScrollRange();
		if (scrollBarPanel == null || positionListener == null || range <= 0 || getHeight() == 0) {
			return;
		}
		int height = getHeight();
		int panelHeight = scrollBarPanel.getHeight();
		// Thumb top and height in pixels: height 1000, range 5000, offset 1000 and extent 1000
		// give top 200 and height 200.
		int thumbTop = height * computeVerticalScrollOffset() / range;
		int thumbHeight = height * computeVerticalScrollExtent() / range;
		// Centers the panel on the thumb, then clamps it inside the list; a 100 px panel with that
		// thumb gets 200 + 100 - 50 = 250.
		int top = thumbTop + thumbHeight / 2 - panelHeight / 2;
		top = Math.max(0, Math.min(top, height - panelHeight));
		positionListener.onScollPositionChanged(scrollBarPanel, top);

		// The row under the panel's middle; INVALID_POSITION when that point is on no row.
		int pos = pointToPosition(getWidth() / 2, top + panelHeight / 2);
		if (pos != INVALID_POSITION && pos != lastPosition) {
			lastPosition = pos;
			// pos is an adapter position, so subtracting the first visible position gives the
			// child index.
			positionListener.onPositionChanged(this, pos, getChildAt(pos - getFirstVisiblePosition()));
		}
	}
}
