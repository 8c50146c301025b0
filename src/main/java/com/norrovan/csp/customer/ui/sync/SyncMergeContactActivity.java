/*
 * Lets the user merge an app contact with an address-book contact field by field. The comparison
 * arrives as JSON under COMPARE_RESULT in account preferences. LoadDataAsyncTask reads it, clears
 * the stored copy, takes both ids from it and asks MergeViewModel for the fields to merge, which
 * the adapter shows. Save runs MergeViewModel.save in the background with those ids and the
 * adapter's items; success closes the screen and failure shows the view model's error. compareData
 * also goes into instance state.
 */
package com.norrovan.csp.customer.ui.sync;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.norrovan.app.Application;
import com.norrovan.core.utils.JSONExtension;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.adapter.SyncMergeAdapter;
import com.norrovan.csp.customer.synccontact.CompareResult;
import com.norrovan.csp.customer.synccontact.GroupFiledData;
import com.norrovan.csp.customer.ui.BaseActivity;
import com.norrovan.csp.customer.ui.sync.viewmodel.MergeViewModel;
import com.norrovan.csp.customer.utils.Utils;
import com.norrovan.csp.customer.view.CustomerTitleBackButton;
import com.norrovan.csp.customer.view.CustomerTitleSaveTextView;
import com.norrovan.csp.customer.view.CustomerTitleTextView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class SyncMergeContactActivity extends BaseActivity {
    /**
     * Used both as the preference key for the stored comparison and as the instance-state key.
     */
    public static final String COMPARE_RESULT = "compare_result";
    private Context context;
    /**
     * abContactId and appContactId are 0 until the load task parses a comparison; save passes them
     * as they stand.
     */
    private long abContactId;
    private long appContactId;
    private MergeViewModel mergeViewModel;
    private Dialog dialog;
    // The comparison read for this screen, kept across a recreation because the stored copy is
    // emptied once read.
    private String compareData;

    ListView bodyList;

    CustomerTitleTextView commonEditTitle;

    CustomerTitleBackButton commonEditLeftBtn;

    CustomerTitleSaveTextView commonEditRightBtn;

    SyncMergeAdapter adapter;

    /**
     * compareData must be restored before loadData, because the load task reads the preferences
     * only when it is still null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sync_merge_layout);
        ButterKnife.inject(this);
        context = this;
        if (savedInstanceState != null) {
            compareData = savedInstanceState.getString(COMPARE_RESULT);
        }
        init();
        loadData();
    }

    /**
     * If the load has not yet read the comparison, this stores null, and a recreated screen reads
     * the preferences again.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(COMPARE_RESULT, compareData);
    }

    private void loadData() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Shown 500 ms after onCreate, on the main thread, before the background load
                // starts; a screen closed by then loads nothing.
                if (isFinishing()) return;
                dialog.show();
                new LoadDataAsyncTask().execute();
            }
        }, 500);
    }

    /**
     * The dialog is created here. The load callback and the save button both show it, so init must
     * run first.
     */
    private void init() {
        commonEditTitle.setText(R.string.merge_contact_caption);
        commonEditLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SyncMergeContactActivity.this.finish();
            }
        });
        commonEditRightBtn.setVisibility(View.VISIBLE);
        commonEditRightBtn.setText("保存");
        commonEditRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(context, "click-merge-contact-save");
                dialog.show();
                new SaveDataAsyncTask().execute();
            }
        });
        adapter = new SyncMergeAdapter(context);
        bodyList.setAdapter(adapter);
        mergeViewModel = new MergeViewModel(context);
        dialog = Utils.createLoadingDialog(context, true);
    }

    /**
     * Runs save off the main thread with the adapter's current items. On true the screen closes;
     * otherwise the dialog is dismissed and the view model's error message is shown.
     */
    class SaveDataAsyncTask extends AsyncTask<Integer, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(Integer... params) {
            List<GroupFiledData> groups = adapter.getItems();
            return mergeViewModel.save(appContactId, abContactId, groups);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            dialog.dismiss();
            if (result) {
                finish();
                return;
            }
            alert(mergeViewModel.getErrorMessage());
        }
    }

    /**
     * Returns null when there is no comparison text, and the adapter then keeps its items. The
     * parsed result goes to getNeedMergeFiled even when parsing gave null.
     */
    class LoadDataAsyncTask extends AsyncTask<Integer, Integer, List<GroupFiledData>> {
        @Override
        protected List<GroupFiledData> doInBackground(Integer... params) {
            List<GroupFiledData> list = null;
            // The stored comparison is read once and then emptied; a recreated screen uses the
            // copy it kept.
            if (compareData == null) {
                compareData = Application.getAccountPreferences().getString(COMPARE_RESULT, true);
                Application.getAccountPreferences().putString(COMPARE_RESULT, "", true);
            }
            String data = compareData;
            if (!TextUtils.isEmpty(data)) {
                CompareResult compareResult = JSONExtension.parseObject(data, CompareResult.class);

                if (compareResult != null) {
                    // remoteId becomes the app contact id and localId the address-book id; save
                    // passes them back in that order.
                    appContactId = compareResult.remoteId;
                    abContactId = compareResult.localId;
                }

                List<GroupFiledData> needMergerList = mergeViewModel.getNeedMergeFiled(compareResult);
                return needMergerList;

            }
            return list;
        }

        @Override
        protected void onPostExecute(List<GroupFiledData> result) {
            super.onPostExecute(result);
            dialog.dismiss();
            // A null result leaves the adapter's current items unchanged.
            if (result != null) {
                adapter.setItems(result);
            }
        }
    }

}
