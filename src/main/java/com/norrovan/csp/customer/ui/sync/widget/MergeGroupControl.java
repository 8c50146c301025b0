/*
 * Builds a captioned list of text check controls, one per ItemFieldData, inside the inflated group
 * layout. When mode is SIMPLE_SELECT, add creates option controls whose clicks report back through
 * setOtherChecked, so checking one unchecks the rest; any other mode gives checkboxes with no
 * group logic. add reads mode, which MergeOptionGroupControl sets from its init override. Each
 * option's list index doubles as its view tag, so clear has to reset the list and the views
 * together.
 */
package com.norrovan.csp.customer.ui.sync.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.synccontact.ItemFieldData;

import java.util.ArrayList;
import java.util.List;

public class MergeGroupControl {
    protected Context context;

    protected int mode;
    protected static final int SIMPLE_SELECT = 1;
    protected static final int MULTI_SELECT = 2;

    private View mainView;

    protected ViewHolder viewHolder;

    /**
     * Controls in display order; an option's position here equals the Integer tag its click
     * listener reads back.
     */
    List<MergerBaseCheckControl> mergerBaseCheckControlList;

    /**
     * When true, clicking the checked option re-checks it at once, so the group cannot be left
     * with nothing chosen that way.
     */
    protected boolean mustSelect = false;

    protected void setMode(int mode) {
        this.mode = mode;
    }

    public MergeGroupControl(Context context) {
        // init is overridable, and subclasses set mode there before this base init runs.
        init(context);
    }

    public void setMustSelect(boolean mustSelect) {
        this.mustSelect = mustSelect;
    }

    public View getView() {
        return mainView;
    }

    protected void init(Context context) {
        this.context = context;

        mainView = LayoutInflater.from(context).inflate(R.layout.select_group_layout, null);
        viewHolder = new ViewHolder(mainView);

        mergerBaseCheckControlList = new ArrayList<MergerBaseCheckControl>();
    }


    public void add(ItemFieldData data) {
        if (mode == SIMPLE_SELECT) {
            MergeOptionControl mergeOptionControl = new MergeOptionControl(context);
            mergeOptionControl.setDataModel(data);
            mergerBaseCheckControlList.add(mergeOptionControl);
            viewHolder.body.addView(mergeOptionControl.getView());

            // The tag is the index just assigned (the first control gets 0); the control puts it
            // on both its icon and its row, so either view can arrive as v below.
            mergeOptionControl.setTag(mergerBaseCheckControlList.size()-1);


            mergeOptionControl.addCheckChangeListener(new CheckChangeListener() {
                @Override
                public void onCheckChange(View v, boolean checked) {
                    setOtherChecked(checked, (Integer)v.getTag());
                }
            });
        } else {
            // Checkboxes get no tag and no listener, so each toggles on its own and mustSelect has
            // no effect on them.
            MergeCheckboxControl mergeCheckboxControl = new MergeCheckboxControl(context);
            mergeCheckboxControl.setDataModel(data);
            mergerBaseCheckControlList.add(mergeCheckboxControl);
            viewHolder.body.addView(mergeCheckboxControl.getView());
        }
    }

    /**
     * 设置选中项
     */
    private void setOtherChecked(boolean checked, int currentIndex) {
        // Example: with three options and index 1 checked, clicking index 2 gives checked=true and
        // currentIndex=2, so 0 and 1 are unchecked and 2 stays checked.
        if(checked) {
            for(int i = 0; i < mergerBaseCheckControlList.size(); i++) {
                if(i == currentIndex) {
                    mergerBaseCheckControlList.get(i).setChecked(true);
                }else{
                    mergerBaseCheckControlList.get(i).setChecked(false);
                }
            }
        }else{
            // Reached after the control has already toggled itself off, so isChecked() is false
            // here and mustSelect turns it back on.
            if(mustSelect && !mergerBaseCheckControlList.get(currentIndex).isChecked()) {
                mergerBaseCheckControlList.get(currentIndex).setChecked(true);
            }
        }
    }

    /**
     * Checks only the given index and unchecks the rest without firing any listener; an
     * out-of-range index such as -1 unchecks every control.
     */
    public void setChecked(int index) {
        for(int i = 0; i < mergerBaseCheckControlList.size(); i++) {
            if(i == index) {
                mergerBaseCheckControlList.get(i).setChecked(true);
            }else{
                mergerBaseCheckControlList.get(i).setChecked(false);
            }
        }
    }

    /**
     * Tags come from the list size, so after this the next add starts again at 0.
     */
    public void clear() {
        mergerBaseCheckControlList.clear();
        viewHolder.body.removeAllViews();
    }


    public void setCaption(String caption) {
        viewHolder.caption.setText(caption);
    }

    /**
     * Fields are package-visible because the injector class in this package assigns them directly.
     */
    static class ViewHolder {
        TextView caption;

        LinearLayout body;

        ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }
}
