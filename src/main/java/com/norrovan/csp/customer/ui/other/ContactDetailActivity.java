/*
 * Shows one contact, loaded by id from the intent, and lets the user edit it, delete it, discard a
 * failed upload or switch address-book sync on and off. onCreate binds the views, builds a
 * one-page pager around a ContactDetailView, then loads and binds the contact; bindData fills the
 * header, the error banner and the page, and privilege checks decide whether the edit button and
 * sync row show. The switch state lives as a Boolean tag on the syncState image: switching on goes
 * through SyncContactViewModel, whose finished signal reaches onFinish, and switching off runs
 * CancelSyncAsyncTask. EventBus events re-read the sync state or rebind the contact, so the screen
 * follows changes made elsewhere.
 */
package com.norrovan.csp.customer.ui.other;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norrovan.core.UISignal;
import com.norrovan.core.annotations.AsUISignal;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.data.ContactV3;
import com.norrovan.csp.customer.data.CustomerV3;
import com.norrovan.csp.customer.logical.ContactHeadOperation;
import com.norrovan.csp.customer.logical.PrivilegeOperation;
import com.norrovan.csp.customer.model.BaseSaveModel;
import com.norrovan.csp.customer.model.ContactSaveViewModel;
import com.norrovan.csp.customer.synccontact.SyncABContactManager;
import com.norrovan.csp.customer.synccontact.SyncMessage;
import com.norrovan.csp.customer.synccontact.SyncToolUtils;
import com.norrovan.csp.customer.ui.BaseActivity;
import com.norrovan.csp.customer.ui.sync.SelectNeedMergerABContactActivity;
import com.norrovan.csp.customer.ui.sync.SyncMergeContactActivity;
import com.norrovan.csp.customer.ui.sync.viewmodel.SyncContactViewModel;
import com.norrovan.csp.customer.utils.Utils;
import com.norrovan.csp.customer.view.MyScrollView;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import me.drakeet.materialdialog.MaterialDialog;

public class ContactDetailActivity extends BaseActivity {
    private final static String TAG = "ContactDetail";
    TextView mUploadFailedText;
    Button mDiscardBtn;
    RelativeLayout mDiscardView;
    TextView mFirstName;
    RelativeLayout mFirstNameView;
    ImageView syncState;
    RelativeLayout syncView;
    TextView title_tv;
    TextView menu_btn;
    MyScrollView scrollBottom;
    ImageView head;
    TextView userNameTextView;
    /**
     * Set in initViews and used by the switch listener and CancelSyncAsyncTask, where this does
     * not refer to the activity.
     */
    private Context context;
    private ContactV3 mContact;
    private CustomerV3 mCustomer;
    private ViewPager mPager;

    /**
     * Pages served by MyViewPagerAdapter; initTabView adds only the ContactDetailView page, so the
     * pager has one page.
     */
    private final ArrayList<View> pagerItemList = new ArrayList<View>();
    private MyViewPagerAdapter mPagerAdapter;

    /**
     * Stays 0 when the extras lack a "contact" key, because Bundle.getLong returns 0 for a missing
     * key; initData treats 0 as no contact.
     */
    private long contactId;
    private ContactDetailView pageContactDetail;

