/*
 * Lists the contacts of one of three sets, chosen by the "style" extra, and lets the user push
 * each one to the address book. onCreate binds views, registers with EventBus and the view model,
 * reads extras, wires listeners, then starts the load 500 ms later. The view model answers through
 * FINISHED and FAILED signals. A "loadData" result fills allList, the master list that the search
 * box and the letter index both read. Per-item sync results pick what happens next, and
 * SyncMessage events mark contacts as synced.
 */
package com.norrovan.csp.customer.ui.sync;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norrovan.core.UISignal;
import com.norrovan.core.annotations.AsUISignal;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.adapter.SyncContactAdapter;
import com.norrovan.csp.customer.synccontact.SelectAppContactData;
import com.norrovan.csp.customer.synccontact.SyncMessage;
import com.norrovan.csp.customer.synccontact.SyncToolUtils;
import com.norrovan.csp.customer.ui.BaseActivity;
import com.norrovan.csp.customer.ui.sync.viewmodel.SyncContactViewModel;
import com.norrovan.csp.customer.utils.Utils;
import com.norrovan.csp.customer.view.CustomerAppBackColorRelativeLayout;
import com.norrovan.csp.customer.view.CustomerMainButton;
import com.norrovan.csp.customer.view.CustomerTitleAddButton;
import com.norrovan.csp.customer.view.CustomerTitleBackButton;
import com.norrovan.csp.customer.view.CustomerTitleTextView;
import com.norrovan.csp.customer.view.IndexBar;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class SyncContactActivity extends BaseActivity {
	/**
	 * Values of the "style" extra; loadData uses them to pick which of the three view model loads
	 * to request.
	 */
	public static final int MY_FOLLOWED = 1;
	public static final int SHARED_ME=2;
	public static final int MY_SUB=3;
	private Context context;

	CustomerTitleTextView commonViewTitle;

	CustomerTitleBackButton commonViewLeftBtn;

	CustomerTitleAddButton commonViewRightBtn;

	ListView list;

	CheckBox selectAll;

	TextView selectAllCaption;

	CustomerMainButton syncButton;

	TextView selectCountCaption;

	RelativeLayout bottomBar;

    EditText searchContact;

	ImageView del_search;

	RelativeLayout searchBar;

	IndexBar contactLetterView;

	TextView group;

	RelativeLayout contentView;

	CustomerAppBackColorRelativeLayout emptyView;

	/**
	 * Shows either allList or a filtered copy of it; it also supplies the group index and name
	 * lookups that drive the floating header.
	 */
	SyncContactAdapter adapter;
	private Dialog dialog;
	private SyncContactViewModel syncContactViewModel;
	private String strCaption;
    /**
     * Stays MY_FOLLOWED when the intent has no extras. If extras exist but lack "style", getInt
     * gives 0, which matches no branch in loadData, so no load is requested.
     */
    private int style=MY_FOLLOWED;

    /**
     * Holds the items from the last bindData; searchKeyword filters from it and select scans it.
     */
    private List<SelectAppContactData> allList = new ArrayList<SelectAppContactData>();

    /*此变量只是用来控制切换group的显示*/
    int lastVisibleIndex;

	/**
	 * ButterKnife.inject must run before init because init sets listeners on the bound views. The
	 * EventBus registration is undone in onDestroy. The Handler posts to this thread's looper, so
	 * loadData runs on the main thread 500 ms after creation.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sync_contact_layout);
		ButterKnife.inject(this);
		EventBus.getDefault().register(this);
		context = this;
		syncContactViewModel = new SyncContactViewModel(this);
		syncContactViewModel.addObserver(this);
		getData();
		init();
        Handler handler=new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadData();
            }
        },500);
	}

	/**
	 * The dialog is hidden before any check. Signals from other sources, or with no object, stop
	 * there. The object is the name of the finished operation. After a sync, result 1 or 2 does
	 * nothing more, 3 opens the merge screen, 4 shows a tip, and 5 opens the address-book picker
	 * with "appContactId" from the view model. Any other code falls through silently.
	 */
	@AsUISignal(name = "signal.ViewModel.FINISHED")
	public void onFinish(UISignal signal) {
		hideDialog();
        Object object;
        if(!(signal.getSource() instanceof SyncContactViewModel)){
            return;
        }
        object=signal.getObject();
        if(object==null){
            return;
        }
        // Assumes the object is a String; any other type makes this cast throw.
        String loadName = (String) object;
        if ("syncAppContactToABContact".equalsIgnoreCase(loadName)) {
            int result=syncContactViewModel.getSyncResult();
            if(result==1||result==2){
                return;
            }
            if(result==3){
                startActivity(SyncMergeContactActivity.class);
                return;
            }
            if(result==4){
                SyncToolUtils.showSyncTip();
                return;
            }
            if(result==5){
                Bundle bundle=new Bundle();
                bundle.putLong("appContactId",syncContactViewModel.getAppContactId());
                startActivity(SelectNeedMergerABContactActivity.class,bundle);
            }
        }else if("loadData".equalsIgnoreCase(loadName)){
            bindData();
        }
	}

	/**
	 * Shows the dialog, then starts the load that matches style; onFinish calls bindData when the
	 * signal object is "loadData".
	 */
	private void loadData(){
        showDialog();
        if(style==MY_FOLLOWED){
            syncContactViewModel.loadFollowCustomerContact();
        }else if(style==SHARED_ME){
            syncContactViewModel.loadSharedMeCustomerContact();
        }else if(style==MY_SUB){
            syncContactViewModel.loadMySubCustomerContact();
        }
    }

	/**
	 * With no extras, strCaption stays null and style keeps its default.
	 */
	private void getData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			strCaption = bundle.getString("caption");
            style=bundle.getInt("style");
		}
	}

	private void init() {
		commonViewLeftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SyncContactActivity.this.finish();
			}
		});
        // INVISIBLE hides the add button but keeps its space in the title bar.
        commonViewRightBtn.setVisibility(View.INVISIBLE);
		commonViewTitle.setText(strCaption);
		dialog = Utils.createLoadingDialog(context, true);
		syncContactViewModel = new SyncContactViewModel(context);
		syncContactViewModel.addObserver(this);
		adapter = new SyncContactAdapter(context);
		// The adapter starts with the view model's current items; bindData replaces them with
		// allList once the load reports back.
		adapter.setItems(syncContactViewModel.getItems());
		list.setAdapter(adapter);
		adapter.setClickListener(new SyncContactAdapter.ClickListener() {
			@Override
			public void onAddClick(long id) {
				MobclickAgent.onEvent(context,"click-synchronous");
				showDialog();
				syncContactViewModel.syncAppContactToABContact(id);
			}
		});
        // The box cannot take focus when the screen opens. The touch listener below turns focus on
        // at the first touch.
        searchContact.setFocusable(false);
		contactLetterView.setOnItemTouchListener(new IndexBar.OnItemTouchListener() {
			@Override
			public void onItemTouched(String letter) {
				select(letter);
			}
		});
            searchContact.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View arg0, MotionEvent arg1) {
                    searchContact.setFocusable(true);
                    searchContact.setFocusableInTouchMode(true);
                    searchContact.requestFocus();
                    // Returning false lets the EditText still handle the touch itself, for example
                    // to place the cursor.
                    return false;
                }
            });
		searchContact.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			// Reads the trimmed text of the box rather than s. For example, "  " trims to empty,
			// so the full list comes back and the delete icon is hidden.
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
                String keyword = searchContact.getText().toString().trim();
                searchKeyword(keyword);
                if (keyword.length() > 0) {
                    del_search.setVisibility(View.VISIBLE);
                } else {
                    del_search.setVisibility(View.INVISIBLE);
                }
			}
		});

		del_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // Clearing the text fires onTextChanged, which restores allList and hides this
                // icon.
                searchContact.setText("");
			}
		});

        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // At row 0 the header is left as it is. Otherwise the header text follows the
                // group of the top row, and the header sits at the list's Y.
                if( firstVisibleItem > 0 ){

                    int currentSectionIndex = adapter.getGroupIndex( firstVisibleItem );
                    int nextSectionPosition = adapter.getGroupPosition( currentSectionIndex + 1 );

                    float top = view.getY();
                    if( lastVisibleIndex != firstVisibleItem ){

                        String groupName= adapter.getGroupName(currentSectionIndex);
                        group.setText( groupName );
                    }

                    // When the next row starts a new group, the header is pushed up by the amount
                    // the top row's bottom falls short of the header height. For example, bottom
                    // 30 and height 48 give top -18, which lifts the header 18 px.
                    if( (firstVisibleItem+1 ) == nextSectionPosition ) {
                        View firstView = view.getChildAt(0);
                        int bottom = firstView.getBottom();
                        int itemHeight = group.getHeight();
                        if( bottom < itemHeight ){
                            float pushedDistance = bottom - itemHeight;
                            top = pushedDistance;
                        }
                    }
                    group.setY(top);

                    lastVisibleIndex = firstVisibleItem;
                }
            }

        });
	}

	/**
	 * Jumps to the first entry in allList whose sortLetter equals the touched letter, ignoring
	 * case. If no entry matches, the header and the list stay as they are. The position is an
	 * index into allList and is passed straight to setSelection.
	 */
	private void select(final String key) {
		boolean found = false;
		int position = 0;
        String searchKey = key.toLowerCase();
		for (int i = 0; i <= allList.size() - 1; i++) {
			if (!searchKey.equalsIgnoreCase(allList.get(i).sortLetter)) {
				continue;
			}
			position = i;
			found = true;
			break;
		}
		if (found) {
			group.setText(allList.get(position).sortLetter);
			list.setSelection(position);
		}
	}

    /**
     * An empty keyword restores allList, and the header shows its first letter or blank. Otherwise
     * it keeps, in allList order, each item whose short spelling, name or full spelling contains
     * the keyword, ignoring case. For example, "Li" matches a name "Lily". Each contact needs all
     * three strings non-null, or toLowerCase throws.
     */
    private void searchKeyword(final String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            adapter.setItems(allList);
            if(allList.size()>0){
                group.setText(allList.get(0).sortLetter);
            }else{
                group.setText("");
            }
            return;
        }

        List<SelectAppContactData> containsList = new ArrayList<SelectAppContactData>();
        String searchKey = keyword.toLowerCase();
        for (int i = 0; i <= allList.size() - 1; i++) {
            SelectAppContactData item = allList.get(i);
            String simpleSpell = item.contact.simpleSpell;
            String fullSpell = item.contact.fullSpell;
            String name = item.contact.name;
            if (simpleSpell.toLowerCase().contains(searchKey) || name.toLowerCase().contains(searchKey)
                    || fullSpell.toLowerCase().contains(searchKey)) {
                containsList.add(item);
            }
        }
        if(containsList.size()>0){
            group.setText(containsList.get(0).sortLetter);
        }else{
            group.setText("");
        }
        adapter.setItems(containsList);
    }

	/**
	 * EventBus calls this on the main thread. It marks only the first item among the adapter's
	 * current items whose contact localId equals the message's id, then redraws even when nothing
	 * matched.
	 */
	public void onEventMainThread(SyncMessage message) {
		List<SelectAppContactData> list = adapter.getItems();
		for (SelectAppContactData data : list) {
			if (data.contact.localId == message.getLocalId()) {
				data.synced = true;
				break;
			}
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * Binds whatever items the view model holds whenever the failure signal carries an object.
	 */
	@AsUISignal(name = "signal.ViewModel.FAILED")
	public void doSignalFailed(UISignal sender) {
		hideDialog();
        if(sender.getObject()!=null){
            bindData();
        }
	}

	/**
	 * A failed first show is swallowed and ends the call; otherwise show is called a second time.
	 */
	private void showDialog() {
		try {
			dialog.show();
		} catch (Exception e) {
			return;
		}
		dialog.show();
	}

	/**
	 * Exceptions from dismiss are ignored, for example when the dialog's window is already gone.
	 */
	private void hideDialog() {
		try {
			dialog.dismiss();
		} catch (Exception e) {}
	}

	/**
	 * Clears allList and refills it, then hands it to the adapter. The header takes the first
	 * item's letter. The adapter's item count decides whether the list or the empty view is shown.
	 */
	private void bindData() {
        allList.clear();
        allList.addAll(syncContactViewModel.getItems());
		adapter.setItems(allList);
		adapter.notifyDataSetChanged();
        if(allList.size()>0){
            group.setText(allList.get(0).sortLetter);
        }
		if (adapter.getItems().size() > 0) {
			contentView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
		} else {
			contentView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		}
	}
}
