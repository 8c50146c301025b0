/*
 * Lists the Customer entity's enum-backed fields as choices and returns the one the user taps to
 * the calling screen. onCreate sets the layout and then runs initMainView. initMainView gets the
 * metadata service, builds the shared list, binds the views and adapter, wires the listeners and
 * fills the list. A tap puts the chosen EnumValue into the result intent as "object", sets
 * RESULT_OK and finishes.
 */
package com.norrovan.csp.customer.ui.other;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norrovan.app.Application;
import com.norrovan.app.services.metadata.EntityMetadata;
import com.norrovan.app.services.metadata.EnumValue;
import com.norrovan.app.services.metadata.MetaDataService;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.adapter.EnumListAdapter;
import com.norrovan.csp.customer.ui.BaseActivity;
import com.norrovan.csp.customer.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
* @Description: 选择分类提醒的依据(目前用的是客户的枚举值)
*/
public class SelectReminderEnumActivity extends BaseActivity {
	private ImageView back;
	private ListView listview;
	private TextView title;
	private TextView right;
	private EnumListAdapter mAdapter;
	/**
	 * The same list object is given to the adapter, filled by loadData and indexed by the item
	 * click handler, so all three see the same entries.
	 */
	private List<EnumValue> list;
	private MetaDataService viewModel;
	
	/** 用于区分返回的码  */
	public static final int ENUM_REQUEST_CODE=4105;
			
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_reminder_enum);
		initMainView();
	}

	/**
	 * The order matters: list must exist before initViews hands it to the adapter, and loadData
	 * must come after initViews because bindData uses mAdapter.
	 */
	private void initMainView() {
		viewModel = Application.getService(MetaDataService.class);
		list=new ArrayList<EnumValue>();
		initViews();
		setOnClickListener();	
		loadData("Customer");
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press finishes the screen; repeats from a held key are ignored, and
		// the method returns false in every case.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
		}
		return false;
	}

	/**
	 * Each field-name-to-label entry becomes an active EnumValue, with the field name as name and
	 * the label as label. Entries are appended without clearing list, so a second call would add
	 * them again.
	 */
	public void loadData(String name){
		Map<String,String> maps=getEnableCustomerEnumFields(name);
		maps=Utils.toLabelMap(maps);
		for(String key:maps.keySet()){
			EnumValue enumValue=new EnumValue();
			enumValue.isActive=true;
			enumValue.label=maps.get(key);
			enumValue.name=key;
			list.add(enumValue);
		}
		if (list != null) {
			bindData();
		}
	}
	
	/**
	 * A field is kept only if it has a non-empty enumName and its name is not in the cached
	 * disabled list. For example, a field "level" with an enum and label "Level" gives ("level",
	 * "Level"), but is skipped if "level" is disabled. If there is no metadata or field map, the
	 * result is empty.
	 */
	private Map<String,String> getEnableCustomerEnumFields(String name){
		Map<String,String> values=new HashMap<String,String>();
		EntityMetadata metaData=viewModel.getCachedMetaData(name);
		ArrayList<String> disableFields=viewModel.getCachedDisableFields(name);
		if(metaData!=null&&metaData.fields!=null){
			for(String key:metaData.fields.keySet()){
				String enumName=metaData.fields.get(key).enumName;
				String fieldName=metaData.fields.get(key).name;
				boolean isDisable=false;
				if(disableFields!=null){
					isDisable=disableFields.contains(fieldName);
				}
				if(!TextUtils.isEmpty(enumName)&&!isDisable){
					values.put(fieldName, metaData.fields.get(key).label);
				}
			}
		}
		return values;
	}
	private void bindData() {
		mAdapter.setValues(list);
		mAdapter.notifyDataSetChanged();
	}

	private void setOnClickListener() {
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle data = new Bundle();
				// The position indexes list directly, which is valid because the adapter shows
				// that same list.
				data.putSerializable("object", Utils.toSerializable(list.get(position)));
				Intent intent = new Intent();
				intent.putExtras(data);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	private void initViews() {
		listview = (ListView) findViewById(R.id.content_listview);
		
		back = (ImageView) findViewById(R.id.common_edit_left_btn);
		title = (TextView) findViewById(R.id.common_edit_title);
		right = (TextView) findViewById(R.id.common_edit_right_btn);
		// INVISIBLE hides the right button but keeps its space in the title bar.
		right.setVisibility(View.INVISIBLE);
		title.setText("选择分类提醒的依据");
		mAdapter = new EnumListAdapter(this);
		mAdapter.setValues(list);
		listview.setAdapter(mAdapter);
		Utils.setListViewHeight(this, listview);
	}

}