    private ContactSaveViewModel viewModel;
    private SyncContactViewModel syncContactViewModel;
    /**
     * Loading dialog created in initViews, shown before each sync toggle and dismissed by onFinish
     * or CancelSyncAsyncTask.onPostExecute.
     */
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.contact_detail_activity);
        ButterKnife.inject(this);
        // Order matters: bindData, reached through initData, uses the injected views and
        // pageContactDetail, so initViews and initTabView must run first.
        initViews();
        initTabView();
        initData();

        // Both view models are created after the first bindData, which does not use them; they
        // serve later clicks, and addObserver lets onFinish receive their finished signal.
        viewModel = new ContactSaveViewModel(this);
        viewModel.addObserver(this);

        syncContactViewModel = new SyncContactViewModel(this);
        syncContactViewModel.addObserver(this);
        // Registers for SyncMessage and DataChangedEvent. onDestroy unregisters.
        EventBus.getDefault().register(this);
    }

    /**
     * With extras present, a zero id or an id unknown to the data manager leaves mContact null, so
     * the user gets an alert and the screen closes. With no extras at all neither branch runs and
     * the views stay unbound.
     */
    private void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            contactId = bundle.getLong("contact");
            if (contactId != 0) {
                this.mContact = Utils.getDataManager().getContact(contactId);
            }

            if (this.mContact != null) {
                bindData();
            } else {
                alert(getString(R.string.contact_not_exist));
                finish();
            }
        }
    }

    /**
     * Runs on first load and again after each MODIFY or ADD event, so every branch sets visibility
     * both ways instead of relying on the previous state.
     */
    private void bindData() {
        // 联系人详情
        pageContactDetail.setContactMap(mContact);

        userNameTextView.setText(mContact.name);
        ContactHeadOperation contactHeadOperation = new ContactHeadOperation(this);
        // Without a logo the header shows the first character of the name in place of the image,
        // e.g. "Anna" shows "A"; an empty name leaves that text unchanged.
        if (TextUtils.isEmpty(mContact.logo)) {
            mFirstNameView.setVisibility(View.VISIBLE);
            head.setVisibility(View.INVISIBLE);
            if (!TextUtils.isEmpty(mContact.name)) {
                mFirstName.setText(mContact.name.substring(0, 1));
            }
        } else {
            mFirstNameView.setVisibility(View.INVISIBLE);
            head.setVisibility(View.VISIBLE);
            // Logos starting with "http" go through Utils.formatImageUrl first; any other value is
            // passed to displayHead as stored.
            if (mContact.logo.startsWith("http")) {
                contactHeadOperation.displayHead(head, Utils.formatImageUrl(mContact.logo));
            } else {
                contactHeadOperation.displayHead(head, mContact.logo);
            }
        }
        setDiscardView();

        // 编辑按钮
        if (PrivilegeOperation.getInstance().canOperateOnOwner(mContact.privilege, mContact.owner, mContact.id)) {
            menu_btn.setVisibility(View.VISIBLE);
        } else {
            menu_btn.setVisibility(View.INVISIBLE);
        }

        // 同步通讯录入口
        if (PrivilegeOperation.getInstance().canOperateOnOwner(mContact.privilege, mContact.owner, mContact.id)) {
            syncView.setVisibility(View.VISIBLE);
            // The sync state is read only when the row is visible, so only a visible switch
            // carries a tag for the click listener to read.
            loadSyncState();
        } else {
            syncView.setVisibility(View.GONE);
        }
    }

    /**
     * Switch is on when the sync manager returns a related address-book id greater than 0, and off
     * for 0 or below. Any exception also sets it off and goes to SyncToolUtils.handleSyncError, so
     * the tag is always set.
     */
    private void loadSyncState() {
        try {
            long abId = SyncABContactManager.getInstance(this).getRelatedAbContactId(mContact.localId);
            if (abId > 0) {
                this.setSwitch(true);
            } else {
                this.setSwitch(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.setSwitch(false);
            SyncToolUtils.handleSyncError();
        }
    }

    /**
     * The dialog is hidden for signals from either view model, but only signals from the sync
     * model are examined. Result 1 or 2 re-reads the switch, 3 opens the merge screen, 4 goes to
     * the sync error handler, and 5 opens the address-book selection screen with the app contact
     * id. Any other value only hides the dialog.
     */
    @AsUISignal(name = "signal.ViewModel.FINISHED")
    public void onFinish(UISignal signal) {
        hideDialog();
        if (signal.getSource() instanceof SyncContactViewModel) {
            int syncResult = syncContactViewModel.getSyncResult();
            if (syncResult == 1 || syncResult == 2) {
                loadSyncState();
            } else if (syncResult == 3) {
                startActivity(SyncMergeContactActivity.class);
            } else if (syncResult == 4) {
                SyncToolUtils.handleSyncError();
            } else if (syncResult == 5) {
                Bundle bundle = new Bundle();
                bundle.putLong("appContactId", syncContactViewModel.getAppContactId());
                startActivity(SelectNeedMergerABContactActivity.class, bundle);
            }
        }
    }

    private void showDialog() {
        try {
            dialog.show();
        } catch (Exception ignore) {

        }
        dialog.show();
    }

    /**
     * Exceptions from dismiss are swallowed, so a result arriving after the window state has
     * changed does not end the screen.
     */
    private void hideDialog() {
        try {
            dialog.dismiss();
        } catch (Exception ignore) {

        }
    }

    /**
     * The tag is the switch's only state; the click listener unboxes it with a Boolean cast, so it
     * must be set before the first click.
     */
    private void setSwitch(boolean on) {
        syncState.setTag(on);
        if (on) {
            syncState.setImageResource(R.drawable.switch_on);
        } else {
            syncState.setImageResource(R.drawable.switch_off);
        }
    }

    /**
     * Only opType 2 reloads the switch. CancelSyncAsyncTask posts opType 1, which this handler
     * ignores; that task reloads in onPostExecute instead.
     */
    public void onEventMainThread(SyncMessage message) {
        int opType = message.getOpType();
        if (opType == 2) {
            loadSyncState();
        }
    }

    /**
     * A nonzero syncErrorCode shows the banner. A null or empty error message becomes "" so the
     * format string always gets an argument.
     */
    private void setDiscardView() {
        if (mContact.syncErrorCode != 0) {
            mDiscardView.setVisibility(View.VISIBLE);
            String errorMsg = "";
            if (!TextUtils.isEmpty(mContact.syncErrorMsg)) {
                errorMsg = mContact.syncErrorMsg;
            }
            mUploadFailedText.setText(this.getString(R.string.upload_error_message, errorMsg));
        } else {
            mDiscardView.setVisibility(View.INVISIBLE);
        }
    }

    private void initViews() {
        ButterKnife.inject(this);
        context = this;
        dialog = Utils.createLoadingDialog(this, true);
        title_tv.setText(getResources().getString(R.string.contact_detail_title));
        menu_btn.setText(getString(R.string.edit_caption));
        // 滚动按钮
        scrollBottom.setOnScrollListener(new MyScrollView.OnScrollListener() {
            @Override
            public void onScroll(int scrollY) {
            }
        });

        // System contacts only get a tip. Otherwise the tag gives the current state: false starts
        // a sync through the view model, true cancels it on a background thread. Either way the
        // dialog shows until a result arrives.
        syncState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(context, "click-contact-info-sync-switch");
                if (PrivilegeOperation.isSystemId(mContact.id)) {
                    alert(getResources().getString(R.string.demo_contact_detail_tip));
                    return;
                }

                boolean checked = (Boolean) syncState.getTag();
                if (!checked) {
                    showDialog();
                    syncContactViewModel.syncAppContactToABContact(mContact.localId);
                } else {
                    showDialog();
                    new CancelSyncAsyncTask().execute(mContact.localId);
                }
            }
        });
    }

    /**
     * Handles clicks forwarded by the view injector; ids without a case do nothing.
     */
    protected void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.common_edit_left_btn:
                this.finish();
                break;
            case R.id.common_edit_right_btn:
                // 添加--编辑按钮
                editContact();
                break;
            case R.id.discard_btn:
                resetContact();
                break;

            default:
                break;
        }

    }

    /**
     * Hides the banner, asks the view model to reset the contact's sync state and closes the
     * screen without waiting for the result.
     */
    private void resetContact() {
        mDiscardView.setVisibility(View.INVISIBLE);
        viewModel.resetSyncState(mContact);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 编辑联系人
     */
    private void editContact() {
        if (PrivilegeOperation.isSystemId(mContact.id)) {
            alert(getResources().getString(R.string.demo_contact_detail_tip));
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putLong("contact", mContact.id);
        startActivity(ContactAddActivity.class, bundle);
    }

    /**
     * Builds the single page and the adapter, then hooks the page's route and delete callbacks to
     * this activity.
     */
    private void initTabView() {

        mPager = (ViewPager) findViewById(R.id.contact_pager);
        // 加载联系人信息实体视图
        pageContactDetail = new ContactDetailView(this);
        pagerItemList.add(pageContactDetail.getView());

        mPagerAdapter = new MyViewPagerAdapter();
        mPager.setAdapter(mPagerAdapter);
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        pageContactDetail.addRouteClickListener(new ContactDetailView.RouteClickListener() {
            @Override
            public void onRouteClick() {

                // Only checks the network and whether the address can be found, alerting on either
                // failure; when both pass, nothing further happens here.
                String contactAddress = mContact.address;

                if (!isNetWorkOk()) {// 是否有网络
                    alert(getResources().getString(R.string.no_net_query_line));
                    return;
                }
                if (!Utils.isAddressSearchable(contactAddress)) {// 查询客户地址是否可以搜索到
                    alert(getResources().getString(R.string.can_not_found_customer_in_map));
                    return;
                }
            }
        });
        // 注册删除联系人事件
        pageContactDetail.addDeleteListener(new ContactDetailView.OnDeleteClickListener() {
            @Override
            public void onDeleteClick() {
                deleteBtnClick();
            }
        });
    }

    /**
     * Only CONTACT events apply. The changed contact matches when its id or its localId equals
     * this contact's id: with mContact.id 42, a contact with id 42, or with id 7 and localId 42,
     * is bound. MODIFY and ADD replace mContact and rebind; DELETE does nothing.
     */
    public void onEventMainThread(BaseSaveModel.DataChangedEvent event) {
        String eventType = event.getTypeName();
        if (eventType.equals(BaseSaveModel.OperationType.CONTACT.getTypeName())) {
            long id = event.getId();
            ContactV3 contact = Utils.getDataManager().getContact(id);
            if (contact == null || (contact.id != mContact.id && contact.localId != mContact.id)) {
                return;
            }

            if (event.getChangedType() == BaseSaveModel.DataChangedType.MODIFY || event.getChangedType() == BaseSaveModel.DataChangedType.ADD) {
                this.mContact = contact;
                bindData();
            } else if (event.getChangedType() == BaseSaveModel.DataChangedType.DELETE) {
            }
        }
    }

    /**
     * 删除联系人
     */
    private void deleteBtnClick() {
        // Asks for confirmation; only the positive button has a callback, so cancelling just
        // closes the dialog.
        new MaterialDialog(this).setTitle(R.string.friendly_warning).setMessage(R.string.del_contact_dialog_msg).setPositiveButton(R.string.ok).setNegativeButton(R.string.cancel).setButtonCallback(
                new MaterialDialog.ButtonCallback() {

                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        dialog.dismiss();
                        deleteContact();
                    }
                }).show();// 弹出
    }

    /**
     * 删除联系人
     */
    private void deleteContact() {
        // The screen closes right after the delete request, without waiting for its outcome.
        viewModel.deleteContact(mContact);
        finish();
    }

    @Override
    protected void onResume() {
        // Analytics page timing is keyed by TAG; onPause ends the page started here.
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the register call in onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

    /**
     * Returns each page view as its own key object, so isViewFromObject compares identity; pages
     * come from pagerItemList by position.
     */
    private class MyViewPagerAdapter extends PagerAdapter {

        @Override
        public void destroyItem(ViewGroup container, int position, Object view) {
            container.removeView(pagerItemList.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pagerItemList.get(position), 0);
            return pagerItemList.get(position);
        }

        @Override
        public int getCount() {
            return pagerItemList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

    /**
     * 取消同步异步任务
     */
    class CancelSyncAsyncTask extends AsyncTask<Long, Integer, Boolean> {

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            hideDialog();

            if (result) {
                loadSyncState();
            }
        }

        @Override
        protected Boolean doInBackground(Long... params) {
            final long clocalId = params[0];
            boolean result;
            try {
                SyncABContactManager.getInstance(context).unmarkSyncedContact(clocalId);
                // 发送取消同步消息
                EventBus.getDefault().post(new SyncMessage(1, clocalId));
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
                result = false;
            }
            return result;
        }

    }
}
