/*
 * Mutable tag data: a public key and title, plus a private checked flag that starts false and
 * changes only through setChecked.
 */
package com.norrovan.csp.widgets.tagview;

/**
 * One tag of a TagListView: its key, shown title and checked state.
 */
public class Tag {
	public String key;
	public String title;
	/**
	 * TagListView flips it when a checkable tag is tapped.
	 */
	private boolean checked;

	public Tag() {
	}

	public Tag(String key, String title) {
		this.key = key;
		this.title = title;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
