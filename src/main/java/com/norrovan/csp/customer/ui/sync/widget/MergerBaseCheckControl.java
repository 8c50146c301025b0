/*
 * Shows one ItemFieldData value and its source name as a checkable text row. It draws option icons
 * in SIMPLE_SELECT mode and checkbox icons in any other mode. Clicking the icon or the row flips
 * isChecked, writes it to the data's selected flag, redraws the icon and then calls the single
 * listener; setChecked does the same without the listener. Subclasses choose the mode by
 * overriding init and calling setMode before super.init, because the constructor already
 * dispatches to that override.
 */
package com.norrovan.csp.customer.ui.sync.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.synccontact.ItemFieldData;

public class MergerBaseCheckControl {
    protected Context context;

    /**
     * Read by setImage on every redraw; it starts at 0, which draws checkbox icons until setMode
     * picks SIMPLE_SELECT.
     */
    protected int mode;
    protected static final int SIMPLE_SELECT = 1;
    protected static final int MULTI_SELECT = 2;

    private View mainView;

    private ViewHolder viewHolder;

    private CheckChangeListener listener;

    private ItemFieldData itemFieldData;

    private boolean isChecked = false;

    public MergerBaseCheckControl(Context context) {
        init(context);
    }

    public View getView() {
        return mainView;
    }

    /**
     * Set on both views because either one may arrive as v in the listener.
     */
    public void setTag(Object tag) {
        viewHolder.imgCheck.setTag(tag);
        viewHolder.root.setTag(tag);
    }

    /**
     * Holds only one listener; a second call replaces the first.
     */
    public void addCheckChangeListener(CheckChangeListener listener) {
        this.listener = listener;
    }

    protected void setMode(int mode) {
        this.mode = mode;
    }

    protected void init(Context context) {
        this.context = context;

        mainView = LayoutInflater.from(context).inflate(R.layout.select_view_layout, null);
        viewHolder = new ViewHolder(mainView);

        viewHolder.imgCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isChecked = !isChecked;
                // Requires setDataModel first, since itemFieldData is null until then.
                itemFieldData.selected = isChecked;

                setImage(isChecked);

                if(listener != null) {
                    listener.onCheckChange(v, isChecked);
                }

            }
        });

        viewHolder.root.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isChecked = !isChecked;
                itemFieldData.selected = isChecked;

                setImage(isChecked);

                if(listener != null) {
                    listener.onCheckChange(v, isChecked);
                }
            }
        });

        // Draws the unchecked icon for the current mode before any data is bound.
        setImage(isChecked);
    }

    private void setImage(boolean checked) {
        if (mode == SIMPLE_SELECT) {
            if (checked) {
                viewHolder.imgCheck.setImageResource(R.drawable.option_checked_ico);
            } else {
                viewHolder.imgCheck.setImageResource(R.drawable.option_normal_ico);
            }
        } else {
            if (checked) {
                viewHolder.imgCheck.setImageResource(R.drawable.checkbox_checked_ico);
            } else {
                viewHolder.imgCheck.setImageResource(R.drawable.checkbox_normal_ico);
            }
        }
    }




    /**
     * No listener call, so group code can set every row from within a listener without recursion.
     */
    protected void setChecked(boolean checked) {
        this.isChecked = checked;
        itemFieldData.selected = checked;
        setImage(checked);
    }

    protected boolean isChecked() {
        return isChecked;
    }

    protected void setDataModel(ItemFieldData itemFieldData) {
        this.itemFieldData = itemFieldData;
        // Initial state comes from the data, so several rows may start checked.
        isChecked = itemFieldData.selected;


        viewHolder.txtContent.setText(itemFieldData.value);

        viewHolder.txtSource.setText(itemFieldData.getSourceName());

        setImage(isChecked);
    }

    static class ViewHolder {
        ImageView imgCheck;

        TextView txtContent;

        TextView txtSource;

        View root;

        ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }
}
