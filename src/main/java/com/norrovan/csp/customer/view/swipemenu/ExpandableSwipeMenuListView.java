/*
 * Combines the shared XListViewHelper (refresh and load-more) with SwipeMenuTouchHelper (row
 * swiping) on an ExpandableListView. setAdapter wraps the app's adapter in MenuAdapter, which
 * wraps each child row with a menu from the menu creator. MenuAdapter also records each row's
 * group and child positions so menu clicks can report them. Touch events go to the swipe helper
 * first; when it consumes one, the refresh helper and the list see a cancel instead, which ends
 * their gestures. The list's computeScroll drives the helper's spring-back animation.
 */
package com.norrovan.csp.customer.view.swipemenu;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.norrovan.csp.customer.view.XListView;
import com.norrovan.csp.customer.view.XListViewHelper;

/**
 * Expandable list with the XListView refresh header and load-more footer, whose child rows open
 * a swipe menu. Menu clicks report the row's group and child positions.
 */
public class ExpandableSwipeMenuListView extends ExpandableListView {

	/**
	 * Has the same callbacks as XListView's listener; the separate type only narrows what
	 * setXListViewListener accepts.
	 */
	public interface IXListViewListener extends XListView.IXListViewListener {
	}

	public interface OnMenuItemClickListener {
		void onMenuItemClick(int groupPosition, int childPosition, SwipeMenu menu, int index);
	}

	private XListViewHelper refreshHelper;
	private SwipeMenuTouchHelper touchHelper;
	private SwipeMenuCreator menuCreator;
	private OnMenuItemClickListener menuItemClickListener;

	public ExpandableSwipeMenuListView(Context context) {
		super(context);
		init();
	}

	public ExpandableSwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ExpandableSwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// The helper's constructor adds the header row here, before any adapter is set.
		refreshHelper = new XListViewHelper(this);
		touchHelper = new SwipeMenuTouchHelper(this);
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		this.menuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		this.menuItemClickListener = listener;
	}

	public void setXListViewListener(IXListViewListener listener) {
		refreshHelper.setXListViewListener(listener);
	}

	public void setPullLoadEnable(boolean enable) {
		refreshHelper.setPullLoadEnable(enable);
	}

	public void stopRefresh() {
		refreshHelper.stopRefresh();
	}

	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		// The footer is added before the adapter so that it stays the last row.
		refreshHelper.addFooter();
		// A null adapter is passed through without wrapping.
		super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The swipe helper gets the first chance to claim the gesture, before the list's own
		// intercept logic.
		return touchHelper.onInterceptTouchEvent(ev) || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (touchHelper.onTouchEvent(ev)) {
			// The event's action is rewritten in place to a cancel. The refresh helper then
			// springs back, and the list drops its own scroll tracking while the row swipes.
			ev.setAction(MotionEvent.ACTION_CANCEL);
			refreshHelper.onTouchEvent(ev);
			super.onTouchEvent(ev);
			return true;
		}
		refreshHelper.onTouchEvent(ev);
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		refreshHelper.computeScroll();
		super.computeScroll();
	}

	/**
	 * Wraps every child row of the app's adapter in a SwipeMenuLayout once a menu creator is set;
	 * group rows stay as they are.
	 */
	private class MenuAdapter extends BaseExpandableListAdapter implements SwipeMenuView.OnSwipeItemClickListener {
		private final ExpandableListAdapter adapter;

		MenuAdapter(ExpandableListAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			// Without a creator, rows are not wrapped. A recycled SwipeMenuLayout is passed as
			// null, so the app's adapter builds a fresh view instead of receiving a wrapper.
			if (menuCreator == null) {
				return adapter.getChildView(groupPosition, childPosition, isLastChild,
						convertView instanceof SwipeMenuLayout ? null : convertView, parent);
			}
			// The app's adapter is offered its own content view from the recycled wrapper, not the
			// wrapper itself.
			View old = convertView instanceof SwipeMenuLayout ? ((SwipeMenuLayout) convertView).getContentView() : null;
			View content = adapter.getChildView(groupPosition, childPosition, isLastChild, old, parent);
			SwipeMenuLayout layout;
			// If the adapter reused that view, the wrapper and its menu are reused too, and the
			// menu is closed because the row may now show other data. Otherwise a new menu and
			// wrapper are built around the new view.
			if (old != null && content == old) {
				layout = (SwipeMenuLayout) convertView;
				layout.closeMenu();
			} else {
				SwipeMenu menu = new SwipeMenu(getContext());
				menuCreator.create(menu);
				SwipeMenuView menuView = new SwipeMenuView(menu);
				menuView.setOnSwipeItemClickListener(this);
				layout = new SwipeMenuLayout(content, menuView);
			}
			// Positions are set on every bind, so a recycled wrapper always reports the row it
			// currently shows.
			layout.groupPosition = groupPosition;
			layout.position = childPosition;
			return layout;
		}

		@Override
		public void onItemClick(SwipeMenuView view, SwipeMenu menu, int index) {
			if (menuItemClickListener != null) {
				// Positions come from the wrapper the clicked menu belongs to. After the callback,
				// the menu slides shut.
				menuItemClickListener.onMenuItemClick(view.layout.groupPosition, view.layout.position, menu, index);
			}
			view.layout.smoothCloseMenu();
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			// Group rows are never wrapped and have no menu.
			return adapter.getGroupView(groupPosition, isExpanded, convertView, parent);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			// Observers register directly on the app's adapter, so its data-change notices reach
			// the list without passing through this wrapper.
			adapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			adapter.unregisterDataSetObserver(observer);
		}

		@Override
		public int getGroupCount() {
			return adapter.getGroupCount();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return adapter.getChildrenCount(groupPosition);
		}

		@Override
		public Object getGroup(int groupPosition) {
			return adapter.getGroup(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return adapter.getChild(groupPosition, childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return adapter.getGroupId(groupPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return adapter.getChildId(groupPosition, childPosition);
		}

		@Override
		public boolean hasStableIds() {
			return adapter.hasStableIds();
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return adapter.isChildSelectable(groupPosition, childPosition);
		}
	}
}
