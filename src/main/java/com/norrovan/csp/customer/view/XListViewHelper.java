/*
 * Drives pull-to-refresh and load-more for whatever ListView it is given. The header holder row is
 * added at construction, and the footer row is added when the list's adapter is set. While the
 * finger moves, the header's height and the footer's bottom margin follow it, damped by
 * OFFSET_RADIO. On release they may start a refresh or a load, then spring back through one shared
 * Scroller that advances one step per computeScroll; scrollBackFooter records which of the two it
 * is moving. The states are NORMAL, READY (releasing now would trigger) and LOADING.
 */
package com.norrovan.csp.customer.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Scroller;
import android.widget.TextView;

import com.norrovan.csp.customer.R;

/**
 * Pull-to-refresh header and pull-up load-more footer of the XListView family. The owning list
 * forwards its touch events and computeScroll here; the header is the list's first row and the
 * footer its last.
 */
public class XListViewHelper {
	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_LOADING = 2;
	/**
	 * SCROLL_DURATION is the spring-back time in milliseconds, and PULL_LOAD_MORE_DELTA is the
	 * footer margin in pixels past which a release loads. Finger travel is divided by
	 * OFFSET_RADIO, so a 90 px drag moves the header by 50 px.
	 */
	private static final int SCROLL_DURATION = 400;
	private static final int PULL_LOAD_MORE_DELTA = 50;
	private static final float OFFSET_RADIO = 1.8f;

	private final ListView list;
	private final Scroller scroller;
	/**
	 * A value of -1 means no gesture is being tracked; onTouchEvent seeds it from the first event
	 * it sees.
	 */
	private float lastY = -1;
	/**
	 * Set to true when the Scroller animates the footer margin and false when it animates the
	 * header height; computeScroll reads it to pick the target.
	 */
	private boolean scrollBackFooter;
	private XListView.IXListViewListener listener;
	XListView.pullListener pullListener;

	private final View header;
	private final View headerContent;
	private final View arrow;
	private final View headerProgress;
	private final TextView headerHint;
	private int headerState = STATE_NORMAL;
	private boolean enablePullRefresh = true;
	private boolean pullRefreshing;

	private final LinearLayout footer;
	private final View footerContent;
	private final View footerProgress;
	private final TextView footerHint;
	private boolean enablePullLoad;
	private boolean pullLoading;
	private boolean footerAdded;

	private final Animation rotateUp;
	private final Animation rotateDown;

