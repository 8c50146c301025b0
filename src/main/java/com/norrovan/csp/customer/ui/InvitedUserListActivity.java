/*
 * Lists users who were already invited, page by page in a pull-to-refresh list, and lets the user
 * re-invite one of them by mobile number. Two view models report to this activity through the same
 * complete and fail signals, so each handler checks the signal's source. The list model feeds the
 * adapter and the paging state, and the invite model updates the chosen row and shows a success
 * dialog. One loading dialog field is shared by the first load and by re-invites.
 */
package com.norrovan.csp.customer.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norrovan.core.UISignal;
import com.norrovan.core.annotations.AsUISignal;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.adapter.InvitedListAdapter;
import com.norrovan.csp.customer.model.BatchInviteViewModel;
import com.norrovan.csp.customer.model.InvitedListViewModel;
import com.norrovan.csp.customer.request.InvitedListRequest;
import com.norrovan.csp.customer.utils.Utils;
import com.norrovan.csp.customer.view.XListView;

/**
 * 描述：已邀请用户列表<br>
 *
 */
public class InvitedUserListActivity extends BaseActivity implements View.OnClickListener {

    /** * The TAG. */
    private static final String TAG = "InvitedUserListActivity";

    /** * The Error view. */
    private View errorView;

    /** * The adapter. */
    private InvitedListAdapter adapter;


    /** * The dialog. */
    private Dialog dialog;
    /** * The invitedlistviewmodel. */
    private InvitedListViewModel invitedListViewModel;

    /** * The batchinviteviewmodel. */
    private BatchInviteViewModel batchInviteViewModel;
    /** * The currItem. */
    private InvitedListRequest.InvitedItem currItem;

    /* (non-Javadoc)
     * @see com.norrovan.csp.customer.ui.BaseActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invited_list);
        // 初始化默认的View注入
        ButterKnife.inject(this);
        invitedListViewModel = new InvitedListViewModel(this);
        invitedListViewModel.addObserver(this);
        batchInviteViewModel = new BatchInviteViewModel(this);
        batchInviteViewModel.addObserver(this);
        // initView has to follow the model setup because it reads invitedListViewModel's items for
        // the adapter.
        initView();
        // Requests the first page only after the list is wired, so the reply finds the adapter and
        // the list ready.
        loadData();
        refreshActivityTheme();
    }

    /**
     * complete
     *
     * @param uiSignal
     */
    @AsUISignal(name = "signal.ViewModel.FINISHED")
    public void complete(final UISignal uiSignal) {
        // Ends any pull-refresh or load-more animation, whichever model finished.
        stopLoad();
        if (dialog != null) {
            dialog.dismiss();
        }

        if (uiSignal.getSource() instanceof InvitedListViewModel) {
            adapter.setItems(invitedListViewModel.getItems());
            // Load-more stays enabled only while the model reports more pages.
            if (invitedListViewModel.isHasMore()) {
                mList.setPullLoadEnable(true);
            } else {
                mList.setPullLoadEnable(false);
            }
            adapter.notifyDataSetChanged();
        }

        if (uiSignal.getSource() instanceof BatchInviteViewModel) {
            // currItem is the row last passed to reInvite; its status fields are set to "0"
            // locally so the row redraws without the list being reloaded.
            if(currItem!= null){
                currItem.ouReqStatus = "0";
				currItem.overdue = "0";
                adapter.notifyDataSetChanged();
            }
            showSuccessDialog();
		}
    }
    
    private void showSuccessDialog() {
        // A plain dialog built from a layout, with no title and a transparent window background,
        // whose OK button only dismisses it.
        final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.invite_success_dialog);
		Window window = dialog.getWindow();
		window.setBackgroundDrawableResource(android.R.color.transparent);
		window.setGravity(24);
		Button btn = (Button)dialog.findViewById(R.id.ok);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

    @AsUISignal(name = "signal.ViewModel.FAILED")
    public void fail(final UISignal uiSignal) {
        // A failure also stops the list animations and dismisses the shared loading dialog before
        // the error text is shown.
        stopLoad();
        if (dialog != null) {
            dialog.dismiss();
        }

        if (uiSignal.getSource() instanceof InvitedListViewModel) {
            Utils.showErrorView(errorView, mErrorMessage, invitedListViewModel.getErrorMessage());
        }

        if (uiSignal.getSource() instanceof BatchInviteViewModel) {
            Utils.showErrorView(errorView, mErrorMessage, batchInviteViewModel.getErrorMessage());
        }
    }

    /**
     * stopLoad */
    private void stopLoad() {
        // Called both before a new page request and whenever either model signals.
        mList.stopLoadMore();
        mList.stopRefresh();
    }

    /**
     * initView
     */
    private void initView() {
        mCommonEditTitle.setText(getResources().getString(R.string.invited_list_title));
        mCommonEditLeftBtn.setOnClickListener(this);
        findViewById(R.id.common_edit_right_btn).setVisibility(View.INVISIBLE);
        // The right button is hidden twice, once through a lookup and once through the injected
        // field, and both refer to the same view id.
        mCommonEditRightBtn.setVisibility(View.INVISIBLE);
        errorView = findViewById(R.id.error_view);
        errorView.setVisibility(View.INVISIBLE);

        adapter = new InvitedListAdapter(this);
        // The adapter starts from the model's current items, before any page has loaded.
        adapter.setItems(invitedListViewModel.getItems());
        mList.setAdapter(adapter);
        mList.setPullLoadEnable(true);
        mList.setPullRefreshEnable(true);
        mList.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                // Each pull first clears the other pull's animation and then asks the model for
                // the first or next page, and the results arrive through complete or fail.
                stopLoad();
                invitedListViewModel.firstPage();
            }

            @Override
            public void onLoadMore() {
                stopLoad();
                invitedListViewModel.nextPage();
            }
        });

        adapter.setReInviteListener(new InvitedListAdapter.onReInvite() {

			@Override
			public void reInvite(InvitedListRequest.InvitedItem item) {
				// Only rows with a mobile number can be re-invited; the others get a message and
				// no request is sent.
				if (!TextUtils.isEmpty(item.mobile)) {
					// Reuses the loading dialog that loadData created in onCreate, before any row
					// could be tapped.
					dialog.show();
					// Stored so that complete can update this row; a second re-invite before the
					// reply replaces it.
					currItem = item;
					batchInviteViewModel.batchInvite(item.mobile, null);
				}else{
					alert("抱歉，手机端仅能邀请手机号注册的用户");
				}
			}
		});
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /*
     * (non-Javadoc)
     * @see
     * android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.common_edit_left_btn:
            this.finish();
            break;
        }
    }


    private void loadData() {
        // The same dialog object stays in the field for later re-invites.
        dialog = Utils.createLoadingDialog(this, true);
        dialog.show();
        invitedListViewModel.firstPage();
    }

    /* (non-Javadoc)
     * @see com.norrovan.csp.customer.ui.BaseActivity#onThemeChange()
     */
    @Override
    public void onThemeChange() {
        super.onThemeChange();
        refreshActivityTheme();
    }

    /**
     * Left empty, so a theme change does only what the base class does.
     */
    private void refreshActivityTheme() {
        
    }

    TextView mCommonEditTitle;
    ImageView mCommonEditLeftBtn;
    TextView mCommonEditRightBtn;
    RelativeLayout mCommonEditHeaderLayout;
    /**
     * The injected list, which stopLoad and the paging switch in complete also use.
     */
    XListView mList;
    TextView mErrorMessage;

}
