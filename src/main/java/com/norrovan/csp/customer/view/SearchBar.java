/*
 * Builds a search field with a drop-down list of past keywords. Typing filters the stored history
 * on a short-lived timer thread, and a message posted to MyHandle then copies the result into the
 * list adapter on the thread that built the view. Pressing search reports the keyword to the
 * registered listener. If the keyword is not already stored, the bar asks the listener to save it
 * and puts it at the front of the history. The full history and its filtered view are shared
 * between threads and guarded by listLock.
 */
package com.norrovan.csp.customer.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.utils.Utils;
import com.norrovan.csp.themes.ThemeManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SearchBar extends LinearLayout {
	private Context context;
	LayoutInflater mInflater;
	private EditText edt_keyword;
	private ImageView search_del;
	private Button searchBtn;
	private ListView searchList;
	private OnClickListener click;
	private MyAdapter myadapter;
	/**
	 * Full keyword history, newest first; setHistoryData stores the caller's list itself, so later
	 * insertions from searchKeyword also land in that list.
	 */
	private List<String> mylist;
	/**
	 * Filtered rows for the drop-down, rebuilt by filterKeyword; the adapter never holds this
	 * list, it only receives copies through SetList.
	 */
	private List<String> mytoplist;
	private MyHandle handler;
	/**
	 * Guards mylist and mytoplist, which both the UI thread and the timer threads read and change.
	 */
	private final Object listLock = new Object();
	/**
	 * Message code the background filter sends to MyHandle to ask for an adapter refresh.
	 */
	private static final int UPDATE_UI = 10000;
	private Button clear_button;
	private View footerView;
	private View view;
	
	/**
	 * Upper bound on rows the filter produces; with a non-empty keyword the typed keyword itself
	 * counts as one of them.
	 */
	private final int MAX_HISTORY = 10;

	public SearchBar(Context context, AttributeSet attrs) {
		super(context,attrs);
		// In the layout editor preview only the bare LinearLayout is built; inflation and theming
		// run on a device.
		if(!isInEditMode()){
			init(context);
			refreshActivityTheme();
		}
	}

	public View getView() {
		return this.view;
	}
	
	/**
	 * Must run after init, since it styles searchBtn and clear_button, which init creates.
	 */
	private void refreshActivityTheme() {
		ThemeManager.getInstance().applyButtonStyle(searchBtn);
		clear_button.setTextColor(ThemeManager.getInstance().getColor(
				"public_listview_tiptextcolor"));
	}
	

	private void init(Context context) {
		this.context = context;
		// Built on the thread that constructs the view, so messages sent from the timer threads
		// are handled on that thread.
		handler = new MyHandle(this);
		mInflater = LayoutInflater.from(context);
		view = mInflater.inflate(R.layout.searchbar_main, this);
		edt_keyword = (EditText) view.findViewById(R.id.search_text);
		search_del = (ImageView) view.findViewById(R.id.searchbar_del);
		searchBtn = (Button) view.findViewById(R.id.search_btn);
		edt_keyword.setInputType(InputType.TYPE_CLASS_TEXT);
		edt_keyword.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				searchList.setVisibility(VISIBLE);
				filterKeyword(edt_keyword.getText().toString());
			}
		});

		edt_keyword.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				searchList.setVisibility(VISIBLE);

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (!TextUtils.isEmpty(edt_keyword.getText().toString())) {
					search_del.setVisibility(View.VISIBLE);
				} else {
					search_del.setVisibility(View.INVISIBLE);
				}
				filterKeyword(edt_keyword.getText().toString());
			}
		});

		search_del.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				searchList.setVisibility(VISIBLE);
				// Clearing the text fires afterTextChanged, which refilters with an empty keyword
				// and so brings back the plain history.
				edt_keyword.setText("");
				search_del.setVisibility(View.INVISIBLE);

			}
		});

		searchBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				searchList.setVisibility(GONE);
				String keyWord = edt_keyword.getText().toString();
				searchKeyword(keyWord);
			}
		});
		
		// The clear-history button is wrapped in a RelativeLayout and added as the list footer, so
		// it sits below the last history row; footerView keeps that wrapper for showing and hiding
		// it.
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		RelativeLayout layout = new RelativeLayout(context);
		searchList = (ListView) view.findViewById(R.id.list_history);

		clear_button = new Button(context);

		clear_button.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		clear_button.setText(getResources().getString(
				R.string.clear_search_history));
		clear_button.setTextSize(16);
		clear_button.setBackgroundColor(ThemeManager.getInstance().getListViewCellBackgroundColor());
		clear_button.setGravity(Gravity.CENTER);
		clear_button.setPadding(20, 20, 20, 20);

		layout.setGravity(Gravity.CENTER);
		layout.addView(clear_button, params);
		
		footerView = layout;
		searchList.addFooterView(layout);
		searchList.setFooterDividersEnabled(false);
		
		myadapter = new MyAdapter(context);
		mylist = new ArrayList<String>();
		mytoplist = new ArrayList<String>();
		// SetList copies the entries, so the adapter changes only through later SetList calls, not
		// through edits to mylist.
		myadapter.SetList(mylist);
		searchList.setAdapter(myadapter);
		
		
	
		clear_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				synchronized (listLock) {
					mylist.clear();
					mytoplist.clear();
				}
				if (click != null) {
					click.onClearClick();
				}
				footerView.setVisibility(View.INVISIBLE);
				synchronized (listLock) {
					myadapter.SetList(mytoplist);
				}
				myadapter.notifyDataSetChanged();
			}
		});
		
		
		this.setWillNotDraw(false);
	}

	/**
	 * Rebuilds mytoplist from mylist off the UI thread. An empty keyword yields the first
	 * MAX_HISTORY history entries. Otherwise the keyword comes first, followed by history entries
	 * whose leading characters match it ignoring case, stopping at MAX_HISTORY rows in total. For
	 * keyword "ab" and history [Abc, xyz, abd] the result is [ab, Abc, abd].
	 */
	private void filterKeyword(final String keyword) {
		synchronized (listLock) {
			// Cleared here as well as inside the task, so the filtered list is empty from this
			// call until the new result is built.
			mytoplist.clear();
		}
		final Timer timer = new Timer();
		// runs once in the background, then posts the result to the UI thread
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				synchronized (listLock) {
				mytoplist.clear();
				if (TextUtils.isEmpty(keyword)) {
					for (int i = 0; i <= mylist.size() - 1; i++) {
						// Appending "" turns a null entry into the text "null" instead of failing.
						String s = mylist.get(i) + "";
						mytoplist.add(s);
						if (mytoplist.size() >= MAX_HISTORY) {
							break;
						}
					}
				} else {

					int valuelength = keyword.length();
					// The typed text always leads, which is why the adapter's row 0 can show the
					// magnifier icon.
					mytoplist.add(keyword);
					for (int i = 0; i <= mylist.size() - 1; i++) {
						String s = mylist.get(i) + "";
						// Entries shorter than the keyword are skipped, which keeps substring
						// within bounds.
						if (valuelength <= s.length()) {
							String valueLeft = s.substring(0, valuelength);
							if (valueLeft.equalsIgnoreCase(keyword)) {
								mytoplist.add(s);
								if (mytoplist.size() >= MAX_HISTORY) {
									break;
								}

							}
						}

					}

				}
				}

				// Sent after leaving the lock; the handler then calls updateList on the UI thread.
				Message msg = new Message();
				msg.what = UPDATE_UI;
				handler.sendMessage(msg);
				
				
				// Cancelling also ends this timer's own thread, which each call creates anew.
				timer.cancel();
			}

		}, 10, 10 * 60 * 1000);
	}

	/**
	 * Reached only through MyHandle; copies the filtered list into the adapter under the lock,
	 * then notifies the list outside it.
	 */
	private void updateList() {
		synchronized (listLock) {
			myadapter.SetList(mytoplist);
		}
		myadapter.notifyDataSetChanged();
	}
	
	/**
	 * Null becomes an empty history; the clear footer shows only when entries exist, and an
	 * empty-keyword filter makes the drop-down list the new history.
	 */
	public void setHistoryData(List<String> listData) {
		synchronized (listLock) {
			mylist = listData != null ? listData : new ArrayList<String>();
		}
		if (listData != null && listData.size() > 0) {
			footerView.setVisibility(View.VISIBLE);
		}else {
			footerView.setVisibility(View.INVISIBLE);
		}
		filterKeyword("");
	}

	public void setKeyword(String keyword){
		edt_keyword.setText(keyword);
	}
	
	public String getKeyword(){
		return edt_keyword.getText().toString();
	}
	
	/**
	 * Hides the suggestions and closes the soft keyboard for the keyword field.
	 */
	public void hideBody(){
		searchList.setVisibility(GONE);
		InputMethodManager imm = (InputMethodManager)context.getSystemService(
			      Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edt_keyword.getWindowToken(), 0); 
	}

	/**
	 * Shows the suggestions, focuses the keyword field and forces the soft keyboard open for it.
	 */
	public void showBody(){
		searchList.setVisibility(VISIBLE);
		edt_keyword.requestFocus();
		InputMethodManager imm = (InputMethodManager)context.getSystemService(
			      Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(edt_keyword, InputMethodManager.SHOW_FORCED);
	}
	
	/**
	 * Only one listener is kept; a later call replaces it, and null turns all callbacks off.
	 */
	public void SetOnClickListener(OnClickListener click) {
		this.click = click;
	}
	

	/**
	 * Reports the keyword to the listener at once. A one-shot timer thread then checks the history
	 * ignoring case, and if the keyword is new, calls onSaveKeyword on that thread with the lock
	 * held. A non-empty new keyword is then inserted at the front of both lists. The adapter keeps
	 * its own copy, so the insertion shows after the next filter refresh.
	 */
	private void searchKeyword(final String keyWord) {
		if (click != null) {
			click.onSearchClick(keyWord);
		}
		footerView.setVisibility(View.VISIBLE);
		final Timer timer = new Timer();

		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				synchronized (listLock) {
				boolean isHad = false;
				for (int i = 0; i <= mylist.size() - 1; i++) {
					String s = mylist.get(i);
					if (keyWord.equalsIgnoreCase(s)) {
						isHad = true;
						break;
					}
				}
				
				if (!isHad) {
					if (click != null) {
						click.onSaveKeyword(keyWord);
					}
					// onSaveKeyword is called for any unseen keyword, including an empty one; only
					// non-empty keywords enter the lists.
					if (!TextUtils.isEmpty(keyWord)) {
						mylist.add(0, keyWord);
						mytoplist.add(0, keyWord);
					}
				}
				}
				timer.cancel();
			}
		}, 10, 10 * 60 * 1000);
	}

	/**
	 * onSearchClick and onClearClick are called on the UI thread, onSaveKeyword on a timer thread.
	 */
	public interface OnClickListener {
		/**
		 * 搜索
		 * 
		 * @param key
		 */
		public void onSearchClick(String key);

		public void onCancelClick();
	    
		public void  onSaveKeyword(String key);
		
		public void  onClearClick();
	}

	public class MyAdapter extends BaseAdapter {
		Context mContext;
		List<String> list;
		LayoutInflater mInflater;

		public MyAdapter(Context Context) {
			mContext = Context;
			mInflater = LayoutInflater.from(mContext);
			list = new ArrayList<String>();
		}

		/**
		 * A null list is ignored; otherwise the contents are replaced by a copy and the view is
		 * notified.
		 */
		public void SetList(List<String> list) {
			if (list != null) {
				if (this.list != null) {
					this.list.clear();
					this.list.addAll(list);
				}
				this.notifyDataSetChanged();
			}

		}

		@Override
		public int getCount() {
			return list.size();

		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.searchbar_history_item, null);
				holder.txtKeyword = (TextView) convertView
						.findViewById(R.id.txt_keyword);
				holder.ico =  (ImageView) convertView.findViewById(R.id.history_ico);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.txtKeyword.setText(list.get(position));
			
			final String keyWord = list.get(position);
		
			// Row 0 gets the magnifier icon only while the field holds non-blank text, because the
			// filter then places the typed keyword in that row.
			if (position == 0 && Utils.isNotEmpty(edt_keyword.getText().toString().trim())) {
				holder.ico.setImageDrawable(ThemeManager.getInstance().getDrawable("public_searchhistory_magnifier.png" )) ;
				holder.txtKeyword.setTextColor(mContext.getResources().getColor(R.color.second_txt));
			}else {
				holder.ico.setImageDrawable(mContext.getResources().getDrawable(R.drawable.search_history_ico)) ;
				holder.txtKeyword.setTextColor(mContext.getResources().getColor(R.color.second_txt));
			}
			// Tapping a row copies its keyword into the field with the cursor at the end, then
			// searches for it. The list is hidden after setText because the text watcher that
			// setText fires makes it visible again.
			holder.txtKeyword.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					edt_keyword.setText(keyWord);
					edt_keyword.setSelection(keyWord.length());
					searchList.setVisibility(View.GONE);
					if (!TextUtils.isEmpty(keyWord)) {
						searchKeyword(keyWord);
					}
				}
			});
			return convertView;
		}

	}

	class ViewHolder {
		TextView txtKeyword;
		ImageView ico;
	}

	/**
	 * Holds the bar weakly, so a queued refresh does not keep the bar in memory; messages arriving
	 * after it is collected are dropped.
	 */
	private static class MyHandle extends Handler{
		
		private WeakReference<SearchBar> searchBarWeakReference;
		
		MyHandle(SearchBar searchBar){
			searchBarWeakReference = new WeakReference<SearchBar>(searchBar);
		}

		@Override
		public void dispatchMessage(Message msg) {
			SearchBar searchBar = searchBarWeakReference.get();
			if(searchBar == null){
				return;
			}
			
			switch (msg.what) {
			case UPDATE_UI:
				searchBar.updateList();
				break;

			default:
				break;
			}
			// Passing the message on to the base class still lets posted callbacks and
			// handleMessage run.
			super.dispatchMessage(msg);		
		}
	}

}
