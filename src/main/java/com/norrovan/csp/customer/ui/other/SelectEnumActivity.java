/*
 * Shows a list of values of one enum type and hands the picked value back to the calling screen.
 * onCreate builds an EnumList, uses its view as the whole layout and registers its OK and cancel
 * callbacks. It then reads the "type" and "hideNoData" extras and only after that starts the load.
 * An OK pick returns the converted value under "object" with RESULT_OK, while cancel or back just
 * finishes. Resume and pause report this page to analytics under TAG.
 */
package com.norrovan.csp.customer.ui.other;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.norrovan.app.services.metadata.EnumValue;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.module.EnumList;
import com.norrovan.csp.customer.ui.BaseActivity;
import com.norrovan.csp.customer.utils.Utils;
import com.umeng.analytics.MobclickAgent;

public class SelectEnumActivity extends BaseActivity {
    private static final String TAG = "SelectEnum";
    /**
     * Static, so it is shared by every instance and replaced by each onCreate.
     */
    private static EnumList data;
    private String type;
    private boolean hideNoData = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        data = new EnumList(this);
        setContentView(data.getView());
        // Must run after data is created, since it registers callbacks on it.
        initMainView();
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            type = bundle.getString("type");
            hideNoData = bundle.getBoolean("hideNoData");
        }

        data.setTitle(getResources().getString(R.string.select_title));
        // Copied before loadData so the flag is in place when the list fills.
        data.hideNoData = hideNoData;
        data.loadData(type);

    }


    private void initMainView() {
        data.SetOnClickListener(new EnumList.OnClickListener() {

            @Override
            public void onOkClick(EnumValue value) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("object", Utils.convertEnumValue(value));
                Intent intent = new Intent();
                intent.putExtras(bundle);
                SelectEnumActivity.this.setResult(RESULT_OK, intent);
                SelectEnumActivity.this.finish();

            }

            @Override
            public void onCancelClick() {
                SelectEnumActivity.this.finish();
            }
        });

    }


    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press counts; repeats from a held key are ignored. Finishing without
        // setResult leaves the caller with RESULT_CANCELED.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            finish();

        }
        return false;
    }
}
