/*
 * Adds swipe menus to XListView's refresh list. setAdapter wraps the app's adapter in MenuAdapter,
 * and XListView then adds its footer and hands the wrapper on. As a result, every data row becomes
 * a SwipeMenuLayout holding the app's view and a SwipeMenuView. The swipe touch helper sees
 * intercepts and touches first, and XListView's onTouchEvent then feeds the refresh helper. A
 * SwipeMenuListener, if set, is told about each row after it is bound.
 */
package com.norrovan.csp.customer.view.swipemenu;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import com.norrovan.csp.customer.view.SwipeMenuListener;
import com.norrovan.csp.customer.view.XListView;

/**
 * Pull-to-refresh list whose rows open a swipe menu, built for each row by the menu creator.
 * Menu clicks report the row's adapter position and the item's index in the menu.
 */
public class RefreshSwipeMenuListView extends XListView {

	public interface OnMenuItemClickListener {
		void onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	private SwipeMenuTouchHelper touchHelper;
	private SwipeMenuCreator menuCreator;
	private OnMenuItemClickListener menuItemClickListener;
	private SwipeMenuListener swipeMenuListener;

	public RefreshSwipeMenuListView(Context context) {
		super(context);
		// XListView's constructor has already created the refresh helper and added the header row.
		touchHelper = new SwipeMenuTouchHelper(this);
	}

	public RefreshSwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchHelper = new SwipeMenuTouchHelper(this);
	}

	public RefreshSwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		touchHelper = new SwipeMenuTouchHelper(this);
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		this.menuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		this.menuItemClickListener = listener;
	}

	public void setSwipeMenuListener(SwipeMenuListener listener) {
		this.swipeMenuListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// super is XListView.setAdapter, which adds the footer before setting the adapter.
		super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return touchHelper.onInterceptTouchEvent(ev) || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (touchHelper.onTouchEvent(ev)) {
			// When the swipe helper takes the event, it becomes a cancel. XListView passes that
			// cancel to its refresh helper and to the list, ending any pull and any list scroll.
			ev.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(ev);
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/** Wraps every row of the app's adapter in a SwipeMenuLayout. */
	private class MenuAdapter implements WrapperListAdapter, SwipeMenuView.OnSwipeItemClickListener {
		private final ListAdapter adapter;

		MenuAdapter(ListAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View old = convertView instanceof SwipeMenuLayout ? ((SwipeMenuLayout) convertView).getContentView() : null;
			View content = adapter.getView(position, old, parent);
			SwipeMenuLayout layout;
			// A wrapper whose content view the app's adapter reused is kept, with its menu closed
			// because the row may now show other data.
			if (old != null && content == old) {
				layout = (SwipeMenuLayout) convertView;
				layout.closeMenu();
			} else {
				SwipeMenu menu = new SwipeMenu(getContext());
				// With no creator, the menu stays empty, but the row is still wrapped.
				if (menuCreator != null) {
					menuCreator.create(menu);
				}
				SwipeMenuView menuView = new SwipeMenuView(menu);
				menuView.setOnSwipeItemClickListener(this);
				layout = new SwipeMenuLayout(content, menuView);
			}
			// Set on every bind, so a recycled wrapper reports the position it currently shows.
			layout.position = position;
			if (swipeMenuListener != null) {
				// Called on every bind, whether reused or new, after the wrapper already holds the
				// current position.
				swipeMenuListener.onGetView(layout, position);
			}
			return layout;
		}

		@Override
		public void onItemClick(SwipeMenuView view, SwipeMenu menu, int index) {
			if (menuItemClickListener != null) {
				// Reports the position last bound to the clicked row, then slides its menu shut.
				menuItemClickListener.onMenuItemClick(view.layout.position, menu, index);
			}
			view.layout.smoothCloseMenu();
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			// Lets code holding the list's adapter reach the app's adapter through the
			// WrapperListAdapter interface.
			return adapter;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return adapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return adapter.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			adapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			adapter.unregisterDataSetObserver(observer);
		}

		@Override
		public int getCount() {
			return adapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return adapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return adapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return adapter.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			// View types pass through unchanged, so the list recycles wrappers only between rows
			// of the same type.
			return adapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return adapter.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return adapter.isEmpty();
		}
	}
}
