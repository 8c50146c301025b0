/*
 * Drives a two-level filter list: each group row shows a key and a summary of its chosen values,
 * and each child row is a checkbox for one EnumItem. setItems deep-copies the input, so checking
 * boxes edits only the adapter's copy, which callers read back through getItems. A child click
 * writes the checkbox state into the model, rebuilds that group's summary, redraws the list and
 * tells the listener whether any item anywhere is selected. clearSelection unselects everything
 * and blanks the summaries.
 */
package com.norrovan.csp.customer.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.data.EnumItem;
import com.norrovan.csp.customer.data.ExpandableListItem;
import com.norrovan.csp.themes.ThemeManager;

import java.util.ArrayList;
import java.util.List;

public class ExpandableAdapter extends BaseExpandableListAdapter {

	/**
	 * Never null; refilled in place by copyItems and handed out live by getItems.
	 */
	private List<ExpandableListItem> items = new ArrayList<ExpandableListItem>();
	private Context context;
	/**
	 * Optional; while null, selection changes are not reported.
	 */
	private onSelectedChangedListener listener;

	public ExpandableAdapter(Context context) {
		this.context = context;
	}
	
	public void setListener(onSelectedChangedListener listener){
		this.listener = listener;
	}

	public void setItems(List<ExpandableListItem> items) {
		// A null list keeps the current items but still refreshes; the listener is called only
		// after a real copy.
		if (items != null) {
			copyItems(items);
            if(listener!=null){
                listener.changeMenubar(hasAnySelected());
            }
		}
		this.notifyDataSetChanged();
	}

    /**
     * 深度复制
     */
	private void copyItems(List<ExpandableListItem> list){
		// Only groupValue, groupKey, groupLabel and each item's selected, label and key are
		// carried into the new objects, so toggling selected here never touches the caller's
		// objects.
		this.items.clear();
		for (ExpandableListItem groupItem : list) {
			ExpandableListItem newGroup = new ExpandableListItem();
            newGroup.groupValue = groupItem.groupValue;
            newGroup.groupKey = groupItem.groupKey;
            newGroup.groupLabel = groupItem.groupLabel;
            List<EnumItem> newItems = new ArrayList<EnumItem>();
            for (EnumItem item : groupItem.getItems()){
                EnumItem newItem = new EnumItem();
                newItem.selected = item.selected;
                newItem.label = item.label;
                newItem.key = item.key;
                newItems.add(newItem);
            }
            newGroup.setItems(newItems);
			this.items.add(newGroup);
		}
	}
	
	public List<ExpandableListItem> getItems(){
		// Returns the live list, so callers see current selections and any edits they make show up
		// in the rows.
		return items;
	}

