/*
 * Lists picture controls, one per ItemFieldData, under a caption in the group layout and makes
 * them behave as a required single choice. Each control's list index is its tag, and its click
 * listener passes that index to setOtherChecked. That method checks the clicked control and
 * unchecks the rest, or re-checks it if the click had just turned it off. clear must empty the
 * list and the views together so that indices and tags stay aligned.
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

public class MergePictureGroupControl {
    protected Context context;

    private View mainView;

    protected  ViewHolder viewHolder;

    /**
     * Display order; the position here equals each control's tag.
     */
    List<MergePictureControl> mergePictureControlList;


    public MergePictureGroupControl(Context context) {
        init(context);
    }


    public View getView() {
        return mainView;
    }


    protected void init(Context context) {
        this.context = context;

        mainView = LayoutInflater.from(context).inflate(R.layout.select_group_layout, null);
        viewHolder = new ViewHolder(mainView);

        mergePictureControlList = new ArrayList<MergePictureControl>();
    }

    /**
     * Selected flags in the data are copied as they are, so several pictures may show checked
     * until a click or setChecked.
     */
    public void add(ItemFieldData data) {
        MergePictureControl mergePictureControl = new MergePictureControl(context);
        mergePictureControl.setDataModel(data);
        mergePictureControlList.add(mergePictureControl);
        // The tag is set from the size right after adding, so the first control gets 0.
        mergePictureControl.setTag(mergePictureControlList.size()-1);
        viewHolder.body.addView(mergePictureControl.getView());

        mergePictureControl.addCheckChangeListener(new CheckChangeListener() {
            @Override
            public void onCheckChange(View v, boolean checked) {
                setOtherChecked(checked, (Integer)v.getTag());
            }
        });
    }

    /**
     * 设置选中项
     */
    private void setOtherChecked(boolean checked, int currentIndex) {
        if(checked) {
            for(int i = 0; i < mergePictureControlList.size(); i++) {
                if(i == currentIndex) {
                    mergePictureControlList.get(i).setChecked(true);
                }else{
                    mergePictureControlList.get(i).setChecked(false);
                }
            }
        }else{
            // There is no mustSelect flag here: a click on the checked picture turns it off and
            // this branch turns it straight back on, so a choice can move but not vanish.
            if( !mergePictureControlList.get(currentIndex).isChecked()) {
                mergePictureControlList.get(currentIndex).setChecked(true);
            }
        }
    }

    /**
     * An index of -1 or past the end unchecks everything; no listener is fired.
     */
    public void setChecked(int index) {
        for(int i = 0; i < mergePictureControlList.size(); i++) {
            if(i == index) {
                mergePictureControlList.get(i).setChecked(true);
            }else{
                mergePictureControlList.get(i).setChecked(false);
            }
        }
    }

    public void clear() {
        mergePictureControlList.clear();
        viewHolder.body.removeAllViews();
    }


    public void setCaption(String caption) {
        viewHolder.caption.setText(caption);
    }

    static class ViewHolder {
        TextView caption;

        LinearLayout body;

        ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }
}