	public XListViewHelper(ListView list) {
		this.list = list;
		Context context = list.getContext();
		scroller = new Scroller(context);
		LayoutInflater inflater = LayoutInflater.from(context);

		LinearLayout headerHolder = new LinearLayout(context);
		header = inflater.inflate(R.layout.xlistview_header, null);
		// The header starts at height 0 inside its holder. Its layout height is the visible height
		// that a pull grows.
		headerHolder.addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		headerContent = header.findViewById(R.id.xlistview_header_content);
		arrow = header.findViewById(R.id.xlistview_header_arrow);
		headerProgress = header.findViewById(R.id.xlistview_header_progressbar);
		headerHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		// Added as a header row, so list position 0 is always this header.
		list.addHeaderView(headerHolder);

		footer = new LinearLayout(context);
		footer.addView(inflater.inflate(R.layout.xlistview_footer, null), new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		footerContent = footer.findViewById(R.id.xlistview_footer_content);
		footerProgress = footer.findViewById(R.id.xlistview_footer_progressbar);
		footerHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);

		rotateUp = new RotateAnimation(0.0f, -180.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateUp.setDuration(180);
		rotateUp.setFillAfter(true);
		rotateDown = new RotateAnimation(-180.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateDown.setDuration(180);
		rotateDown.setFillAfter(true);
		// The footer content starts collapsed to zero height, with no click handler.
		setPullLoadEnable(false);
	}

	public void setXListViewListener(XListView.IXListViewListener listener) {
		this.listener = listener;
	}

	/** Adds the footer once, before the first adapter is set, so it stays the last row. */
	public void addFooter() {
		if (!footerAdded) {
			footerAdded = true;
			list.addFooterView(footer);
		}
	}

	public void setPullRefreshEnable(boolean enable) {
		enablePullRefresh = enable;
		// INVISIBLE keeps the content's space, so the header still stretches when pulled. However,
		// no refresh state is shown and no refresh is started.
		headerContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void setPullLoadEnable(boolean enable) {
		enablePullLoad = enable;
		// The footer is hidden by zero height rather than by visibility, so the footer row itself
		// stays in the list.
		ViewGroup.LayoutParams lp = footerContent.getLayoutParams();
		if (!enable) {
			lp.height = 0;
			footerContent.setLayoutParams(lp);
			footer.setOnClickListener(null);
		} else {
			// Enabling again clears any load in progress, so the next tap or pull can start a new
			// one.
			pullLoading = false;
			lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			footerContent.setLayoutParams(lp);
			setFooterState(STATE_NORMAL);
			footer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		}
	}

	public void stopRefresh() {
		// Does nothing unless a refresh is running. resetHeaderHeight then scrolls the header to
		// 0, and computeScroll sets the state back to NORMAL when that scroll ends.
		if (pullRefreshing) {
			pullRefreshing = false;
			resetHeaderHeight();
		}
	}

	public void stopLoadMore() {
		// Only the footer text and progress change here; the margin already sprang back when the
		// finger was released.
		if (pullLoading) {
			pullLoading = false;
			setFooterState(STATE_NORMAL);
		}
	}

	private void setHeaderState(int state) {
		// A repeated state is skipped, so the arrow animation is not restarted on every move
		// event.
		if (state == headerState) {
			return;
		}
		arrow.clearAnimation();
		arrow.setVisibility(state == STATE_LOADING ? View.INVISIBLE : View.VISIBLE);
		headerProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.INVISIBLE);
		if (state == STATE_NORMAL) {
			// The arrow rotates back only when leaving READY. Coming from LOADING, clearAnimation
			// has already reset it and it simply reappears.
			if (headerState == STATE_READY) {
				arrow.startAnimation(rotateDown);
			}
			headerHint.setText(R.string.xlistview_header_hint_normal);
		} else if (state == STATE_READY) {
			arrow.startAnimation(rotateUp);
			headerHint.setText(R.string.xlistview_header_hint_ready);
		} else {
			headerHint.setText(R.string.xlistview_header_hint_loading);
		}
		headerState = state;
	}

	private void setFooterState(int state) {
		footerProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.INVISIBLE);
		footerHint.setText(state == STATE_LOADING ? R.string.xlistview_footer_hint_loading
				: state == STATE_READY ? R.string.xlistview_footer_hint_ready : R.string.xlistview_footer_hint_normal);
	}

	/** Full height of the header content, which has a fixed height in the header layout. */
	private int getHeaderHeight() {
		// UNSPECIFIED on both axes lets the content report its own preferred height, whatever the
		// current visible height is.
		headerContent.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		return headerContent.getMeasuredHeight();
	}

	private int getVisibleHeight() {
		return header.getLayoutParams().height;
	}

	/** Sets the visible part of the header; the pull listener hears when it opens and closes. */
	private void setVisibleHeight(int height) {
		// Negative heights are clamped to 0.
		height = Math.max(height, 0);
		int old = getVisibleHeight();
		ViewGroup.LayoutParams lp = header.getLayoutParams();
		lp.height = height;
		header.setLayoutParams(lp);
		if (pullListener != null) {
			// The listener fires only when zero is crossed. For example, 0 to 12 calls onPull, 12
			// to 30 calls nothing, and 30 to 0 calls onPullEnd.
			if (old == 0 && height > 0) {
				pullListener.onPull();
			} else if (old > 0 && height == 0) {
				pullListener.onPullEnd();
			}
		}
	}

	private int getFooterMargin() {
		// The bottom margin is how far the footer has been pulled up; 0 means it is at rest.
		return ((ViewGroup.MarginLayoutParams) footerContent.getLayoutParams()).bottomMargin;
	}

	private void setFooterMargin(int margin) {
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) footerContent.getLayoutParams();
		lp.bottomMargin = Math.max(margin, 0);
		footerContent.setLayoutParams(lp);
	}

	private void updateHeaderHeight(float delta) {
		// delta is negative when the finger moves up, which shrinks the header; setVisibleHeight
		// stops it at 0.
		setVisibleHeight((int) delta + getVisibleHeight());
		if (enablePullRefresh && !pullRefreshing) {
			// The state becomes READY once the visible part exceeds the full content height, for
			// example 70 px visible over a 60 px header.
			setHeaderState(getVisibleHeight() > getHeaderHeight() ? STATE_READY : STATE_NORMAL);
		}
		// Keeps the list on its top row while the header grows, so the pull moves the header
		// rather than the list.
		list.setSelection(0);
	}