	@Override
	public int getGroupCount() {
		return items.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return items.get(groupPosition).getItems().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return items.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return items.get(groupPosition).getItems().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// All ids are 0 and hasStableIds is false, so the list cannot use ids to track rows across
		// data changes.
		return 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	// 一级菜单
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupViewHoler holder = null;
		if (convertView == null) {
			holder = new GroupViewHoler();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.group_item_layout, null);
			holder.titleView = (TextView) convertView
					.findViewById(R.id.group_title);
			holder.selectText = (TextView) convertView
					.findViewById(R.id.group_select_text);
			holder.indicatorView = (ImageView) convertView
					.findViewById(R.id.group_indicator);
			convertView.setTag(holder);
		}
		// The tag is read back for new and recycled rows alike, so both go through the same
		// binding path.
		holder = (GroupViewHoler) convertView.getTag();
		holder.titleView.setText(items.get(groupPosition).groupKey);
		// groupValue is the summary built by joinSelectedNames after a child click, or whatever
		// the input supplied before that.
		holder.selectText.setText(items.get(groupPosition).groupValue);
        holder.selectText.setTextColor(ThemeManager.getInstance().getColor("public_listview_warningtextcolor"));
		if (isExpanded) {
			holder.indicatorView.setImageResource(R.drawable.arrow_up);
		} else {
			holder.indicatorView.setImageResource(R.drawable.arrow_down);
		}
		return convertView;
	}
	
	private void applyCheckBoxTheme(ChildViewHoler holder){
		ThemeManager.getInstance().setCheckBoxDrawables(holder.checkBox, "workrecordslist_listviewcell_highlight_checkbox.png", "workrecordslist_listviewcell_checkbox.png");
	}

	// 二级菜单
	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			ChildViewHoler holder = new ChildViewHoler();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.child_item_layout, null);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.child_radio_btn);
			convertView.setTag(holder);
		}
		ChildViewHoler holder = (ChildViewHoler) convertView.getTag();
        // Theme drawables and padding are reapplied on each bind, since a recycled row may come
        // from any group.
        applyCheckBoxTheme(holder);
		final CheckBox checkBox = holder.checkBox;
		applyCheckBoxPadding(holder.checkBox);
		// The checkbox shows the item's key, not its label.
		holder.checkBox.setText(items.get(groupPosition).getItems()
				.get(childPosition).key);
		holder.checkBox.setChecked(items.get(groupPosition).getItems()
                .get(childPosition).selected);
        // Checked items use the theme warning colour, the same as the group summary, and unchecked
        // ones a fixed grey.
        if(holder.checkBox.isChecked()){
            holder.checkBox.setTextColor(ThemeManager.getInstance().getColor("public_listview_warningtextcolor"));
        }else{
            holder.checkBox.setTextColor(Color.parseColor("#777777"));
        }
		
		// A new listener per bind captures this row's positions. The checkbox has already toggled
		// itself when onClick runs, so isChecked is the new state copied into the model.
		holder.checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				items.get(groupPosition).getItems().get(childPosition).selected = checkBox
						.isChecked();
				items.get(groupPosition).groupValue = joinSelectedNames(groupPosition);
				// Redrawing refreshes the group summary and the child text colours.
				notifyDataSetChanged();
                if(listener!=null){
                    listener.changeMenubar(hasAnySelected());
                }
			}
		});
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	class ChildViewHoler {
		public CheckBox checkBox;
	}

	class GroupViewHoler {
		public TextView titleView;
		public TextView selectText;
		public ImageView indicatorView;
	}
	
	private void applyCheckBoxPadding(CheckBox view){
		// Above API 16 the text gets 16 pixels of left padding; the value is raw pixels, not dp.
		if(Build.VERSION.SDK_INT>16){
			view.setPadding(16, 0, 0, 0);
		}
	}

    /**
     * 是否至少有一个被选中
     */
    private boolean hasAnySelected() {
        // Stops at the first selected item; no groups, empty groups or nothing selected give
        // false.
        for (ExpandableListItem groupItem : items) {
            for (EnumItem enumItem : groupItem.getItems()) {
                if(enumItem.selected){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Selected keys are joined, each followed by a space: keys A, B, C with A and C selected give
     * 'A C '. When every item is selected it returns the all-label instead, which also happens for
     * a group with no items; none selected gives an empty string.
     */
    private String joinSelectedNames(int groupPosition) {
		String output = "";
        boolean allSelected = true;
		for (int i = 0; i < items.get(groupPosition).getItems().size(); i++) {
			EnumItem enumItem = items.get(groupPosition).getItems().get(i);
			if (enumItem.selected) {
				output += enumItem.key + " ";
			}else{
                allSelected = false;
            }
		}
        if (allSelected){
            return  "全部";
        }
		return output;
	}

    /**
     * Unlike a child click, this does not call the listener, so the caller must update whatever
     * changeMenubar drives.
     */
    public void clearSelection() {
        for (ExpandableListItem groupItem : items) {
            for (int i = 0; i < groupItem.getItems().size(); i++) {
                EnumItem item = groupItem.getItems().get(i);
                item.selected = false;
            }
            groupItem.groupValue = "";
        }
        notifyDataSetChanged();
    }

    /**
     * needCleanWord is true when at least one item is selected after setItems or a child click.
     */
    public static interface onSelectedChangedListener{
        public void changeMenubar(boolean needCleanWord);
    }
}
