/*
 * Lists the phone's address-book contacts sorted by short pinyin, lets the user filter them with a
 * search box or jump by an index letter, and imports a chosen contact into the app. onCreate
 * injects views, registers with EventBus and wires the adapter and listeners. Every onPostResume
 * starts LoadDataTask, which reads contacts and already-imported id mappings off the main thread,
 * computes pinyin and sorts. Its onPostExecute then refills allList and the adapter. An add tap
 * goes through Utils.syncContactToApp, and the success Event, received on the main thread, opens a
 * dialog for the new record.
 */
package com.norrovan.csp.customer.ui.main;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.norrovan.core.utils.PinyinHelper;
import com.norrovan.csp.customer.AppURLMapper;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.entity.Event;
import com.norrovan.csp.customer.synccontact.RawContactItem;
import com.norrovan.csp.customer.synccontact.SyncABContactManager;
import com.norrovan.csp.customer.synccontact.SyncToolUtils;
import com.norrovan.csp.customer.ui.BaseActivity;
import com.norrovan.csp.customer.ui.WebViewActivity;
import com.norrovan.csp.customer.ui.sync.viewmodel.SyncContactToApp;
import com.norrovan.csp.customer.utils.Utils;
import com.norrovan.csp.customer.view.CustomerTitleAddButton;
import com.norrovan.csp.customer.view.CustomerTitleBackButton;
import com.norrovan.csp.customer.view.CustomerTitleTextView;
import com.norrovan.csp.customer.view.IndexBar;
import com.norrovan.csp.customer.view.XListView;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * 导入通讯录页面
 */