	private void resetHeaderHeight() {
		int height = getVisibleHeight();
		int headerHeight = getHeaderHeight();
		// There is nothing to do when the header is closed. While refreshing, a header at or below
		// full height stays where it is.
		if (height == 0 || (pullRefreshing && height <= headerHeight)) {
			return;
		}
		// While refreshing, the header rests at full height showing the loading text; otherwise it
		// closes. For example, refreshing at 90 px over a 60 px header scrolls by -30.
		int finalHeight = pullRefreshing ? headerHeight : 0;
		scrollBackFooter = false;
		// The Scroller's y value carries the header height, which computeScroll reads back.
		scroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		list.invalidate();
	}

	private void updateFooterHeight(float delta) {
		int margin = getFooterMargin() + (int) delta;
		if (enablePullLoad && !pullLoading) {
			// The footer is READY once the margin passes 50 px. The state is chosen from the
			// unclamped margin, and the margin is clamped afterwards.
			setFooterState(margin > PULL_LOAD_MORE_DELTA ? STATE_READY : STATE_NORMAL);
		}
		setFooterMargin(margin);
	}

	private void resetFooterHeight() {
		int margin = getFooterMargin();
		if (margin > 0) {
			scrollBackFooter = true;
			// The margin always springs back to 0, so the footer never rests pulled, even while
			// loading.
			scroller.startScroll(0, margin, 0, -margin, SCROLL_DURATION);
			list.invalidate();
		}
	}

	private void startLoadMore() {
		// Tapping and pulling share this guard. A second request waits until stopLoadMore or
		// setPullLoadEnable(true) clears pullLoading.
		if (pullLoading) {
			return;
		}
		pullLoading = true;
		setFooterState(STATE_LOADING);
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	/** Called from the list's onTouchEvent before it hands the event to the list itself. */
	public void onTouchEvent(MotionEvent ev) {
		// A gesture can reach here without its ACTION_DOWN, so the first event seen seeds lastY.
		if (lastY == -1) {
			lastY = ev.getRawY();
		}
		// The index of the footer row, which is the last of all rows counting the header and
		// footer.
		int last = list.getCount() - 1;
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastY = ev.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				float deltaY = ev.getRawY() - lastY;
				lastY = ev.getRawY();
				// The header takes the move when the list is at its top and the header is already
				// open or the finger moves down. For example, 36 px down grows it by 20.
				if (list.getFirstVisiblePosition() == 0 && (getVisibleHeight() > 0 || deltaY > 0)) {
					updateHeaderHeight(deltaY / OFFSET_RADIO);
				} else if (enablePullLoad && list.getLastVisiblePosition() == last && (getFooterMargin() > 0 || deltaY < 0)) {
					updateFooterHeight(-deltaY / OFFSET_RADIO);
				}
				break;
			// ACTION_UP, ACTION_CANCEL and any other action end the gesture.
			default:
				lastY = -1;
				if (list.getFirstVisiblePosition() == 0) {
					// A release past full header height starts the refresh before the spring-back.
					// That way resetHeaderHeight already sees pullRefreshing and stops at full
					// height instead of 0.
					if (enablePullRefresh && !pullRefreshing && getVisibleHeight() > getHeaderHeight()) {
						pullRefreshing = true;
						setHeaderState(STATE_LOADING);
						if (listener != null) {
							listener.onRefresh();
						}
					}
					resetHeaderHeight();
				}
				if (list.getLastVisiblePosition() == last) {
					// A footer beyond 50 px on release starts a load, and then springs back either
					// way.
					if (enablePullLoad && getFooterMargin() > PULL_LOAD_MORE_DELTA) {
						startLoadMore();
					}
					resetFooterHeight();
				}
				break;
		}
	}

	/** Called from the list's computeScroll; moves the header or footer back step by step. */
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			// One Scroller serves both header and footer; the flag set by the last startScroll
			// chooses which one moves.
			if (scrollBackFooter) {
				setFooterMargin(scroller.getCurrY());
			} else {
				setVisibleHeight(scroller.getCurrY());
				// When a header that is not refreshing finishes closing, the state returns to
				// NORMAL, so the arrow and hint are ready for the next pull.
				if (!pullRefreshing && scroller.isFinished()) {
					setHeaderState(STATE_NORMAL);
				}
			}
			// Invalidating again makes the list call computeScroll for the next step.
			list.postInvalidate();
		}
	}
}
