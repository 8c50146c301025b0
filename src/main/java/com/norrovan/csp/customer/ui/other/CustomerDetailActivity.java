/*
 * Shows one customer: a header view, a two-page pager (work records at index 0, contacts at index
 * 1), a title-bar pop-up menu and a sliding tool drawer with a dimming mask. onCreate binds views,
 * builds the pages, resolves the customer from the intent's "customer" id, then loads both lists
 * after a short delay. From then on, EventBus events keep the header and the lists in step with
 * data changes and sync results. Deletion goes through CustomerSaveViewModel, whose FINISHED and
 * FAILED signals both close the screen. mCustomer is the shared state; nearly every action does
 * nothing or shows a message while it is null.
 */
package com.norrovan.csp.customer.ui.other;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SlidingDrawer;

import butterknife.ButterKnife;

import com.norrovan.app.Application;
import com.norrovan.app.services.AccountPreferences;
import com.norrovan.app.services.metadata.EnumValue;
import com.norrovan.core.UISignal;
import com.norrovan.core.annotations.AsUISignal;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.adapter.PopMenuListAdapter;
import com.norrovan.csp.customer.data.AtUser;
import com.norrovan.csp.customer.data.ContactV3;
import com.norrovan.csp.customer.data.CustomerV3;
import com.norrovan.csp.customer.data.WorkRecordV3;
import com.norrovan.csp.customer.logical.PrivilegeOperation;
import com.norrovan.csp.customer.logical.Sync;
import com.norrovan.csp.customer.model.BaseSaveModel;
import com.norrovan.csp.customer.model.CustomerSaveViewModel;
import com.norrovan.csp.customer.module.CustomerRecordList;
import com.norrovan.csp.customer.synccontact.SyncMessage;
import com.norrovan.csp.customer.ui.BaseActivity;
import com.norrovan.csp.customer.utils.Utils;
import com.norrovan.csp.customer.view.NorrovanPageSelect;
import com.norrovan.csp.customer.view.CustomerTitleAddButton;
import com.norrovan.csp.customer.view.CustomerTitleBackButton;
import com.norrovan.csp.customer.view.CustomerTitleTextView;
import com.norrovan.csp.customer.view.NotScrollViewPager;
import com.norrovan.csp.speex.recorder.CMSpeexPlayer;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.materialdialog.MaterialDialog;

/**
 * 客户详情界面
 */
public class CustomerDetailActivity extends BaseActivity {
    /**
     * Used as the page name for MobclickAgent.onPageStart in onResume and onPageEnd in onPause, so
     * the two calls pair up.
     */
    private static final String TAG = "CustomerDetail";

    /**
     * Extra key read in initData; its value is compared case-insensitively with the section
     * constants below.
     */
    public static final String BUNDLE_KEY_SECTION = "section";

    /**
     * Selects the contacts page (index 1) when passed under BUNDLE_KEY_SECTION; any other value
     * leaves the records page selected.
     */
    public static final String BUNDLE_VALUE_SECTION_CONTACT = "contact";

    public static final String BUNDLE_VALUE_SECTION_RECORD = "workRecord";

    /**
     * Container that receives customerDetailView's view in initViews.
     */
    LinearLayout body;

    /**
     * Tab strip; tab positions match pager indices because tabs and pages are added in the same
     * order.
     */
    NorrovanPageSelect customerDetailPageSelect;

    CustomerTitleTextView commonViewTitle;

    CustomerTitleBackButton commonViewLeftBtn;

    CustomerTitleAddButton commonViewRightBtn;

    ImageView topBack;

    RelativeLayout root;

    ImageView expand;

    /**
     * Bottom tool drawer; opening and closing it fades the mask in and out.
     */
    SlidingDrawer dropTool;

    LinearLayout tool;

    LinearLayout bottom;

    /**
     * Dimming layer shown while the drawer is open; tapping it closes the drawer.
     */
    LinearLayout mask;

    ScrollView bodyScroll;

    NotScrollViewPager mPager;

    private PopupWindow introductionPopupWindow;

    /**
     * 客户实体
     */
    private CustomerV3 mCustomer;

    /**
     * The order of this list defines the pager indices: records first, then contacts.
     */
    private ArrayList<View> pagerItemList;

