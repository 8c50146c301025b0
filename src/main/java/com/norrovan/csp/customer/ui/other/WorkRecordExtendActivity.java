/*
 * Edits the extra fields of a work record: a work type picked from a tag list, plus deal, offer
 * and receivable amounts. It hands them back to the caller as an activity result. The caller's
 * extras supply the starting values and the flags that hide single sections; getData copies them
 * into fields and views, and loadWorkType builds the tag list from cached enum metadata, checking
 * the tag whose name matches the incoming type. Tag clicks update workType, the confirm button
 * parses the three inputs and returns them with workType, and the back button just finishes. An
 * arrow icon switches the tag area between a 100dp height and the list's full height.
 */
package com.norrovan.csp.customer.ui.other;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norrovan.app.Application;
import com.norrovan.app.services.metadata.EnumMetadata;
import com.norrovan.app.services.metadata.EnumValue;
import com.norrovan.app.services.metadata.MetaDataService;
import com.norrovan.core.utils.Log;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.ui.BaseActivity;
import com.norrovan.csp.customer.utils.Utils;
import com.norrovan.csp.customer.view.CustomerTitleBackButton;
import com.norrovan.csp.customer.view.CustomerTitleSaveTextView;
import com.norrovan.csp.customer.view.CustomerTitleTextView;
import com.norrovan.csp.widgets.tagview.Tag;
import com.norrovan.csp.widgets.tagview.TagListView;
import com.norrovan.csp.widgets.tagview.TagView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class WorkRecordExtendActivity extends BaseActivity{
    /**
     * Cap on characters for each amount input, applied through LengthFilter; e.g. "123456.78" is
     * exactly 9 characters, so one more digit is rejected.
     */
    private static final int MAX_COUNT = 9;

    private double dealPriceValue;//成交金额
    private double offerPriceValue;//报价金额
    private double receivePriceValue;//应收款项
    private String workType;//工作记录类型

    private boolean disableDealPrice, disableOfferPrice, disableReceivePrice, disableRecordType;//是否隐藏对应控件

    private String workTypeCaptionValue;//工作记录类型标题
    /**
     * Whether the type area is currently expanded; the arrow click handler flips it after each
     * expand or close, so the next click does the opposite.
     */
    private boolean expand = false;

    CustomerTitleTextView commonEditTitle;//标题

    CustomerTitleBackButton commonEditLeftBtn;// 返回

    CustomerTitleSaveTextView commonEditRightBtn;// 保存

    TextView workTypeCaption;//  工作记录类型

    ImageView workTypeIco;//工作记录类型箭头

    TagListView typeList; //工作记录类型  列表

    EditText dealPrice;// 成交金额 输入项

    EditText offerPrice;// 报价金额 输入项

    LinearLayout typeView;

    LinearLayout type;

    RelativeLayout dealView;

    RelativeLayout offerView;


    TextView receivePriceCaption;//预收款项描述

    TextView receivePriceUnitCaption;//预收款项 单位

    EditText receivePrice;// 预收款项 输入项

    RelativeLayout receiveView;// 预收款项 区域

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.work_extend_activity);
        ButterKnife.inject(this);
        initView();
        // getData must run before loadWorkType because getWorkType reads workType to decide which
        // tag starts checked.
        getData();
        loadWorkType();
    }

    private void getData(){
        Bundle bundle = this.getIntent().getExtras();
        // With no extras every field keeps its default (null type, zero amounts, nothing hidden),
        // and the caption and amount texts stay as the layout sets them.
        if(bundle!=null) {
            workType = bundle.getString("workRecordType");//工作记录类型
            dealPriceValue = bundle.getDouble("dealPrice");//成交金额
            offerPriceValue = bundle.getDouble("offerPrice");//报价金额
            receivePriceValue = bundle.getDouble("receivePrice");//预收款项
            disableRecordType =  bundle.getBoolean("disableRecordType");//是否隐藏工作记录类型
            disableDealPrice =  bundle.getBoolean("disableDealPrice");//是否隐藏成交金额
            disableOfferPrice =  bundle.getBoolean("disableOfferPrice");//是否隐藏报价
            disableReceivePrice =  bundle.getBoolean("disableReceivePrice");//是否隐藏预收款项

            workTypeCaptionValue = bundle.getString("workTypeCaption");//自定义工作记录类型标题


            // Amounts are shown through Utils.formatPrice; an amount missing from the extras reads
            // as 0.0.
            dealPrice.setText(Utils.formatPrice(dealPriceValue));
            offerPrice.setText(Utils.formatPrice(offerPriceValue));
            receivePrice.setText(Utils.formatPrice(receivePriceValue));

            ///是否显示  “工作记录类型”
            if(disableRecordType){
                type.setVisibility(View.GONE);
            }

            ///是否显示  “成交金额”
            if(disableDealPrice){
                dealView.setVisibility(View.GONE);
            }

            ///是否显示  “报价”
            if(disableOfferPrice){
                offerView.setVisibility(View.GONE);
            }else{
                // Only the offer section is also made visible explicitly; the other sections keep
                // their layout visibility when not disabled, and hidden ones use GONE so they take
                // no space.
                offerView.setVisibility(View.VISIBLE);
            }

            ///是否显示  “预收款项”
            if(disableReceivePrice){
                receiveView.setVisibility(View.GONE);
            }

            ///展示 自定义工作记录类型标题
            if(!TextUtils.isEmpty(workTypeCaptionValue)){
                // Falls back to the fixed default caption when the extra is null or empty.
                workTypeCaption.setText(workTypeCaptionValue);
            }else{
                workTypeCaption.setText("工作类型");
            }
        }
    }

    /**
     * 加载 工作 类型
     *
     */
    private void loadWorkType() {
        List<Tag> tag = getWorkType();
        typeList.setTagList(tag, true);
    }

    private List<Tag> getWorkType() {
        List<Tag> tag = new ArrayList<>();

        MetaDataService metaDataService = Application.getService(MetaDataService.class);
        // Reads only the cached copy of the "workRecordType" enum; when it is absent the method
        // returns an empty list, and the tag list shows nothing.
        EnumMetadata result = metaDataService.getCachedEnumMetaData("workRecordType");
        if(result!=null){
            for(EnumValue e : result.values){
                // Inactive values are skipped. An incoming type that is no longer active therefore
                // gets no checked tag, yet workType keeps its value and is still returned on
                // confirm.
                if(e.isActive){
                    Tag t = new Tag();
                    t.setKey(e.name);
                    t.setTitle(e.label);
                    // Matching ignores case; e.g. an incoming "visit" checks the tag named
                    // "VISIT".
                    if(!TextUtils.isEmpty(workType)&&workType.equalsIgnoreCase(e.name)){
                        t.setChecked(true);
                    }
                    tag.add(t);
                }
            }
        }
        return tag;
    }

    private void initView(){
        commonEditLeftBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                WorkRecordExtendActivity.this.finish();
            }
        });

        commonEditRightBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // For each amount, blank text (after trimming) becomes 0, otherwise the text is
                // parsed as a double; analytics events fire only for non-empty deal and receivable
                // amounts.
                if(!TextUtils.isEmpty(dealPrice.getText().toString().trim())){
                    dealPriceValue = Double.parseDouble(dealPrice.getText().toString().trim());
                    MobclickAgent.onEvent(WorkRecordExtendActivity.this,"click-records-transaction-amount");
                }else{
                    dealPriceValue = 0;
                }

                if(!TextUtils.isEmpty(offerPrice.getText().toString().trim())){
                    offerPriceValue = Double.parseDouble(offerPrice.getText().toString().trim());
                }else{
                    offerPriceValue = 0;
                }

                if(!TextUtils.isEmpty(receivePrice.getText().toString().trim())){
                    MobclickAgent.onEvent(WorkRecordExtendActivity.this,"click-records-receivable-amount");
                    receivePriceValue = Double.parseDouble(receivePrice.getText().toString().trim());
                }else{
                    receivePriceValue = 0;
                }

                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // An unset type is returned as an empty string rather than left out, so the caller
                // always finds the key.
                if(!TextUtils.isEmpty(workType)){
                    MobclickAgent.onEvent(WorkRecordExtendActivity.this,"click-records-job-category");
                    bundle.putString("workRecordType", workType);
                }else{
                    bundle.putString("workRecordType", "");
                }
                bundle.putDouble("dealPrice", dealPriceValue);
                bundle.putDouble("offerPrice", offerPriceValue);
                bundle.putDouble("receivePrice", receivePriceValue);
                intent.putExtras(bundle);

                // Only this path sets RESULT_OK; the back button finishes without setting a
                // result, which Android reports as cancelled.
                WorkRecordExtendActivity.this.setResult(RESULT_OK, intent);
                WorkRecordExtendActivity.this.finish();
            }
        });

        commonEditTitle.setText("写工作记录-更多信息");
        commonEditRightBtn.setText("确定");
        typeList.setStyle(TagListView.STYLE.OPTION);

        // The length filter replaces any input filters the field had from the layout.
        dealPrice.setFilters(new InputFilter[] { new InputFilter.LengthFilter(MAX_COUNT) });

        addSelection(dealPrice);
        addSelection(receivePrice);
        addSelection(offerPrice);
        offerPrice.setFilters(new InputFilter[] { new InputFilter.LengthFilter(MAX_COUNT) });
        receivePrice.setFilters(new InputFilter[] { new InputFilter.LengthFilter(MAX_COUNT) });

        typeList.setOnTagClickListener(new TagListView.OnTagClickListener() {
            @Override
            public void onTagClick(TagView tagView, Tag tag) {
                // Unchecking a tag clears workType to null, which confirm then sends back as "".
                if(tag.isChecked()){
                    workType = tag.key;
                }else{
                    workType = null;
                }
            }
        });


        typeList.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                Log.d("aaaa",typeList.getMaxHeight()+"");
                // The arrow is shown only when the list's full height exceeds 100dp, the collapsed
                // height used by close; this is checked again on every layout pass of typeList.
                if (typeList.getMaxHeight() > Utils.dipToPx(WorkRecordExtendActivity.this, 100.0F)) {
                    workTypeIco.setVisibility(View.VISIBLE);
                } else {
                    workTypeIco.setVisibility(View.GONE);
                }
            }
        });
        workTypeIco.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!expand){
                    expand();
                    expand = true;
                }else{
                    close();
                    expand = false;
                }
            }
        });
    }

    private void addSelection(final EditText editText) {

        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Moves the cursor to the end of the existing text when the field gains focus, so
                // new digits are placed after the current amount.
                if (hasFocus && editText.getText().toString().length() > 0) {
                    editText.setSelection(editText.getText().toString()
                            .length());
                }
            }
        });
    };

    private void close(){
        // Turns the arrow from 180 back to 360 degrees around its center. fillAfter holds the
        // final angle, and clearAnimation first drops the previously held rotation.
        RotateAnimation an = new RotateAnimation(180, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        an.setDuration(100); //设置动画持续时间
        an.setFillEnabled(true);
        an.setFillAfter(true); //不回到起始位置
        workTypeIco.clearAnimation();
        workTypeIco.startAnimation(an);
        // Collapses the area to 100dp, the same threshold the layout listener uses to decide
        // whether the arrow appears.
        setTypeView(Utils.dipToPx(this,100.0F));
    }

    private void expand(){
        // Mirrors close: turns the arrow from 0 to 180 degrees and keeps it there.
        RotateAnimation an = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        an.setDuration(100); //设置动画持续时间
        an.setFillEnabled(true);
        an.setFillAfter(true); //不回到起始位置
        workTypeIco.clearAnimation();
        workTypeIco.startAnimation(an);
        // Expands the area to typeList.getMaxHeight so every tag row fits.
        setTypeView(typeList.getMaxHeight());
    }

    private void setTypeView(int maxHeight){
        // The cast requires typeView's parent to be a LinearLayout; setting the params again makes
        // the new height take effect on the next layout.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)typeView.getLayoutParams();
        params.height = maxHeight;
        typeView.setLayoutParams(params);
    }


    /**
     * These lifecycle overrides only delegate to BaseActivity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
