/*
 * Shows an entry menu for adding a customer and routes each row to a different way of doing it: a
 * blank form, a business-card scan, an address-book import or a list of recommended new contacts.
 * init wires the rows once, after the views are bound, and doAction dispatches the three
 * string-coded choices. The card scan comes back through onActivityResult, which hands the saved
 * photo path to the recognition screen.
 */
package com.norrovan.csp.customer.ui.other;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.logical.CardScanOperation;
import com.norrovan.csp.customer.ui.BaseActivity;
import com.norrovan.csp.customer.ui.main.CardScanManagerActivity;
import com.norrovan.csp.customer.ui.main.ImportContactActivity;
import com.norrovan.csp.customer.ui.sync.RecommendNewAddressBookContactsActivity;
import com.norrovan.csp.customer.utils.Preferences;
import com.norrovan.csp.customer.view.CustomerTitleAddButton;
import com.norrovan.csp.customer.view.CustomerTitleBackButton;
import com.norrovan.csp.customer.view.CustomerTitleTextView;
import com.umeng.analytics.MobclickAgent;

/**
 * 添加客户入口
 */
public class CustomerAddMenuActivity extends BaseActivity
{

	CustomerTitleTextView commonViewTitle;
	CustomerTitleBackButton commonViewLeftBtn;
	CustomerTitleAddButton commonViewRightBtn;
	TextView contactName;
	RelativeLayout fromRecentView;
	RelativeLayout fromAddressBookView;
	RelativeLayout fromAddView;
	LinearLayout scanContentView;
	RelativeLayout fromScan;
	TextView txtNewContactCount;


	private CardScanOperation cardScanOperation;

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.customer_add_menu_layout);
		ButterKnife.inject( this );
		// init needs the fields that ButterKnife.inject has just filled, so this order matters.
		init();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	// The card photo from CardScanOperation's camera request 10001 (its path is kept in Preferences)
	// goes on to recognition, as from CardScanIntroductionActivity.
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == 10001)
		{
			Bundle bundle = new Bundle();
			bundle.putString("fileName", Preferences.getInstance(this).getTempCameraPic());
			startActivity(CardScanManagerActivity.class, bundle);
		}
	}


	private void init()
	{
		// The scan helper exists before any click can reach doAction("scan"), which uses it.
		cardScanOperation = new CardScanOperation(this);
		commonViewLeftBtn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				CustomerAddMenuActivity.this.finish();
			}
		});
		commonViewTitle.setText("添加客户");
		// GONE frees the contact name's space, while INVISIBLE on the right title button keeps its
		// place in the bar.
		contactName.setVisibility(View.GONE);
		fromAddView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				doAction("add");
			}
		});
		commonViewRightBtn.setVisibility(View.INVISIBLE);
		fromScan.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View arg0) {
				doAction("scan");
			}
		});
		fromAddressBookView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				doAction("import");
			}
		});
		// The recent-contacts row opens its screen directly instead of going through doAction.
		fromRecentView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				CustomerAddMenuActivity.this.startActivity(RecommendNewAddressBookContactsActivity.class);
			}
		});
	}


	/**
	 * 点击新建客户跳转处理
	 */
	private void gotoAddCustomer()
	{
		// No customer id is passed, which CustomerAddActivity reads as add mode rather than edit.
		this.startActivity(CustomerAddActivity.class);
		MobclickAgent.onEvent(this,"customer-list-add");
	}

	/**
	 * 增加人脉 点击显示的tab处理
	 */
	private void doAction(String type)
	{
		// A type string that matches none of the three codes does nothing.
		if ("add".equals(type))
		{
			gotoAddCustomer();
		} else if ("import".equals(type))
		{
			gotoImport();
		} else if ("scan".equals(type))
		{
			MobclickAgent.onEvent(this,"customer-list_scan_card");
			cardScanOperation.startCardScan(this);
		}
	}

	/**
	 * Function:进入导入通讯录
	 */
	private void gotoImport()
	{
		MobclickAgent.onEvent(this, "click import_contact_view");
		// The import screen is reached only when isNetWorkOk reports a connection; otherwise an
		// alert is shown instead.
		if (isNetWorkOk()) {
			startActivity(ImportContactActivity.class);
		} else {
			alert(getResources().getString(R.string.no_net_import));
		}
	}

}
