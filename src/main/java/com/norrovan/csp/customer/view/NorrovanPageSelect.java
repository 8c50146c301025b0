/*
 * Horizontal tab strip: each addPage appends an equally weighted text view, and tapping one
 * highlights it through setSelect and reports its index to the PageSelect listener. A tab's index
 * is its view id, taken from the list size when the tab is created. Ids therefore count 0, 1, 2 in
 * adding order and restart at 0 after clear. Colors come from ThemeManager on selection; until
 * setSelect runs, every tab uses view_bg_color.
 */
package com.norrovan.csp.customer.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.norrovan.csp.customer.R;
import com.norrovan.csp.themes.ThemeManager;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class NorrovanPageSelect extends LinearLayout {

	private final Context context;
	private List<MyPageTextView> list;
	private int selectIndex = 0;

	public NorrovanPageSelect(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// In the layout editor preview the list is never created, so the page methods work only at
		// runtime.
		if (!isInEditMode()) {
			list = new ArrayList<MyPageTextView>();
			this.setOrientation(HORIZONTAL);
		}

	}

	public void addPageSelectListener(PageSelect pageSelect) {
		this.pageSelect = pageSelect;
	}

	public void clear() {
		list.clear();
		this.removeAllViews();
	}

	public void addPage(String text) {
		MyPageTextView pageTextView = createPage(text);
		addView(pageTextView);
		list.add(pageTextView);
	}

	public void setSelect(int index) {
		selectIndex = index;
		// An index outside 0..size-1 leaves every tab unhighlighted.
		for (int i = 0; i <= list.size() - 1; i++) {
			MyPageTextView pageTextView = list.get(i);
			if (i == index) {
				pageTextView
						.setTextColor(ThemeManager.getInstance().getColor("public_tab_highlight_boxcolor"));
				pageTextView.showBottom(true);
				pageTextView.postInvalidate();
			} else {
				pageTextView
						.setTextColor(ThemeManager.getInstance().getColor("public_tab_textcolor"));
				pageTextView.showBottom(false);
				pageTextView.postInvalidate();
			}
		}
	}

	private MyPageTextView createPage(String text) {
		MyPageTextView pageTextView = new MyPageTextView(context);
		int color = this.getContext().getResources().getColor(R.color.view_bg_color);
		pageTextView.setLineColor(color);
		pageTextView.setTextColor(color);
		LayoutParams lp = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lp.weight = 1;
		pageTextView.setLayoutParams(lp);
		pageTextView.setText(text);
		// Set before list.add, so the first tab gets id 0 and its click reports index 0.
		pageTextView.setId(list.size());
		pageTextView.setGravity(Gravity.CENTER);
		pageTextView.setTextSize(16);
		pageTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setSelect(v.getId());
				if (pageSelect != null) {
					pageSelect.onPageSelect(v.getId());
				}
			}
		});
		return pageTextView;
	}

	private PageSelect pageSelect;

	public interface PageSelect {
		public void onPageSelect(int index);
	}

}
