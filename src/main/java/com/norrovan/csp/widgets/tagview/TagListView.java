/*
 * Keeps a list of Tag data next to one TagView child per tag, added in the same order. Measuring
 * walks the children left to right and starts a new row when the next child would overflow. Layout
 * repeats the same walk with the measured sizes, so positions agree with the measured height. A
 * click on a checkable tag flips that tag's flag and, in OPTION style, clears the others.
 */
package com.norrovan.csp.widgets.tagview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Tags laid out in rows that wrap at the view's width. Checkable tags toggle when tapped; in the
 * OPTION style checking one tag unchecks the others.
 */
public class TagListView extends ViewGroup {

	public enum STYLE {
		/** At most one tag is checked. */
		OPTION
	}

	public interface OnTagClickListener {
		void onTagClick(TagView tagView, Tag tag);
	}

	private final List<Tag> tags = new ArrayList<Tag>();
	private final int spacing;
	/**
	 * Null by default, in which case any number of tags can be checked.
	 */
	private STYLE style;
	private OnTagClickListener onTagClickListener;
	private int maxHeight;

	public TagListView(Context context) {
		this(context, null);
	}

	public TagListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// An 8dp gap between tags in a row and between rows.
		spacing = (int) (8 * context.getResources().getDisplayMetrics().density);
	}

	public void setStyle(STYLE style) {
		this.style = style;
	}

	public void setOnTagClickListener(OnTagClickListener listener) {
		this.onTagClickListener = listener;
	}

	public List<Tag> getTags() {
		return tags;
	}

	/** Height that shows every row of tags, as of the last measure. */
	public int getMaxHeight() {
		return maxHeight;
	}

	public void clearTags() {
		tags.clear();
		removeAllViews();
	}

	public void setTagList(List<Tag> list, boolean checkable) {
		clearTags();
		for (Tag tag : list) {
			addTag(tag, checkable);
		}
	}

	/** Adds a tag; a checkable one toggles when tapped. */
	public void addTag(Tag tag, boolean checkable) {
		tags.add(tag);
		final TagView tagView = new TagView(getContext(), tag);
		if (checkable) {
			tagView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Tag clicked = tagView.tag;
					clicked.setChecked(!clicked.isChecked());
					// Only checking triggers the reset, and it assumes every child is a TagView as
					// added by addTag; unchecking the checked OPTION tag leaves none checked.
					if (style == STYLE.OPTION && clicked.isChecked()) {
						for (int i = 0; i < getChildCount(); i++) {
							TagView other = (TagView) getChildAt(i);
							if (other != tagView && other.tag.isChecked()) {
								other.tag.setChecked(false);
								other.updateState();
							}
						}
					}
					tagView.updateState();
					if (onTagClickListener != null) {
						onTagClickListener.onTagClick(tagView, clicked);
					}
				}
			});
		}
		addView(tagView);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int available = width - getPaddingLeft() - getPaddingRight();
		int x = 0;
		int y = 0;
		int rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(MeasureSpec.makeMeasureSpec(available, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			// The x > 0 test puts a tag wider than the row on a row of its own, instead of leaving
			// an empty row before it.
			if (x > 0 && x + child.getMeasuredWidth() > available) {
				x = 0;
				y += rowHeight + spacing;
				rowHeight = 0;
			}
			// Spacing is added after every tag, so the wrap test for the next tag includes the gap
			// before it.
			x += child.getMeasuredWidth() + spacing;
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
		}
		// Example: available 300, spacing 16, and tags 120, 120 and 100 wide and 40 high. The
		// third would end at 372, so it wraps to y 56, and the height is 96 plus padding.
		maxHeight = y + rowHeight + getPaddingTop() + getPaddingBottom();
		// resolveSize keeps an exact height spec and caps the height under an at-most spec, while
		// maxHeight still records the full height.
		setMeasuredDimension(width, resolveSize(maxHeight, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int available = r - l - getPaddingLeft() - getPaddingRight();
		int x = 0;
		int y = 0;
		int rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (x > 0 && x + child.getMeasuredWidth() > available) {
				x = 0;
				y += rowHeight + spacing;
				rowHeight = 0;
			}
			child.layout(getPaddingLeft() + x, getPaddingTop() + y, getPaddingLeft() + x + child.getMeasuredWidth(),
					getPaddingTop() + y + child.getMeasuredHeight());
			x += child.getMeasuredWidth() + spacing;
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
		}
	}
}