    /**
     * Loading dialog created in onCreate and dismissed by the view-model signal handlers.
     */
    private Dialog dialog;

    private CustomerDetailView customerDetailView;

    private CustomerDetailContactView contactView;

    private CustomerRecordList recordList;

    private CustomerSaveViewModel viewModel;

    /**
     * Read from the "customer" extra. A value of 0, which Bundle.getLong also returns when the key
     * is absent, leaves mCustomer null.
     */
    private long customerId;

    /**
     * Kept from onCreate so initTabView can hand it to CustomerRecordList; it must be set before
     * initViews runs.
     */
    private Bundle saveInstance;

    private MyViewPagerAdapter mPagerAdapter;

    private String showDetail;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Must happen before initViews, which reaches initTabView, where this bundle is passed on.
        saveInstance = bundle;
        setContentView(R.layout.customer_detail_main);

        // Fields must be bound before initViews, which uses body, commonViewTitle, mask and
        // dropTool directly.
        ButterKnife.inject(this);
        dialog = Utils.createLoadingDialog(CustomerDetailActivity.this, true);
        initViews();
        // Runs after initViews because updateData and the section selection use the title, the
        // header view and the pager built there.
        initData();
        AccountPreferences preferences = Application.getService(AccountPreferences.class);
        if (preferences != null && preferences.isShowCustomerDetailGuide()) {
            // The flag is cleared at once, so the guide appears only on the first visit even if
            // the delayed pop-up throws and is swallowed below.
            preferences.setShowCustomerDetailGuide(false);
            // Hidden while the guide is pending; popupIntroductionDialog makes the drawer visible
            // again after showing the pop-up.
            dropTool.setVisibility(View.INVISIBLE);

            // Posted 100 ms later, giving the layout time to be laid out before the pop-up is
            // placed relative to dropTool; any failure is only logged.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    try {
                        popupIntroductionDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 100);
        }

        // The activity observes this model; its FINISHED and FAILED signals are handled by
        // doSignalFinished and doSignalFailed.
        viewModel = new CustomerSaveViewModel(this);
        viewModel.addObserver(this);
        // Registration here is undone in onDestroy.
        EventBus.getDefault().register(this);

        MobclickAgent.onEvent(this, "customer-detail");
        // Delayed like the guide; by then initData has set mCustomer, which loadData needs.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                loadData();
            }
        }, 100);

        Sync.startSync(this, true);
    }

    private void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            customerId = bundle.getLong("customer");
            // Looks up mCustomer, then shows it in the header and title. If the lookup fails,
            // finish() is requested, but the following lines still run against a null mCustomer,
            // and updateData skips it.
            reLoadData();
            updateData();
            String showLocation = bundle.getString(BUNDLE_KEY_SECTION);
            if (showLocation != null) {
                if (showLocation.equalsIgnoreCase(BUNDLE_VALUE_SECTION_CONTACT)) {
                    // Moves both the tab strip and the pager to index 1, the contacts page;
                    // setCurrentItem with false skips the scroll animation.
                    customerDetailPageSelect.setSelect(1);
                    mPager.setCurrentItem(1, false);
                }
            }
        }
    }

    /**
     * Starts loading both pages for the current customer; does nothing when the customer was not
     * found.
     */
    private void loadData() {
        if (mCustomer != null) {
            contactView.loadData(mCustomer.id);
            recordList.loadData(mCustomer.id);
        }
    }

    /**
     * Type 1 only stops both loading indicators. Any other type also reloads the lists named in
     * dataChange. For example, dataChange {4} reloads only the records and {4, 5} reloads both.
     */
    public void onEventMainThread(BaseSaveModel.SyncLoadEndEvent event) {
        if (event.type == 1) {
            contactView.stopLoad();
            recordList.stopLoad();
        } else {
            if (mCustomer != null) {
                contactView.stopLoad();
                recordList.stopLoad();
                // 5: contacts changed, 4: work records changed
                if (event.dataChange != null && event.dataChange.contains(5)) {
                    contactView.loadData(mCustomer.id);
                }
                if (event.dataChange != null && event.dataChange.contains(4)) {
                    recordList.loadData(mCustomer.id);
                }
            }
        }
    }

    private void initViews() {
        pagerItemList = new ArrayList<View>();
        ButterKnife.inject(this);
        // Looks up the same pager id that the injector already bound.
        mPager = (NotScrollViewPager) this.findViewById(R.id.pager);

        // 显示客户详细信息
        customerDetailView = new CustomerDetailView(CustomerDetailActivity.this);
        body.addView(customerDetailView.getView());

        // Placeholder title; updateData replaces it with the customer's name once a customer is
        // loaded.
        commonViewTitle.setText("客户详情");
        commonViewRightBtn.setImageResource(R.drawable.title_more);

        customerDetailPageSelect = (NorrovanPageSelect) this.findViewById(R.id.customer_detail_page_select);
        final String contactTitle = getResources().getString(R.string.contact);
        final String recordTitle = getResources().getString(R.string.record);
        // Records is added first so its tab is position 0, matching the records page at pager
        // index 0; onPageSelect passes the tab position straight to the pager.
        customerDetailPageSelect.addPage(recordTitle);
        customerDetailPageSelect.addPage(contactTitle);
        customerDetailPageSelect.addPageSelectListener(new NorrovanPageSelect.PageSelect() {

            @Override
            public void onPageSelect(int position) {
                mPager.setCurrentItem(position);
            }

        });
        initTabView();

        // The mask draws at 10% opacity; the alpha animations below run on top of that.
        mask.setAlpha(0.1f);
        // The drawer starts open, so the mask is shown on entry.
        dropTool.animateOpen();
        dropTool.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {

            @Override
            public void onDrawerOpened() {
                // The arrow icon tracks the drawer state: down while open, up while closed.
                expand.setImageResource(R.drawable.customer_detail_expand_down_ico);
                AlphaAnimation animation = new AlphaAnimation(0.5f, 1.0f);
                animation.setDuration(100);
                // setFillAfter keeps the end alpha after the 100 ms fade instead of jumping back.
                animation.setFillAfter(true);
                mask.setVisibility(View.VISIBLE);
                mask.startAnimation(animation);
                animation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                        mask.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                    }
                });
            }
        });

        dropTool.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {

            @Override
            public void onDrawerClosed() {
                expand.setImageResource(R.drawable.customer_detail_expand_up_ico);
                // Fades out; the mask is hidden only when the animation ends, so the fade stays
                // visible. clearAnimation removes the kept alpha so the next opening starts fresh.
                AlphaAnimation animation = new AlphaAnimation(1f, 0.5f);
                animation.setDuration(100);
                animation.setFillAfter(true);
                mask.startAnimation(animation);
                animation.setAnimationListener(new AlphaAnimation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mask.clearAnimation();
                        mask.setVisibility(View.GONE);
                    }
                });
            }
        });

        mask.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dropTool.animateClose();
            }
        });

        // The header's delete action goes through the same confirmation dialog as the menu's "del"
        // entry.
        customerDetailView.addDeleteClickListener(new CustomerDetailView.OnDeleteClickListener() {
            @Override
            public void onDeleteClick() {
                deleteBtnClick();
            }
        });
    }

    @Override
    protected void onResume() {
        // Paired with onPageEnd and onPause in onPause.
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
        super.onResume();
    }

    private void reLoadData() {
        // 0 means no customer id was passed, so mCustomer stays null.
        if (customerId != 0) {
            mCustomer = Utils.getDataManager().getCustomerById(customerId);
            if (mCustomer == null) {
                // The activity closes when the id is no longer in the local data.
                alert(getString(R.string.customer_not_exist));
                finish();
            }
        }
    }

    /**
     * Does nothing while no customer is loaded.
     */
    public void onEventMainThread(final SyncMessage msg) {
        if (mCustomer != null) {
            contactView.loadData(mCustomer.id);
        }
    }

    public void onEventMainThread(BaseSaveModel.DataChangedEvent changedEvent) {
        // Dispatches on the entity type. Contact and record changes are applied only when the
        // event's parent id equals the shown customer's id; the change type picks remove, reload
        // or add on the matching list.
        if (changedEvent.getTypeName().equals(BaseSaveModel.OperationType.CUSTOMER.getTypeName())) {
            refreshCustomer(changedEvent);
        } else if (changedEvent.getTypeName().equals(BaseSaveModel.OperationType.CUSTOMER_CONTACT.getTypeName())) {
            final long id = changedEvent.getId();
            if (mCustomer != null && changedEvent.getParentId() == mCustomer.id) {

                if (changedEvent.getChangedType() == BaseSaveModel.DataChangedType.DELETE) {
                    contactView.removeItem(id);
                } else if (changedEvent.getChangedType() == BaseSaveModel.DataChangedType.MODIFY) {
                    contactView.reloadItem(id);
                } else if (changedEvent.getChangedType() == BaseSaveModel.DataChangedType.ADD) {
                    contactView.addItem(id);
                }
            }

        } else if (changedEvent.getTypeName().equals(BaseSaveModel.OperationType.CUSTOMER_RECORD.getTypeName())) {
            final long id = changedEvent.getId();
            if (mCustomer != null && changedEvent.getParentId() == mCustomer.id) {
                if (changedEvent.getChangedType() == BaseSaveModel.DataChangedType.DELETE) {
                    recordList.removeItem(id);
                } else if (changedEvent.getChangedType() == BaseSaveModel.DataChangedType.MODIFY) {
                    recordList.reloadItem(id);
                } else if (changedEvent.getChangedType() == BaseSaveModel.DataChangedType.ADD) {
                    recordList.addItem(id);
                }
            }
            // A record change can affect what the header shows, so the parent customer is re-read
            // through a synthetic MODIFY event. refreshCustomer reads only its id and change type,
            // and it drops the event when the id is not this customer's.
            refreshCustomer(new BaseSaveModel.DataChangedEvent(changedEvent.getParentId(),
                    BaseSaveModel.DataChangedType.MODIFY.getTypeName(), BaseSaveModel.DataChangedType.MODIFY));
        } else if (changedEvent.getTypeName().equals(BaseSaveModel.OperationType.RECORD_COMMENT.getTypeName())) {
            final long id = changedEvent.getId();
            // A comment event carries the id of the record it belongs to, so only that row is
            // reloaded.
            reloadRecord(id);
        }
    }

    private void reloadRecord(long id) {
        final WorkRecordV3 record = Utils.getDataManager().getWorkRecordById(id);
        // Accepts records linked by either the customer's server id or its local id.
        if (record != null
                && (record.customer == mCustomer.id || record.customer == mCustomer.localId))
            recordList.reloadItem(record.id);
    }

    private void addRecord(long id) {
        final WorkRecordV3 record = Utils.getDataManager().getWorkRecordById(id);
        if (record != null
                && (record.customer == mCustomer.id || record.customer == mCustomer.localId))
            recordList.addItem(record.id);
    }

    private void reloadContact(long id) {
        final ContactV3 contact = Utils.getDataManager().getContactById(id);
        if (contact != null
                && (contact.customer == mCustomer.id || contact.customer == mCustomer.localId))
            contactView.reloadItem(contact.id);
    }

    private void addContact(long id) {
        final ContactV3 contact = Utils.getDataManager().getContactById(id);
        if (contact != null
                && (contact.customer == mCustomer.id || contact.customer == mCustomer.localId))
            contactView.addItem(contact.id);
    }

    private void refreshCustomer(BaseSaveModel.DataChangedEvent changedEvent) {
        final long id = changedEvent.getId();
        final CustomerV3 c = Utils.getDataManager().getCustomerById(id);
        // The customer matches when the stored one has this id or has it as its local id. For
        // example, a screen opened with local id 12 still matches after the row gains a server id,
        // because c.localId is 12.
        if (c != null && mCustomer != null && (c.id == mCustomer.id || c.localId == mCustomer.id)) {
            if (changedEvent.getChangedType() == BaseSaveModel.DataChangedType.MODIFY) {
                // On MODIFY the stored object replaces mCustomer before the header is redrawn; on
                // DELETE the screen closes; other change types are ignored.
                mCustomer = c;
                updateData();
            } else if (changedEvent.getChangedType() == BaseSaveModel.DataChangedType.DELETE) {
                closeActivity();
            }

        }
    }

    private void updateData() {
        if (mCustomer != null) {
            String customerName = mCustomer.name;
            // Replaces the placeholder title with the customer's name.
            commonViewTitle.setText(customerName);
            customerDetailView.setCustomer(mCustomer);
        }
    }



    @Override
    protected void onPause() {
        super.onPause();
        // Stops voice playback when the screen leaves the foreground; onStop stops it again.
        CMSpeexPlayer.getInstance().stop();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        CMSpeexPlayer.getInstance().stop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Undoes the register call in onCreate so events no longer reach this destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Shared handler for both title buttons, wired through the click listeners set on them.
     */
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.common_view_left_btn:
                // The keyboard opened by the record list is hidden before the activity closes.
                recordList.hideInputMethodWindow();
                finish();
                alphaOut();
                break;
            case R.id.common_view_right_btn:
                showPopMenu();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored, including the call to super.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case SelectMemberActivity.SELECT_MEMBER: // user picked for an @ mention
                    Bundle bundle = data.getExtras();
                    // The selected member's name and id become an AtUser that the record list uses
                    // for an @ mention. The id is turned into a string, so a missing id becomes
                    // "0".
                    String at_userName = bundle.getString("at_username");
                    String at_userId = bundle.getLong("at_userid") + "";
                    AtUser atUser = new AtUser(at_userName, at_userId);
                    recordList.setAtUser(atUser);
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void showCustomerDetail() {
        if (mCustomer == null) {
            alert("客户已经不存在！");
        } else {
            Bundle bundle = new Bundle();
            bundle.putLong("customer", mCustomer.id);
            startActivity(CustomerDetailNewActivity.class, bundle);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes directly, and key repeats from holding Back are ignored. The method
        // returns false for every key, so no key event is reported as consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
        }
        return false;
    }

    private void initTabView() {
        // The record list is built first so it lands at pager index 0, before the contacts view at
        // index 1.
        recordList = new CustomerRecordList(this, saveInstance);
        contactView = new CustomerDetailContactView(this);
        pagerItemList.add(recordList.getView());
        pagerItemList.add(contactView.getView());

        // 填充ViewPager的数据适配器
        mPagerAdapter = new MyViewPagerAdapter();
        mPager.setAdapter(mPagerAdapter);

        // Starts on the records tab; initData may move both the tabs and the pager to contacts
        // afterwards.
        customerDetailPageSelect.setSelect(0);

        recordList.SetOnClickListener(new CustomerRecordList.OnClickListener() {
            @Override
            public void onItemClick(long id) {
                // An id of 0 opens nothing.
                if (id != 0) {
                    Bundle bundle = new Bundle();
                    bundle.putLong("WorkRecordId", id);
                    startActivity(RecordDetailActivity.class, bundle);
                }
            }

            @Override
            public void onAddClick() {
                addRecord();
            }
        });
    }

    /**
     * Backs the pager with the prebuilt views in pagerItemList. instantiateItem adds the stored
     * view and returns it as the page key, so isViewFromObject compares by identity. destroyItem
     * detaches the view but leaves it in the list, so the same view is reattached later.
     */
    private class MyViewPagerAdapter extends PagerAdapter {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pagerItemList.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = pagerItemList.get(position);
            // The tag records the page index on the view itself.
            view.setTag(Integer.valueOf(position));
            container.addView(view, 0);
            return view;
        }

        @Override
        public int getCount() {
            return pagerItemList.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }

    private void deleteBtnClick() {
        // Only the positive button deletes; it dismisses the dialog first and then marks the
        // customer for deletion.
        new MaterialDialog(this).setTitle(R.string.friendly_warning)
                .setMessage(R.string.del_customer_dialog_msg).setPositiveButton(R.string.ok).setNegativeButton(R.string.cancel)
                .setButtonCallback(new MaterialDialog.ButtonCallback() { // 设置Button的回调
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        dialog.dismiss();
                        delCustomer();
                    }
                }).show();
    }

    @AsUISignal(name = "signal.ViewModel.FINISHED")
    public void doSignalFinished(UISignal signal) {
        // The screen closes on success.
        if (dialog != null) {
            dialog.dismiss();
        }
        doEnd();
    }

    @AsUISignal(name = "signal.ViewModel.FAILED")
    public void doSignalFailed(final UISignal signal) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // A failed save still closes the screen after showing the model's message.
        alert(viewModel.getMessage());
        doEnd();
    }

    private void doEnd() {
        closeActivity();
    }

    private void closeActivity() {
        if (viewModel != null) {
            // The observer is removed before finishing, so later model signals no longer reach
            // this activity.
            viewModel.removeObserver(this);
        }
        finish();
    }

    /**
     * 实体删除
     */
    public void delCustomer() {
        if (mCustomer != null) {
            // Simple customers also log a separate analytics event before deletion.
            if (mCustomer.isSimpleCustomer()) {
                MobclickAgent.onEvent(this, "delete-customer-sample");
            }
            // The delete runs through the view model, which reports back through the FINISHED or
            // FAILED signal.
            viewModel.markForDeletion(mCustomer);
        }
    }

    /**
     * 弹出菜单
     */
    private void showPopMenu() {

        if (mCustomer != null) {
            // 第一个参数，需要显示的view
            View locationview = LayoutInflater.from(this).inflate(
                    R.layout.list_popmenu, null);
            // The menu is a fixed 140 dp wide; its height is derived from the number of rows
            // below.
            int wh = Utils.dpToPx(this, 140.0f);
            int itemcount = 4;
            // Four entries always appear; edit and delete are added under the same privilege
            // checks used when filling the list, so the row count and the height stay equal. For
            // example, both rights give 6 rows, so 10 + 48 × 6 = 298 dp.
            if (PrivilegeOperation.getInstance().canViewEntity(mCustomer.privilege, mCustomer.id))
                itemcount += 1;
            if (PrivilegeOperation.getInstance().canManageEntity(mCustomer.privilege, mCustomer.id))
                itemcount += 1;

            // 48dp per menu row plus 10dp padding
            int ht = Utils.dpToPx(this, (float) (10 + 48 * itemcount));
            final PopupWindow window = new PopupWindow(locationview, wh, ht);
            // Outside taps dismiss the menu. The transparent ColorDrawable background lets that
            // dismissal work on older platform versions.
            window.setOutsideTouchable(true);
            window.setFocusable(true);
            window.setBackgroundDrawable(new ColorDrawable(0));
            ListView listView = (ListView) locationview.findViewById(R.id.menuList);
            final PopMenuListAdapter adpater = new PopMenuListAdapter(this);
            adpater.setShowCheck(false);
            listView.setAdapter(adpater);
            final List<EnumValue> items = new ArrayList<EnumValue>();
            EnumValue contact = new EnumValue();
            contact.label = "新增联系人";
            // Each name is the action key that doAction matches, so a name change must be made in
            // both places.
            contact.name = "addContact";
            items.add(contact);

            EnumValue importContact = new EnumValue();
            importContact.label = "导入联系人";
            importContact.name = "importContact";
            items.add(importContact);

            EnumValue record = new EnumValue();
            record.label = "新增工作记录";
            record.name = "addRecord";
            items.add(record);

            EnumValue share = new EnumValue();
            share.label = "共享";
            share.name = "share";
            items.add(share);

            final EnumValue edit = new EnumValue();
            edit.label = "编辑";
            edit.name = "edit";
            if (PrivilegeOperation.getInstance().canViewEntity(mCustomer.privilege, mCustomer.id))
                items.add(edit);
            EnumValue del = new EnumValue();
            del.label = "删除";
            del.name = "del";
            if (PrivilegeOperation.getInstance().canManageEntity(mCustomer.privilege, mCustomer.id))
                items.add(del);

            adpater.setItems(items);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    // The clicked row's name picks the action, and the menu is dismissed after the
                    // action starts.
                    String value = ((EnumValue) adpater.getItem(arg2)).name;
                    doAction(value);
                    dismissPopMenu(window);
                }
            });
            // Shifted 90 dp to the left of the title's right button so the 140 dp menu stays on
            // screen.
            window.showAsDropDown(commonViewRightBtn, -Utils.dpToPx(this, 90.0f), 0);
        }
    }

    private void doAction(String value) {
        if ("addContact".equals(value)) {
            addContact();
        } else if ("importContact".equals(value)) {
            gotoImportContact();
        } else if ("addRecord".equals(value)) {
            addRecord();
        } else if ("share".equals(value)) {
            // Passes the current grant ids, which decide between viewing and adding share users.
            gotoAddSharUser(mCustomer.id, mCustomer.grantids);
        } else if ("edit".equals(value)) {
            editCustomer();
        } else if ("del".equals(value)) {
            deleteBtnClick();
        }
    }

    private void gotoImportContact() {
        // System-id customers only show the tip; no import screen opens.
        if (PrivilegeOperation.isSystemId(mCustomer.id)) {
            showDemoDataTip();
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putLong("customerId", mCustomer.id);
        startActivity(ImportContactFromLocalActivity.class, bundle);
    }

    private void addContact() {
        // The same system-id check as the other menu actions; otherwise the add-contact screen
        // opens for this customer.
        if (PrivilegeOperation.isSystemId(mCustomer.id)) {
            showDemoDataTip();
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putLong("customer", mCustomer.id);
        startActivity(ContactAddActivity.class, bundle);
    }

    private void addRecord() {
        // The analytics event is logged before the checks, so it also counts taps that open
        // nothing.
        MobclickAgent.onEvent(this, "customer-record-add");
        if (mCustomer == null) {
            return;
        }
        if (PrivilegeOperation.isSystemId(mCustomer.id)) {
            showDemoDataTip();
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putLong("customer", mCustomer.id);
        startActivity(WorkRecordAddActivity.class, bundle);
    }

    private void editCustomer() {
        if (mCustomer == null) {
            alert("客户已经不存在！");
        } else {
            // System-id customers cannot be edited; the tip is shown instead.
            if (PrivilegeOperation.isSystemId(mCustomer.id)) {
                showDemoDataTip();
                return;
            }

            Bundle bundle = new Bundle();
            bundle.putLong("customer", mCustomer.id);

            startActivity(CustomerAddActivity.class, bundle);
        }
    }

    private void gotoAddSharUser(long customerId, String grantIds) {
        MobclickAgent.onEvent(this, "Click_Share-customerdetail");
        if (PrivilegeOperation.isSystemId(mCustomer.id)) {
            showDemoDataTip();
            return;
        } else if (mCustomer.id < 0) {
            Utils.showToast(this, getString(R.string.can_not_share_customer));
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putLong("customer", customerId);
        // With existing grant ids the current share users are shown; with none the add-share
        // screen opens and logs its own event.
        if (!TextUtils.isEmpty(grantIds)) {
            startActivity(ViewShareUserActivity.class, bundle);
        } else {
            MobclickAgent.onEvent(this, "Share_addpeople");
            startActivity(AddShareUserActivity.class, bundle);
        }
    }

    private void dismissPopMenu(PopupWindow window) {
        // Null-safe and does nothing when the window is already gone, so it also serves the guide
        // pop-up.
        if (window != null && window.isShowing())
            window.dismiss();
    }

    private void showDemoDataTip() {
        alert(getResources().getString(R.string.demo_customer_detail_tip));
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    private void popupIntroductionDialog() {
        View contentView = LayoutInflater.from(this).inflate(
                R.layout.customer_detail_introduction_dialog, null);

        if (contentView != null){
            // Tapping anywhere on the guide dismisses it.
            contentView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismissPopMenu(introductionPopupWindow);
                }
            });

            introductionPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            introductionPopupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
            // A background is set so outside taps dismiss the pop-up.
            introductionPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            introductionPopupWindow.setOutsideTouchable(true);
            introductionPopupWindow.setFocusable(true);
            introductionPopupWindow.update();

            introductionPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    // Clears the guide flag again on dismissal; onCreate has already cleared it,
                    // so this is a repeat.
                    AccountPreferences preferences = Application
                            .getService(AccountPreferences.class);
                    if (preferences != null) {
                        preferences.setShowCustomerDetailGuide(false);
                    }
                }
            });

            // The guide sits 235 dp below the top, centred horizontally. dropTool supplies only
            // the window to show it in.
            int heartTop = Utils.dpToPxInt(this, 235);
            introductionPopupWindow.showAtLocation(dropTool, Gravity.TOP | Gravity.CENTER, 0,
                    heartTop);
            // Restores the drawer that onCreate hid while the guide was pending.
            dropTool.setVisibility(View.VISIBLE);
        }
    }
}
