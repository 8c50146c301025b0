/*
 * Connects a ListView to an XListViewHelper, which owns the refresh header and load-more footer,
 * and forwards every public call to it. The list passes each touch event and each computeScroll to
 * the helper before handling it itself. This lets the helper resize the header or footer while the
 * list keeps its normal scrolling.
 */
package com.norrovan.csp.customer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView with a pull-down refresh header (its first row) and a pull-up or tap load-more footer
 * (its last row, hidden until setPullLoadEnable(true)).
 */
public class XListView extends ListView {

	/** Told when the user asks for a refresh or for the next page. */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/** Told when the refresh header starts to show and when it is hidden again. */
	public interface pullListener {
		void onPull();

		void onPullEnd();
	}

	private XListViewHelper helper;

	public XListView(Context context) {
		super(context);
		// The helper's constructor adds the header row right away, so the header exists before any
		// adapter is set.
		helper = new XListViewHelper(this);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		helper = new XListViewHelper(this);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		helper = new XListViewHelper(this);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The footer has to be added before super.setAdapter. addFooter adds it only the first
		// time, so setting another adapter never adds a second footer.
		helper.addFooter();
		super.setAdapter(adapter);
	}

	public void setPullRefreshEnable(boolean enable) {
		helper.setPullRefreshEnable(enable);
	}

	public void setPullLoadEnable(boolean enable) {
		helper.setPullLoadEnable(enable);
	}

	public void stopRefresh() {
		helper.stopRefresh();
	}

	public void stopLoadMore() {
		helper.stopLoadMore();
	}

	public void setXListViewListener(IXListViewListener listener) {
		helper.setXListViewListener(listener);
	}

	public void addPullListener(pullListener listener) {
		// Only one pull listener is kept, and a later call replaces the earlier one.
		helper.pullListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The helper's work does not change the result, so the list always handles the same event
		// as well.
		helper.onTouchEvent(ev);
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		helper.computeScroll();
		super.computeScroll();
	}
}
