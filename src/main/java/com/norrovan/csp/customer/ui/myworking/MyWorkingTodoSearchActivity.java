/*
 * Searches one user's to-do items as the user types. onCreate reads the same three extras as the
 * to-do list screen, builds the adapter and a view model, and applies the time range without
 * loading. Each text change passes the trimmed keyword to the view model and reloads. The RELOADED
 * signal then refills the adapter, and SetListViewVisibility chooses between the list, the empty
 * view and the no-result view. The back button hides the keyboard and finishes after a short
 * delay.
 */
package com.norrovan.csp.customer.ui.myworking;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.norrovan.core.UISignal;
import com.norrovan.core.annotations.AsUISignal;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.ui.BaseActivity;
import com.norrovan.csp.customer.ui.myworking.model.MyWorkingTodoViewModel;

import java.util.ArrayList;

public class MyWorkingTodoSearchActivity extends BaseActivity {
    public static final String bundle_key_data = "data";
    public static final String bundle_key_userId = "userId";
    public static final String bundle_key_userName = "userName";

    View backButton;
    EditText searchEditText;
    ListView listView;
    RelativeLayout emptyView;
    RelativeLayout searchNoDataView;

    /**
     * Latest trimmed search text, empty at start; SetListViewVisibility reads it to tell an empty
     * screen from a search with no results.
     */
    private String searchKeyword;

    private MyWorkingTodoViewModel viewModel;

    private MyWorkingDataItem workingDataItem;  //当前的时间信息
    private String userId;
    private String userName;

    private MyWorkingTodoAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before initView so its first SetListViewVisibility(null) shows the empty view rather
        // than the no-result view.
        searchKeyword = "";
        setContentView(R.layout.my_working_todo_search_activity);
        ButterKnife.inject(this);

        Bundle bundle = getIntent().getExtras();

        workingDataItem = (MyWorkingDataItem) bundle.getSerializable(bundle_key_data);

        userId = bundle.getString(bundle_key_userId);
        if (userId == null) {
            userId = "";
        }

        userName = bundle.getString(bundle_key_userName);
        if (userName == null) {
            userName = "";
        }

        adapter = new MyWorkingTodoAdapter(this, userName);
        listView.setAdapter(adapter);

        viewModel = new MyWorkingTodoViewModel(userId);
        viewModel.addObserver(this);

        // No load here: the first query runs only after the search text changes.
        if (workingDataItem != null) {
            viewModel.setTimeRange(workingDataItem.getStartTime(), workingDataItem.getEndTime());
        }

        initView();
    }

    private void initView() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideInputMethodWindow();
            }
        });

        if (!TextUtils.isEmpty(userName)) {
        }

        searchEditText.addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        // Trimmed, so "  abc " searches for abc and whitespace alone counts as no
                        // keyword.
                        searchKeyword = searchEditText.getText().toString().trim();
                        doSearch(searchKeyword);
                    }
                });

        SetListViewVisibility(null);
    }

    /**
     * A null or empty keyword is sent as an empty string; it then reloads with loadData(false),
     * where the list screen passes true.
     */
    private void doSearch(String searchKeyword) {
        if (!TextUtils.isEmpty(searchKeyword)) {
            viewModel.setSearchKeyword(searchKeyword);
        } else {
            viewModel.setSearchKeyword("");
        }
        viewModel.loadData(false);
    }

    /**
     * Hide inputMethod window after a 100 ms delay, then finish
     */
    private void hideInputMethodWindow() {
        // The Handler is created on the UI thread during the click, so the runnable also runs
        // there after 100 milliseconds.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                hideInput(searchEditText);
                finish();
            }
        }, 100);
    }

    private void hideInput(EditText editText) {
        InputMethodManager imm = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);
        // Uses the search box's window token; flag 0 asks for no special hide behaviour.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    @AsUISignal(name = "signal.ViewModel.RELOADED")
    public void reloadComplete(UISignal uiSignal) {
        // Only the view model's reload signals are handled.
        if (uiSignal.getSource() instanceof MyWorkingTodoViewModel) {
            ArrayList<MyWorkingTodoDataItem> dataItems = viewModel.getDataItems();

            if (adapter != null) {
                adapter.setDataItems(viewModel.getDataItems());
            }

            SetListViewVisibility(dataItems);
        }
    }

    /**
     * Null or empty results show the empty view when no keyword is set, and the no-result view
     * when one is; for example keyword abc with zero items shows searchNoDataView. Any result
     * hides both and shows the list.
     */
    private void SetListViewVisibility(ArrayList<MyWorkingTodoDataItem> dataItems) {
        if (dataItems == null || dataItems.size() == 0) {
            if (TextUtils.isEmpty(searchKeyword)) {
                emptyView.setVisibility(View.VISIBLE);
                searchNoDataView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.GONE);
                searchNoDataView.setVisibility(View.VISIBLE);
            }

            listView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            searchNoDataView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }
}
