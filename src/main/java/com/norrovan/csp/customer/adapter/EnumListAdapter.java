/*
 * Lists EnumValue labels, each row themed through ThemeManager and given a coloured icon
 * background chosen from its position. setValues replaces the data and refreshes the list, and
 * getView reuses a per-row holder kept in the view's tag.
 */
package com.norrovan.csp.customer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrovan.app.services.metadata.EnumValue;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.themes.ThemeManager;

import java.util.ArrayList;
import java.util.List;

public class EnumListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<EnumValue> values;
	private Context context;

	public EnumListAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
	}

	public void setValues(List<EnumValue> data) {
		// The adapter keeps its own list, created on first use and cleared on later calls; null or
		// empty data leaves it empty.
		if (values == null) {
			values = new ArrayList<EnumValue>();
		} else {
			values.clear();
		}
		if (data != null && data.size() > 0) {
			this.values.addAll(data);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return values == null ? 0 : values.size();
	}

	@Override
	public Object getItem(int position) {
		return values.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.cus_enum_list_item, null);
			holder.nameView = (TextView) convertView.findViewById(R.id.name);
			holder.iconView = (ImageView) convertView.findViewById(R.id.ico);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Applied on every bind so recycled rows follow the current theme.
		ThemeManager.getInstance().applyTextViewColor(holder.nameView);
		EnumValue temp = values.get(position);
		holder.nameView.setText(temp.label);
		// Backgrounds cycle through five shapes by position modulo 6: position 7 gives 7 % 6 = 1
		// and shape_1, while position 0 and multiples of 6 such as 12 set nothing, so those rows
		// keep whatever background the layout or a recycled row already had.
		if(position!=0){
			switch (position % 6) {
			case 1:
				holder.iconView.setBackgroundResource(R.drawable.shape_1);
				break;
			case 2:
				holder.iconView.setBackgroundResource(R.drawable.shape_2);
				break;
			case 3:
				holder.iconView.setBackgroundResource(R.drawable.shape_3);
				break;
			case 4:
				holder.iconView.setBackgroundResource(R.drawable.shape_4);
				break;
			case 5:
				holder.iconView.setBackgroundResource(R.drawable.shape_5);
				break;
			case 0:
				break;
			}
		}
		return convertView;
	}

	class ViewHolder{
		TextView nameView;
		ImageView iconView;
	}

}
