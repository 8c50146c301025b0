/*
 * Hosts a two-page pager, with a work record list on page 0 and a check-in list on page 1,
 * together with tab labels, an owner filter button and an add menu. Tab clicks or swipes change
 * the page; onPageSelected restyles the tabs and re-queries the chosen list using the ids and
 * label that the lists report back through PopMenuCallback. Adding a record opens its screen
 * directly, whereas adding a check-in first fetches server time through ServerTimeViewModel, and
 * the resulting FINISHED signal opens the check-in screen. EventBus delivery is registered from
 * onViewCreated to onDestroyView, and popUpAction remembers the last add choice so that a matching
 * DataChangedEvent can switch to that page.
 */
package com.norrovan.csp.customer.ui.main;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norrovan.app.Application;
import com.norrovan.app.services.AccountPreferences;
import com.norrovan.app.services.metadata.EnumValue;
import com.norrovan.core.UISignal;
import com.norrovan.core.annotations.AsUISignal;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.adapter.PopMenuListAdapter;
import com.norrovan.csp.customer.data.UserCache;
import com.norrovan.csp.customer.data.UserLevel;
import com.norrovan.csp.customer.model.BaseSaveModel;
import com.norrovan.csp.customer.model.ServerTimeViewModel;
import com.norrovan.csp.customer.ui.SetWorkTimeActivity;
import com.norrovan.csp.customer.ui.other.CheckInActivity;
import com.norrovan.csp.customer.ui.other.WorkRecordAddActivity;
import com.norrovan.csp.customer.utils.Utils;
import com.norrovan.csp.customer.view.CommAlertDialog;
import com.norrovan.csp.customer.view.NotScrollViewPager;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class RecordFragment extends Fragment {
    private static final int GAP = 15;
    /**
     * Names of the two add actions: used as EnumValue names in the add menu, matched in doAction,
     * and compared against popUpAction in the DataChangedEvent handler.
     */
    private static final String ADD_CECK_IN_ACTION = "checkin";
    /**
     * These five fields are assigned by RecordFragment$$ViewInjector in onCreateView and nulled by
     * its reset.
     */
    TextView record;
    TextView checkin;
    NotScrollViewPager viewPager;
    ImageView right_btn;
    TextView left_btn;

    private List<TextView> buttons;
    private List<Fragment> pagersList;
    private RecordListFragment recordListFragment;
    private CheckInListFragment checkInListFragment;
    private static final String ADD_WORK_RECORD_ACTION = "record";
    /**
     * The last chosen add action; it stays set after the menu closes, so later DataChangedEvents
     * are matched against it.
     */
    private String popUpAction;
    /**
     * Owner name from the callback; once it is non-empty, setFilterButtonVisible keeps the label
     * instead of writing the default text.
     */
    private String titleString;
    /**
     * Employee filter ids from the callback; reset to "" when the fragment is shown again, and
     * passed to queryByEmployee on each re-query.
     */
    private String ids;
    private ServerTimeViewModel serverTimeViewModel;
    /**
     * Shared by both lists; it only stores the title and ids, so the lists pick up the new filter
     * on the next page change or unhide.
     */
    private PopMenuCallback listener = new PopMenuCallback() {

        @Override
        public void updateTitle(String ownerName, String ids) {
            titleString = ownerName;
            left_btn.setText(titleString);
            RecordFragment.this.ids = ids;
        }

    };
    /**
     * Loading dialog created in initView, shown during the server-time fetch and dismissed by both
     * loadComplete and loadFailed.
     */
    Dialog dialog;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Injection must run here so that every bound field is non-null before onViewCreated calls
        // init.
        View root = inflater.inflate(R.layout.followup_activity,container,false);
        ButterKnife.inject(this,root);
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        init();
    }

    /**
     * The isRegistered guard avoids a second register, which EventBus rejects, when the view is
     * rebuilt while this instance survives.
     */
    private void init() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        initView();
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in init, so no events reach a fragment whose views are gone.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroyView();
    }


    private void initView() {
        // Rebuilt on every view creation, because MyAdapter reads pages straight from this list.
        pagersList = new ArrayList<Fragment>();
        dialog = Utils.createLoadingDialog(getActivity(), true);
        // The pager hands back the pages its fragment manager already holds, also after the
        // activity is recreated, so those are the ones to keep.
        Fragment page0 = getChildFragmentManager().findFragmentByTag("android:switcher:" + viewPager.getId() + ":0");
        Fragment page1 = getChildFragmentManager().findFragmentByTag("android:switcher:" + viewPager.getId() + ":1");
        // The list fields outlive the view, so they are only filled when null; the tag positions 0
        // and 1 match the order of pagersList below.
        if (checkInListFragment == null) {
            checkInListFragment = page1 instanceof CheckInListFragment ? (CheckInListFragment) page1 : new CheckInListFragment();
        }
        if (recordListFragment == null) {
            recordListFragment = page0 instanceof RecordListFragment ? (RecordListFragment) page0 : new RecordListFragment();
        }
        pagersList.add(recordListFragment);
        pagersList.add(checkInListFragment);
        // pagersList is filled above because getCount and getItem read it as soon as the adapter
        // is set.
        MyAdapter adapter = new MyAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        serverTimeViewModel = new ServerTimeViewModel(getActivity());
        // The fragment observes the model; loadComplete and loadFailed carry the names of the
        // finished and failed signals it sends.
        serverTimeViewModel.addObserver(this);
        setFilterButtonVisible();
        recordListFragment.setPopMenuListener(listener);
        checkInListFragment.setPopMenuListener(listener);
        buttons = new ArrayList<TextView>();
        buttons.add(record);
        buttons.add(checkin);
        // The page listener is attached only afterwards, so the initial tab styling is done by
        // calling showRecord directly.
        viewPager.setCurrentItem(0);
        showRecord();
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int pos) {
                if (pos == 0) {
                    showRecord();
                    recordListFragment.queryByEmployee(ids,left_btn.getText().toString());
                } else if (pos == 1) {
                    showCheckin();
                    checkInListFragment.queryByEmployee(ids,left_btn.getText().toString());
                }
                // This Handler runs on the main thread's looper; the keyboard is hidden 100 ms
                // after the page switch.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        setSoftInputHidden();
                    }
                }, 100);
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }

    /**
     * Changing away from page 1 fires onPageSelected, which restyles the tabs and re-queries the
     * record list.
     */
    public  void gotoRecordList(){
        viewPager.setCurrentItem(0);
    }

    /**
     * Sync completion can change the cached user level, so the filter button's visibility is
     * evaluated again.
     */
    public void onEventMainThread(BaseSaveModel.SyncLoadEndEvent event) {
       setFilterButtonVisible();

    }

    /**
     * Levels 1 and 2 show the filter button and any other level hides it; for example, userLevel 3
     * gives GONE. A null level leaves the visibility unchanged. The current text is stored as a
     * tag under both tab ids.
     */
    private void setFilterButtonVisible() {
        UserLevel ul = UserCache.getUserLevel(Utils.parseUserId(Application.getAccountPreferences().getUserId()));
        if (ul != null)
        {
            if(ul.userLevel == 1 || ul.userLevel == 2){
                left_btn.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(titleString))
                {
                    left_btn.setText("全部");
                }
                left_btn.setTag(R.id.checkin_label, left_btn.getText());
                left_btn.setTag(R.id.record_label, left_btn.getText());
            }else{
                left_btn.setVisibility(View.GONE);
            }
        }
    }
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(hidden == false){
            ids = "";
            left_btn.setText("全部");
            if(viewPager.getCurrentItem() == 0){
                recordListFragment.clearKeywords(false);
                recordListFragment.queryByEmployee(ids,left_btn.getText().toString());
            }else{
                checkInListFragment.clearKeywords(false);
                checkInListFragment.queryByEmployee(ids,left_btn.getText().toString());
            }
        }

    }

    /**
     * Only an ADD of the type matching the last add action reacts here; for example, popUpAction
     * "checkin" with a CHECKIN ADD moves to page 1 and clears that list's keywords. Edits, other
     * types, or an empty popUpAction are ignored.
     */
    public void onEventMainThread(BaseSaveModel.DataChangedEvent event) {
        if (!TextUtils.isEmpty(popUpAction)) {
            if (popUpAction.equals(ADD_CECK_IN_ACTION)
                    && event.getTypeName().equals(BaseSaveModel.OperationType.CHECKIN.getTypeName())
            ) {
                if (event.getChangedType() == BaseSaveModel.DataChangedType.ADD){
                    viewPager.setCurrentItem(1);
                    checkInListFragment.clearKeywords(false);
                }
            } else if (popUpAction.equals(ADD_WORK_RECORD_ACTION)
                    && event.getTypeName().equals(BaseSaveModel.OperationType.RECORD.getTypeName())) {
                if (event.getChangedType() == BaseSaveModel.DataChangedType.ADD){
                    viewPager.setCurrentItem(0);
                    recordListFragment.clearKeywords(false);
                }
            }
        }
    }

    protected void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.left_btn:
                showFilterMenu();

                break;
            case R.id.record_label:
                viewPager.setCurrentItem(0);
                break;
            case R.id.checkin_label:
                viewPager.setCurrentItem(1);
                //未设置外勤上下班时间时弹出一次提示框
                AccountPreferences ap = Application.getAccountPreferences();
                // The pending flag is cleared before the dialog shows, so the tip appears once per
                // pending flag whichever button is pressed.
                if (ap.isManager() && ap.isWorkTimeTipPending() && !ap.isWorkTimeSet()) {
                    ap.setWorkTimeTipPending(false);
                    showSetWorkTimeDialog();
                }

                break;
            case R.id.right_btn:
                // Hides the keyboard using the tapped view's window token, then opens the add menu
                // 200 ms later on the main looper.
                hideInput(view);
                delayShowPopMenu();
                break;
        }
    }

    private void showSetWorkTimeDialog() {
        final CommAlertDialog alertDialog = new CommAlertDialog(getActivity());
        alertDialog.setMessage("在“企业配置”里，设置“外勤上下班时间”后，可以识别出迟到、早退哦！");
        alertDialog.setOkText("去设置");
        alertDialog.setCancelText("知道了");
        alertDialog.setCancelable(true);
        alertDialog.setOkClick(new CommAlertDialog.OkClick() {
            @Override
            public void OkClick() {
                Intent intent = new Intent(getActivity(), SetWorkTimeActivity.class);
                startActivity(intent);

                alertDialog.dismiss();
            }
        });
        alertDialog.setCancelClick(new CommAlertDialog.CancelClick() {
            @Override
            public void CancelClick() {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }


    /**
     * The token comes from the focused view, so nothing is done when no view has focus.
     */
    protected void setSoftInputHidden() {

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        if (imm.isActive()&&getActivity().getCurrentFocus()!=null) {
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void hideInput(View view) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void delayShowPopMenu() {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                showAddPopMenu();
            }
        }, 200);
    }

    /**
     * The filter menu belongs to the visible list: page 0 uses the record filter, and any other
     * page uses the check-in owner filter.
     */
    private void showFilterMenu() {
        if(viewPager.getCurrentItem() == 0){
            recordListFragment.showFilterPopMenu();
        }else{
            checkInListFragment.showOwnerFilter();
        }
    }

    /**
     * Builds a fixed 140×106 dp popup with two items, record first and check-in second, so the
     * clicked position maps straight to an action name. Focusable with a transparent background
     * lets an outside touch dismiss it, and the −90 dp x offset places it to the left of
     * right_btn.
     */
    private void showAddPopMenu() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.list_popmenu,null);
        int width = Utils.dip2px(getActivity(),140);
        int hight = Utils.dip2px(getActivity(),106);
        final PopupWindow popupwindow = new PopupWindow(view, width, hight);
        popupwindow.setOutsideTouchable(true);
        popupwindow.setFocusable(true);
        popupwindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        ListView menuListView = (ListView) view.findViewById(R.id.menuList);
        final PopMenuListAdapter adapter = new PopMenuListAdapter(getActivity());
        adapter.setShowCheck(false);
        menuListView.setAdapter(adapter);
        List<EnumValue> actions = new ArrayList<EnumValue>();
        EnumValue addRecord = new EnumValue();
        addRecord.label = "新增工作记录";
        addRecord.name = ADD_WORK_RECORD_ACTION;
        actions.add(addRecord);
        EnumValue addCheckIn = new EnumValue();
        addCheckIn.label = "新增签到";
        addCheckIn.name = ADD_CECK_IN_ACTION;
        actions.add(addCheckIn);
        adapter.setItems(actions);
        menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The chosen name is kept in popUpAction before acting, so the resulting
                // DataChangedEvent can be matched to it.
                popUpAction = ((EnumValue) adapter.getItem(position)).name;
                doAction(popUpAction);
                dismissPopMenu(popupwindow);

            }
        });
        popupwindow.showAsDropDown(right_btn, -Utils.dip2px(getActivity(),90), 0);
    }

    @AsUISignal(name = "signal.ViewModel.FINISHED")
    public void loadComplete(UISignal uiSignal) {
        // The dialog is dismissed for a signal from any source, but only a ServerTimeViewModel
        // signal opens the check-in screen.
        if (dialog != null) {
            dialog.dismiss();
        }

        // 获取到服务器时间后进入签到页
        if (uiSignal.getSource() instanceof ServerTimeViewModel) {
            gotoAdd();
        }
    }

    @AsUISignal(name = "signal.ViewModel.FAILED")
    public void loadFailed(UISignal uiSignal) {
        if (dialog != null) {
            dialog.dismiss();
        }

        if (uiSignal.getSource() instanceof ServerTimeViewModel) {
            // The failure tip comes from the model; the check-in screen is not opened.
            Utils.showToast(getActivity(), serverTimeViewModel.getNetworkTip());
        }
    }

    /**
     * Returns this instance, so the fragment itself is the target of its signals.
     */
    public RecordFragment signalTarget() {
        return this;
    }

    private void doAction(String action) {
        if (ADD_WORK_RECORD_ACTION.equals(action)) {
            addRecord();
        } else if (ADD_CECK_IN_ACTION.equals(action)) {
            getServerTimeForCheckIn();
        }
    }

    private void dismissPopMenu(PopupWindow popupWindow) {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    private void getServerTimeForCheckIn() {
        // The dialog stays up until loadComplete or loadFailed dismisses it.
        dialog.show();
        serverTimeViewModel.fetchServerTime();
    }

    private void addRecord() {
        Intent intent = new Intent(getActivity(), WorkRecordAddActivity.class);
        startActivity(intent);
        MobclickAgent.onEvent(getActivity(), "record-list-add");
    }
    private void gotoAdd() {
        Bundle bundle = new Bundle();
        // The check-in screen receives the fetched server time as the long extra "checkin_time".
        bundle.putLong("checkin_time", serverTimeViewModel.getServerTime());
        Intent intent = new Intent(getActivity(), CheckInActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
        MobclickAgent.onEvent(getActivity(), "customer-list-add");
    }

    /**
     * Marks the record tab selected with the white left shape; the check-in tab gets the
     * unselected right shape and the normal icon, bounded to its intrinsic size, as
     * setCompoundDrawables requires.
     */
    private void showRecord() {

        for (TextView button : buttons) {

            if (button == record) {
                button.setBackgroundResource(R.drawable.rounded_rectangle_left_shape_white);
                button.setTextColor(getResources().getColor(R.color.view_bg_color));
            } else {
                button.setBackgroundResource(R.drawable.rounded_rectangle_right_shape);
                button.setTextColor(getResources().getColor(R.color.tab_title_normal_text_color));
                Drawable checkinDrawable = getResources().getDrawable(R.drawable.footer_ico_normal);
                if (checkinDrawable != null) {
                    checkinDrawable.setBounds(0, 0, checkinDrawable.getIntrinsicWidth(),
                            checkinDrawable.getIntrinsicHeight());
                    button.setCompoundDrawables(checkinDrawable, null, null, null);
                }
            }
        }
    }

    /**
     * Mirrors showRecord: the check-in tab gets the white right shape and the focus icon, while
     * the record tab returns to the unselected left shape.
     */
    private void showCheckin() {
        for (TextView button : buttons) {

            if (button == checkin) {
                button.setBackgroundResource(R.drawable.rounded_rectangle_right_shape_white);
                button.setTextColor(getResources().getColor(R.color.view_bg_color));
                Drawable checkinDrawable = getResources().getDrawable(R.drawable.footer_ico_focus);
                if (checkinDrawable != null) {
                    checkinDrawable.setBounds(0, 0, checkinDrawable.getIntrinsicWidth(),
                            checkinDrawable.getIntrinsicHeight());
                    button.setCompoundDrawables(checkinDrawable, null, null, null);
                }
            } else {
                button.setBackgroundResource(R.drawable.rounded_rectangle_left_shape);
                button.setTextColor(getResources().getColor(R.color.tab_title_normal_text_color));
            }
        }
    }

    /**
     * Implemented by listener; both child lists call it with the chosen owner's name and ids.
     */
    public interface PopMenuCallback {
        public void updateTitle(String ownerName, String ids);
    }

    /**
     * FragmentPagerAdapter keeps each page in the child fragment manager under a position tag,
     * which initView looks up to reuse pages.
     */
    class MyAdapter extends FragmentPagerAdapter {

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return pagersList.size();
        }

        @Override
        public Fragment getItem(int pos) {
            return pagersList.get(pos);
        }

    }
}
