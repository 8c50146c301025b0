/*
 * Shows the active values of one metadata enum type as a searchable, pickable list, and reports
 * the picked value or a cancel through EnumList.OnClickListener. loadData reads the cached enum
 * metadata from MetaDataService, keeps active values in list, and bindData adds a "none" entry
 * before handing the list to the adapter. Typing in the search box swaps the adapter's values for
 * label matches, and clearing it restores the full list. Like the record list, the View itself is
 * a holder; callers attach getView(). hideNoData must be set before loadData because bindData
 * reads it.
 */
package com.norrovan.csp.customer.module;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norrovan.app.Application;
import com.norrovan.app.services.metadata.EnumMetadata;
import com.norrovan.app.services.metadata.EnumValue;
import com.norrovan.app.services.metadata.MetaDataService;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.adapter.EnumListAdapter;
import com.norrovan.csp.customer.utils.Utils;
import com.norrovan.csp.themes.ThemeManager;

import java.util.ArrayList;
import java.util.List;

public class EnumList extends View {

	private ImageView back;
	private TextView title,right;
	private LayoutInflater mInflater;
	private Context mCtx;
	private View view;
	private ListView listview;
	private EnumListAdapter mAdapter;

	private EnumList.OnClickListener click;
	private View top_bar;
	private Dialog dialog;
	private MetaDataService viewModel;
	private List<EnumValue> list;
	private EditText searchText;
	private String type;
	private ImageView deleteSearchButton;
	public static final int ENUM_REQUEST_CODE = 1000003;

	public EnumList signalTarget() {
		return this;
	}

	/**
	 * initViews must run first, since the theme step and the click wiring use the views it finds.
	 */
	public EnumList(Context context) {
		super(context);
		this.mCtx = context;
		mInflater = LayoutInflater.from(mCtx);
		viewModel = Application.getService(MetaDataService.class);

		list = new ArrayList<EnumValue>();
		view = mInflater.inflate(R.layout.cus_customer_dictionary_list, null);
		initViews(view);
		refreshActivityTheme();
		setOnClickListener();
	}
	
	public void SetOnClickListener(EnumList.OnClickListener click) {
		this.click = click;
	}
	public boolean hideNoData = false;
	/**
	 * Values from the cache are appended to list, and only active ones are kept. When the type has
	 * no cached metadata, only the "none" entry is added.
	 */
	public void loadData(String type) {
		this.type = type;
		EnumMetadata enumMetadata = viewModel.getCachedEnumMetaData(type);
		if(enumMetadata != null) {
             for(EnumValue value : enumMetadata.values) {
				  if(value.isActive)
				     this.list.add(value);
			 }
		}

		if(list != null)
			bindData();
	}

	public void setTitle(String title) {
		this.title.setText(title);
	}
	private void bindData() {
		// The "none" entry has name "NULL" and label "无". For "statusEnum" it goes last, and for
		// every other type it goes first, unless hideNoData is set.
		EnumValue value = new EnumValue();
		value.name = "NULL";
		value.label = "无";
		if(!hideNoData) {
			if(type != null && type.equals("statusEnum")) {
				list.add(value);
			}else {
				list.add(0, value);
			}
		}

		mAdapter.setValues(list);
		mAdapter.notifyDataSetChanged();
	}


	private void setOnClickListener() {
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item is read from the adapter, not from list, so a click while filtered
				// returns the matching value at that row.
				EnumValue enumValue = (EnumValue) parent.getAdapter().getItem(position);
				if(click != null) {
                  click.onOkClick(enumValue);
				}

			}
		});
//图标点击事件
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(click != null)
				click.onCancelClick();
			}
		});


	}

	private void refreshActivityTheme() {
		// 更新背景颜色
		top_bar.setBackgroundColor(ThemeManager.getInstance()
				.getColor("public_titlebar_bgcolor"));
	}

	private void initViews(View view) {
		this.listview = (ListView) view.findViewById(R.id.content_listview);
		this.back = (ImageView) view.findViewById(R.id.common_edit_left_btn);
		this.title = (TextView) view.findViewById(R.id.common_edit_title);
		this.right = (TextView) view.findViewById(R.id.common_edit_right_btn);
		this.deleteSearchButton = (ImageView) view.findViewById(R.id.del_search);
		this.deleteSearchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				//清空输入框
				searchText.setText("");
				mAdapter.setValues(list);
			}
		});
		this.searchText = (EditText) view.findViewById(R.id.search_text);
		// The box stays unfocusable until touched, so showing the list does not give it focus; the
		// touch listener enables focus and returns false so the touch still reaches the EditText.
		this.searchText.setFocusable(false);
		searchText.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				searchText.setFocusable(true);
				searchText.setFocusableInTouchMode(true);
				searchText.requestFocus();
				return false;
			}
		});
		//删除并搜索
		this.searchText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				//根据关键字进行搜索
				String keyword = searchText.getText().toString().trim();
				// An empty or whitespace-only keyword restores the full list; INVISIBLE keeps the
				// clear button's space in the layout.
				if (!TextUtils.isEmpty(keyword)) {
					deleteSearchButton.setVisibility(View.VISIBLE);
					List<EnumValue> resultList = searchEnumValuesByKeyword(keyword);
					mAdapter.setValues(resultList);
				} else {
					deleteSearchButton.setVisibility(View.INVISIBLE);
					mAdapter.setValues(list);
				}
			}
		});
		this.top_bar = view.findViewById(R.id.head_bar);
		this.right.setVisibility(INVISIBLE);
		this.mAdapter = new EnumListAdapter(mCtx);
		this.mAdapter.setValues(list);
		this.listview.setAdapter(mAdapter);
		Utils.setupListView(mCtx, listview);

	}

	/**
	 * Matches with case-sensitive String.contains on each label. For labels "Open" and "Closed",
	 * "Clo" returns only "Closed", while "clo" returns an empty list. It returns null when list is
	 * empty and the keyword is not, which the adapter then receives.
	 */
	private List<EnumValue> searchEnumValuesByKeyword(String keyword) {
		List<EnumValue> results = null;
		if (TextUtils.isEmpty(keyword)) {
			results = list;
		} else {
			if (list == null || list.size() == 0) return null;
			results = new ArrayList<EnumValue>();
			EnumValue p = null;
			for (int i = 0; i < list.size(); i++) {
				p = list.get(i);
				if (p.label.contains(keyword)) results.add(p);
			}
		}
		return results;
	}

	public interface OnClickListener {
		void onOkClick(EnumValue value);
		void onCancelClick();
	}

	public View getView() {
		return this.view;
	}
}