public class ImportContactActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * Set to this in onCreate before initViews, because the help button's intent and LoadDataTask
     * use it.
     */
    private Context mContext;
    private static final String TAG = "ImportContact";

    /**
     * Fields without the private modifier are assigned by the view injector, which needs at least
     * package access. They are null before ButterKnife.inject runs in onCreate.
     */
    RelativeLayout head_bar;
    CustomerTitleTextView commonViewTitle;
    CustomerTitleBackButton commonViewLeftBtn;
    CustomerTitleAddButton commonViewRightBtn;

    XListView mContactListview;
    View mEmptyView;

    EditText mSearchContact;

    /**
     * Same view as mContactListview, found again by id in initViews. Index jumps and the success
     * dialog use this field, while the scroll listener uses the injected one.
     */
    private XListView mContactListView;
    IndexBar mContactLetterView;
    RelativeLayout mBodyView;
    RelativeLayout search_bar;
    ImageView delSearch;

    private Dialog dialog;

    /**
     * Full sorted contact list. Search filters from it and select() scans it, while the adapter
     * holds its own copy of whatever is currently shown.
     */
    private ArrayList<RawContactItem> allList;

    private ImportContactAdapterNew mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.import_contact_main);
        ButterKnife.inject(this);
        // Registered here and unregistered in onDestroy, so onEventMainThread receives events only
        // between those two calls.
        EventBus.getDefault().register(this);
        mContext = this;
        initViews();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Runs on every resume, so contacts added in the system address book show up after
        // returning. Each run reads, converts and sorts the whole address book again, and shows no
        // dialog of its own.
        new LoadDataTask().execute();
    }

    /**
     * 同步Contact到App
     *
     * @param rawContactItem
     */
    private void syncContact(RawContactItem rawContactItem) {
        // Only the raw contact id is passed on. The outcome comes back later as an Event handled
        // by onEventMainThread, not as a return value.
        Utils.syncContactToApp(ImportContactActivity.this, rawContactItem.rawId);
    }

    /**
     * 处理同步Contact结果
     *
     * @param event
     */
    public void onEventMainThread(Event event) {
        // Event names are compared ignoring case. For this event the timestamp field carries the
        // new contact id used by the detail dialog.
        if (event.getName().equalsIgnoreCase("Event.syncContactToAppSuccess")) {
            long contactId = event.getTimestamp();
            SyncContactToApp.showGotoDetailDialog(ImportContactActivity.this, mContactListView, contactId);
        }
    }

    private void initViews() {
        // Created once and later cleared and refilled in place by LoadDataTask, so the text
        // watcher and select() always read the current data.
        allList = new ArrayList<RawContactItem>();

        mAdapter = new ImportContactAdapterNew(this);
        mAdapter.setImportContactItemListener(new ImportContactAdapterNew.ImportContactItemListener() {
            @Override
            public void importContact(RawContactItem contactItem) {
                syncContact(contactItem);
            }
        });

        mContactListView = (XListView) findViewById(R.id.contact_listview);
        mContactLetterView = (IndexBar) findViewById(R.id.contact_letter_view);
        mContactLetterView.setOnItemTouchListener(new IndexBar.OnItemTouchListener() {
            @Override
            public void onItemTouched(String text) {
                select(text);
            }
        });
        // Both pull actions are off because LoadDataTask loads the whole list at once.
        mContactListView.setPullLoadEnable(false);
        mContactListView.setPullRefreshEnable(false);
        mContactListView.setAdapter(mAdapter);

        onScrollHandle();

        // 设置标题
        commonViewTitle.setText(getResources().getString(R.string.my_import));
        commonViewRightBtn.setVisibility(View.VISIBLE);
        commonViewRightBtn.setImageResource(R.drawable.help_icon);
        commonViewRightBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The help page opens only when the network check passes; otherwise an alert shows
                // the no-network message.
                if (isNetWorkOk()) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, WebViewActivity.class);
                    // REORDER_TO_FRONT brings an existing WebViewActivity forward instead of
                    // stacking another one; NO_ANIMATION suppresses the transition.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                            | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    intent.putExtra(
                            "page_title",
                            "从通讯录导入说明");
                    intent.putExtra(
                            "page_url",
                            AppURLMapper
                                    .getIBaseUrl()
                                    + "/syncInfo?id=2");
                    intent.putExtra(
                            "hide_right_button",
                            true);
                    startActivity(intent);
                } else {
                    alert(getString(R.string.no_net_error));
                }
            }
        });
        // Shown at the end of initViews and dismissed by LoadDataTask.onPostExecute, so it covers
        // the first load.
        dialog = Utils.createLoadingDialog(this, true);
        commonViewLeftBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Hides the keyboard before finishing, so it does not stay open over the previous
                // screen.
                setSoftInputHidden();
                finish();
            }
        });

        mSearchContact.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is visible only while the box holds text.
                if (TextUtils.isEmpty(s.toString())) {
                    delSearch.setVisibility(View.INVISIBLE);
                } else {
                    delSearch.setVisibility(View.VISIBLE);
                }
                // Every edit filters allList with the trimmed text and replaces the adapter's
                // rows, so the filter always starts from the full list.
                mAdapter.setDataList(SyncToolUtils.filterContacts(allList, s.toString().trim()));

            }
        });
        delSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires afterTextChanged, which hides this button and
                // re-filters the list.
                mSearchContact.setText("");
            }
        });

        showDialog();
    }

    private void setPaddingLeft(CheckBox checkBox) {
        // Left padding of 6 pixels is applied only when SDK_INT is 17 or higher; older levels keep
        // the CheckBox's default padding.
        if (Build.VERSION.SDK_INT > 16) {
            checkBox.setPadding(6, 0, 0, 0);
        }
    }

    /**
     * Body and empty view are always toggled together, so exactly one of them is visible.
     */
    private void showEmptyView() {
        mBodyView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.VISIBLE);
    }

    private void hideEmptyView() {
        mBodyView.setVisibility(View.VISIBLE);
        mEmptyView.setVisibility(View.GONE);
    }

    /**
     * Scrolls to the first contact whose short pinyin starts with the touched index text, compared
     * case-insensitively, while "#" jumps to row 0. Example: simpleSpell values ["ab","bc","bd"]
     * and a touch on "B" match at i=1, giving setSelection(2). If no contact matches, the list
     * does not move.
     */
    private void select(String text) {
        boolean isContain = false;
        int length = text.length();
        String newText = text.toLowerCase();
        int position = 0;
        if (!"#".equalsIgnoreCase(newText)) {
            for (int i = 0; i <= allList.size() - 1; i++) {
                RawContactItem model = allList.get(i);
                String sortStr = model.simpleSpell;
                if (!TextUtils.isEmpty(sortStr)) {
                    String catchStr = sortStr.substring(0, length);
                    if (catchStr.equalsIgnoreCase(newText)) {
                        isContain = true;
                        position = i;
                        break;
                    }
                }
            }
            if (isContain) {
                mContactListView.setSelection(position + 1);
            }
        } else {
            mContactListView.setSelection(0);
        }
    }

    private void showDialog() {
        try {
            dialog.show();
        } catch (Exception e) {

        }
        dialog.show();

    }

    private void hideDialog() {
        try {
            // Any exception from dismiss is ignored, so LoadDataTask.onPostExecute still goes on
            // to fill the list.
            dialog.dismiss();
        } catch (Exception e) {

        }
    }

    // 滑动时隐藏软键盘
    private void onScrollHandle() {
        // Every scroll state change, including the start of a drag, hides the soft keyboard so it
        // does not cover the list.
        mContactListview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                setSoftInputHidden();

            }
        });
    }


    /**
     * Orders contacts by simpleSpell with String.compareTo, a case-sensitive character order in
     * which, for example, "ab" comes before "b". A null argument makes the pair compare as equal.
     * LoadDataTask uses it only after every item's simpleSpell has been filled.
     */
    public class Sort implements Comparator {
        @Override
        public int compare(Object arg0, Object arg1) {
            int result = 0;
            if (arg0 != null && arg1 != null) {
                RawContactItem contact1 = (RawContactItem) arg0;
                RawContactItem contact2 = (RawContactItem) arg1;
                result = contact1.simpleSpell.compareTo(contact2.simpleSpell);
            }
            return result;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Starts analytics page and session tracking; onPause ends both with the same tag.
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy, so no event reaches the activity after it is torn
        // down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * doInBackground reads and sorts on a worker thread. onPostExecute runs on the main thread and
     * is the only place where allList is replaced.
     */
    class LoadDataTask extends AsyncTask<Integer, Integer, List<RawContactItem>> {

        @Override
        protected List<RawContactItem> doInBackground(Integer... params) {
            List<RawContactItem> rawContactItems = null;
            try {
                Collection<RawContactItem> contactItems = SyncABContactManager.getInstance(mContext).getRawContactItems();
                rawContactItems = new ArrayList<RawContactItem>();
                rawContactItems.addAll(contactItems);
                // 这里需要获取App中已经同步了的RawContactId，把对应到手机中，设置成灰色不可点击
                Map<Long, Long> mappings = SyncABContactManager.getInstance(mContext).getAppContactIdMap();
                // Called from the worker thread, before the contact list reaches the adapter in
                // onPostExecute. Rows whose raw id appears among the mapping values show as
                // already added.
                mAdapter.setSyncedRawContactIds(mappings);

                // 计算拼音后对联系人进行排序
                for (RawContactItem item : rawContactItems) {
                    // The short pinyin is the key for sorting and for index jumps; the full pinyin
                    // is stored on the item alongside it.
                    item.simpleSpell = PinyinHelper.getShortPinyin(item.name, true);
                    item.fullSpell = PinyinHelper.getFullPinyin(item.name, true);
                }
                Collections.sort(rawContactItems, new Sort());
            } catch (Exception e) {
                e.printStackTrace();

                // 读取联系人失败时提示
                SyncToolUtils.handleReadContactsFailure();
                rawContactItems = null;
            }
            return rawContactItems;
        }

        @Override
        protected void onPostExecute(List<RawContactItem> rawContactItems) {
            super.onPostExecute(rawContactItems);
            hideDialog();
            // Cleared before refilling, so a failed reload empties the list instead of keeping
            // stale rows.
            allList.clear();
            if (rawContactItems != null) {
                allList.addAll(rawContactItems);
            }
            // allList itself is passed, but the adapter copies it, so the later search filtering
            // does not change allList.
            mAdapter.setDataList(allList);
            if (allList.size() <= 0) {
                showEmptyView();
            } else {
                hideEmptyView();
            }
        }
    }
}
