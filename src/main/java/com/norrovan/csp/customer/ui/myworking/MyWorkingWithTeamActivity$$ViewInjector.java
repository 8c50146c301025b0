/*
 * Binds the activity's seven view fields to views found by resource id in a given source, and
 * clears them again. inject casts each found view to the field's declared type. reset sets every
 * field back to null so the activity no longer holds those views. Both methods assign the fields
 * directly, which works because the fields are package-private and this class is in the activity's
 * package.
 */
package com.norrovan.csp.customer.ui.myworking;

import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.view.CustomerTitleAddButton;
import com.norrovan.csp.customer.view.CustomerTitleBackButton;
import com.norrovan.csp.customer.view.CustomerTitleBarRelativeLayout;
import com.norrovan.csp.customer.view.CustomerTitleTextView;

public class MyWorkingWithTeamActivity$$ViewInjector {
	/**
	 * findRequiredView is given a description of the target field so that a failed lookup can name
	 * the field; each cast has to match the view type used in the layout.
	 */
	public static void inject(ButterKnife.Finder finder, final com.norrovan.csp.customer.ui.myworking.MyWorkingWithTeamActivity target, Object source) {
		target.commonViewTitle = (CustomerTitleTextView)finder.findRequiredView(source, R.id.common_view_title, "field 'commonViewTitle'");
		target.commonViewLeftBtn = (CustomerTitleBackButton)finder.findRequiredView(source, R.id.common_view_left_btn, "field 'commonViewLeftBtn'");
		target.commonViewRightBtn = (CustomerTitleAddButton)finder.findRequiredView(source, R.id.common_view_right_btn, "field 'commonViewRightBtn'");
		target.commonViewHeaderLayout = (CustomerTitleBarRelativeLayout)finder.findRequiredView(source, R.id.common_view_header_layout, "field 'commonViewHeaderLayout'");
		target.tableView = (ListView)finder.findRequiredView(source, R.id.tableView, "field 'tableView'");
		target.timeLabel = (TextView)finder.findRequiredView(source, R.id.timeLabel, "field 'timeLabel'");
		target.topLayout = (RelativeLayout)finder.findRequiredView(source, R.id.topLayout, "field 'topLayout'");
	}

	public static void reset(com.norrovan.csp.customer.ui.myworking.MyWorkingWithTeamActivity target) {
		target.commonViewTitle = null;
		target.commonViewLeftBtn = null;
		target.commonViewRightBtn = null;
		target.commonViewHeaderLayout = null;
		target.tableView = null;
		target.timeLabel = null;
		target.topLayout = null;
	}
}
