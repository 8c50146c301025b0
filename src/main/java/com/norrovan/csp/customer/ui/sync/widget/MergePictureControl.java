/*
 * Shows one candidate picture from an ItemFieldData as a selectable row: a rounded image loaded
 * through Universal Image Loader, the data's source name and an option icon. Clicking either the
 * icon or the row toggles the check, writes it to the data's selected flag, redraws the icon and
 * then tells the single listener; setChecked changes the same state without notifying anyone.
 * setDataModel must run before any click or setChecked, since both write into the data object.
 */
package com.norrovan.csp.customer.ui.sync.widget;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.synccontact.ItemFieldData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;

public class MergePictureControl {
    protected Context context;

    private View mainView;

    private ViewHolder viewHolder;

    /**
     * Only one listener is held; addCheckChangeListener replaces any earlier one.
     */
    private CheckChangeListener listener;

    private ItemFieldData itemFieldData;

    /**
     * Mirrors itemFieldData.selected; every change here is written back to the data.
     */
    private boolean isChecked = false;

    // 圆角显示的图片选项，占位图为 head_picture_loading
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showStubImage(R.drawable.head_picture_loading)
            .showImageOnFail(R.drawable.head_picture_loading)
            .showImageForEmptyUri(R.drawable.head_picture_loading)
            .cacheInMemory()
            .cacheOnDisc()
           .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
            .displayer(new RoundedBitmapDisplayer(150))
            .build();
    public MergePictureControl(Context context) {
        init(context);
    }

    public View getView() {
        return mainView;
    }

    /**
     * The tag goes on both clickable views, so the listener can read it from whichever one is
     * passed as v.
     */
    public void setTag(Object tag) {
        viewHolder.imgCheck.setTag(tag);
        viewHolder.root.setTag(tag);
    }

    public void addCheckChangeListener(CheckChangeListener listener) {
        this.listener = listener;
    }

    protected void init(Context context) {
        this.context = context;

        mainView = LayoutInflater.from(context).inflate(R.layout.select_pic_view_layout, null);
        viewHolder = new ViewHolder(mainView);

        viewHolder.imgCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击img就行选中状态切换
                isChecked = !isChecked;
                itemFieldData.selected = isChecked;

                setImage(isChecked);

                // Called after the state and icon change, so the listener already sees the new
                // value through isChecked().
                if(listener != null) {
                    listener.onCheckChange(v, isChecked);
                }

            }
        });

        // Same toggle as the icon, for taps elsewhere on the row.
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

        // Draws the unchecked icon before any data is bound.
        setImage(isChecked);
    }

    /**
     * Always uses the radio-style option icons; this control has no checkbox variant.
     */
    private void setImage(boolean checked) {
        if (checked) {
            viewHolder.imgCheck.setImageResource(R.drawable.option_checked_ico);
        } else {
            viewHolder.imgCheck.setImageResource(R.drawable.option_normal_ico);
        }
    }




    /**
     * Does not call the listener, which lets the group update every row from inside a listener
     * callback without re-entering it.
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
        // Takes the initial state from the data instead of resetting it, so several rows may start
        // checked.
        isChecked = itemFieldData.selected;

        // Values starting with http:, https: or file: are used as given; any other value must be an
        // existing local path, else the URL stays empty.
        String imageUrl = "";
        if(!TextUtils.isEmpty(itemFieldData.value)){
            if(itemFieldData.value.startsWith("http:") || itemFieldData.value.startsWith("https:")){
                imageUrl = itemFieldData.value;
            }else if(itemFieldData.value.startsWith("file:")){
                imageUrl = itemFieldData.value;
            }else{
                File file = new File(itemFieldData.value);
                if(file.exists())
                    imageUrl = Uri.fromFile(file).toString();
            }

        }
        // Evicting both cache entries first makes displayImage fetch the picture again instead of
        // reusing a cached copy; any failure here is only logged and loading still goes ahead.
        try{
            ImageLoader.getInstance().getDiskCache().remove(imageUrl);
            ImageLoader.getInstance().getMemoryCache().remove(imageUrl);
        }catch(Exception ex){
            ex.printStackTrace();
        }
        // Loads asynchronously into imgPic with the options above; the two nulls mean no loading
        // listener and no progress listener.
        ImageLoader.getInstance().displayImage(imageUrl, viewHolder.imgPic,options,null,null);

        viewHolder.txtSource.setText(itemFieldData.getSourceName());

        // Redraws the icon for the state just copied from the data.
        setImage(isChecked);
    }

    static class ViewHolder {
        ImageView imgCheck;

        ImageView imgPic;

        TextView txtSource;

        View root;

        ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }
}
