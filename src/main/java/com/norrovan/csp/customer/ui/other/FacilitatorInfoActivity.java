/*
 * Displays a facilitator's name, code and address, read from a Serializable extra in the starting
 * intent. onCreate sets the layout, binds the views, then hides the add button, bind prompt and
 * bind button. After that it fills the three texts from the extra and colours the root view from
 * the current theme. Binding must come before initView, setData and the theme step, because all
 * three use the bound fields.
 */
package com.norrovan.csp.customer.ui.other;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.data.Facilitator;
import com.norrovan.csp.customer.ui.BaseActivity;
import com.norrovan.csp.customer.view.CustomerMainButton;
import com.norrovan.csp.customer.view.CustomerTitleAddButton;
import com.norrovan.csp.themes.ThemeManager;

public class FacilitatorInfoActivity extends BaseActivity {

    TextView mCommonViewTitle;
    CustomerTitleAddButton mCommonViewRightBtn;
    TextView mName;
    TextView mCode;
    TextView mAddress;
    TextView mBindPromptText;
    CustomerMainButton mBindBtn;
    View bgView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.facilitatorinfo_activity);
        ButterKnife.inject(this);
        initView();
        getData();
        refreshActivityTheme();
    }

    private void getData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // The key must match the sender's spelling exactly. With no extras, or no Facilitator
            // under this key, the texts keep what the layout gives them.
            Facilitator facilitator = (Facilitator) bundle.getSerializable("facilicator");
            if (facilitator != null)
                setData(facilitator);
        }
    }

    private void setData(Facilitator facilitator) {
        mName.setText(facilitator.facilitatorName);
        mCode.setText(facilitator.code);
        mAddress.setText(facilitator.address);
    }

    private void refreshActivityTheme() {
        // The color is looked up by name from the ThemeManager singleton each time this runs, and
        // it is applied only once in onCreate.
        bgView.setBackgroundColor(ThemeManager.getInstance().getColor("public_listviewcell_bgcolor"));
    }

    private void initView() {
        mCommonViewTitle.setText("服务商");
        mCommonViewRightBtn.setVisibility(View.INVISIBLE);
        mBindPromptText.setVisibility(View.GONE);
        mBindBtn.setVisibility(View.GONE);
    }

    /**
     * Only the left title button is routed here, and it closes the screen; any other id is
     * ignored.
     */
    protected void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.common_view_left_btn:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
