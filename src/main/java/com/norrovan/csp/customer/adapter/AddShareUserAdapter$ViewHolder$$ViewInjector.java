/*
 * Binds each of the six fields of an AddShareUserAdapter.ViewHolder to its view in a row layout
 * through ButterKnife's finder, and clears those fields again.
 */
package com.norrovan.csp.customer.adapter;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norrovan.csp.customer.R;

public class AddShareUserAdapter$ViewHolder$$ViewInjector
{
	/**
	 * findRequiredView looks up each id under the source view and casts the result to the field's
	 * type; the text argument names the field in the error raised when the id is absent from the
	 * layout.
	 */
	public static void inject(ButterKnife.Finder finder, AddShareUserAdapter.ViewHolder target, Object source) 
	{
		target.nameView = (TextView)finder.findRequiredView(source, R.id.name, "field 'name'");
		target.phoneView = (TextView)finder.findRequiredView(source, R.id.phone, "field 'phone'");
		target.addButton = (Button)finder.findRequiredView(source, R.id.add, "field 'add'");
		target.headImage = (ImageView)finder.findRequiredView(source, R.id.head_img, "field 'head'");
		target.firstNameView = (TextView)finder.findRequiredView(source, R.id.first_name, "field 'firstName'");
		target.statusView = (TextView)finder.findRequiredView(source, R.id.status, "field 'mStatus'");
	}

	/**
	 * Nulls every bound field so the holder stops referring to the row's views.
	 */
	public static void reset(AddShareUserAdapter.ViewHolder target) 
	{
		target.nameView = null;
		target.phoneView = null;
		target.addButton = null;
		target.headImage = null;
		target.firstNameView = null;
		target.statusView = null;
	}
}
