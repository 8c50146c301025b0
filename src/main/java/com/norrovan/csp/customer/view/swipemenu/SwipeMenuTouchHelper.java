/*
 * Routes a list's touch events to the row under the finger, so a mostly horizontal drag swipes
 * that row's SwipeMenuLayout. onInterceptTouchEvent and onTouchEvent share one set of state. A
 * down event picks the row and resets the direction. Move events then decide once between a
 * horizontal swipe and a vertical scroll, and up or cancel hands the end of the gesture to the
 * row. The open row is remembered across gestures, so the next down either keeps swiping it or
 * closes it.
 */
package com.norrovan.csp.customer.view.swipemenu;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * The touch handling shared by the swipe menu lists: a mainly horizontal drag on a row swipes
 * that row's menu, and touching another row closes an open menu.
 */
class SwipeMenuTouchHelper {
	/**
	 * Direction of the current gesture: undecided, horizontal swipe or vertical scroll. Once
	 * chosen, it holds until the next down.
	 */
	private static final int STATE_NONE = 0;
	private static final int STATE_X = 1;
	private static final int STATE_Y = 2;

	private final ListView list;
	private final int maxX;
	private final int maxY;
	private int state = STATE_NONE;
	private float downX;
	private float downY;
	private int touchPosition = -1;
	private SwipeMenuLayout touchView;
	private long interceptedDownTime = -1;
	private boolean interceptedDownResult;

	SwipeMenuTouchHelper(ListView list) {
		this.list = list;
		float density = list.getResources().getDisplayMetrics().density;
		// Thresholds in pixels, from 3dp and 5dp: at density 2, a move of more than 6px sideways
		// or 10px up or down decides the direction.
		maxX = (int) (3 * density);
		maxY = (int) (5 * density);
	}

	/**
	 * Sees the gesture before the row's own views do, so rows full of clickable views can still
	 * be swiped: returns true when the list should take the gesture over.
	 */
	boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// The down is processed here and its time stored, so when the same event reaches
			// onTouchEvent, the stored result is returned instead of choosing the row a second
			// time.
			interceptedDownResult = onTouchEvent(ev);
			interceptedDownTime = ev.getEventTime();
			return interceptedDownResult;
		}
		// A move is intercepted only while the direction is still undecided on a swipeable row,
		// and only once it turns horizontal; the row's own views then get a cancel.
		return ev.getAction() == MotionEvent.ACTION_MOVE && touchView != null && state == STATE_NONE && onTouchEvent(ev);
	}

	/**
	 * Returns true when the event belongs to a swipe: the list then cancels its own handling of
	 * the gesture and consumes the event.
	 */
	boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN && ev.getEventTime() == interceptedDownTime) {
			// Already handled when the list intercepted this down event.
			interceptedDownTime = -1;
			return interceptedDownResult;
		}
		if (ev.getAction() != MotionEvent.ACTION_DOWN && touchView == null) {
			return false;
		}
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				int oldPosition = touchPosition;
				downX = ev.getX();
				downY = ev.getY();
				state = STATE_NONE;
				// pointToPosition gives -1 off any row; getChildAt then gets a negative index and
				// returns null, so nothing is swiped.
				touchPosition = list.pointToPosition((int) downX, (int) downY);
				// A down on the row whose menu is open continues that swipe at once.
				if (touchPosition == oldPosition && touchView != null && touchView.isOpen()) {
					state = STATE_X;
					touchView.onSwipe(ev);
					return true;
				}
				// A down elsewhere while a menu is open only closes that menu; with touchView
				// cleared, the rest of this gesture is ignored.
				if (touchView != null && touchView.isOpen()) {
					touchView.smoothCloseMenu();
					touchView = null;
					return true;
				}
				View view = list.getChildAt(touchPosition - list.getFirstVisiblePosition());
				touchView = view instanceof SwipeMenuLayout ? (SwipeMenuLayout) view : null;
				if (touchView != null) {
					touchView.onSwipe(ev);
				}
				// Returns false so the row's own views still get the tap.
				return false;
			case MotionEvent.ACTION_MOVE:
				if (state == STATE_X) {
					touchView.onSwipe(ev);
					return true;
				}
				if (state == STATE_NONE) {
					// Vertical is tested first, so a move past both thresholds counts as a scroll.
					if (Math.abs(ev.getY() - downY) > maxY) {
						state = STATE_Y;
					} else if (Math.abs(ev.getX() - downX) > maxX) {
						state = STATE_X;
						return true;
					}
				}
				return false;
			default:
				if (state == STATE_X) {
					touchView.onSwipe(ev);
					// A row that ends closed is forgotten, so the next down starts afresh; an open
					// one is kept for the next gesture.
					if (!touchView.isOpen()) {
						touchPosition = -1;
						touchView = null;
					}
					return true;
				}
				return false;
		}
	}
}
