package com.norrovan.csp.customer.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrovan.core.UISignal;
import com.norrovan.core.annotations.AsUISignal;
import com.norrovan.core.service.NetworkConnectivity;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.data.TodoTipItem;
import com.norrovan.csp.customer.entity.Event;
import com.norrovan.csp.customer.model.TodoTipsViewModel;
import com.mobeta.android.dslv.DragSortListView;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TodoTipsListActivity extends BaseActivity {

	private TodoTipsViewModel _todoTipsViewModel;

	private EditText _newTodoTipEditText;

	private Button _saveNewButton;

	private DragSortListView _todoTipsListView;

	private TodoTipsListAdapter _todoTipsListAdapter;

	/**
	 * Last list read from the view model's cache, used for empty-view visibility; the adapter
	 * copies these references into its own list, so drag reordering changes the adapter's list,
	 * not this one.
	 */
	private List<TodoTipItem> _todoTipItems;

	private View _emptyDataView;

	/**
	 * True while a save request is outstanding; set in saveNewTodoTip, cleared on each early exit
	 * there, on any model failure signal and on save success.
	 */
	private boolean _todoTipSaving = false;

	/**
	 * Request code for the edit screen, checked again in onActivityResult.
	 */
	private static final int TODO_TIP_EDIT_RESULT_CODE = 199;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.todo_tips_list_activity);

		initView();
	}

	private void initView() {
		_todoTipsViewModel = new TodoTipsViewModel();
		// Registers this activity for the model's signals, which arrive at the @AsUISignal methods
		// below.
		_todoTipsViewModel.addObserver(this);

		_emptyDataView = findViewById(R.id.emptyDataView);

		((TextView) findViewById(R.id.common_edit_title))
				.setText(R.string.todoTipsActivityTitle);

		ImageView leftButton = (ImageView) findViewById(R.id.common_edit_left_btn);
		if (leftButton != null) {
			leftButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					leftButtonClick();
				}
			});
		}

		TextView rightButton = (TextView) findViewById(R.id.common_edit_right_btn);
		rightButton.setVisibility(View.INVISIBLE);

		_saveNewButton = (Button) findViewById(R.id.saveButton);
		// Stays disabled until the text watcher sees at least one character.
		_saveNewButton.setEnabled(false);

		_saveNewButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				saveNewTodoTip();
			}
		});
	
		_newTodoTipEditText = (EditText) findViewById(R.id.newTodoTipEditText);
		if(_newTodoTipEditText != null) {
			_newTodoTipEditText.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// Uses the raw length, so whitespace-only text enables the button;
					// saveNewTodoTip trims the text and ignores it.
					if (s.length() > 0) {
						_saveNewButton.setEnabled(true);
					} else {
						_saveNewButton.setEnabled(false);
					}
				}
			});
			
			_newTodoTipEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					if(actionId == EditorInfo.IME_ACTION_DONE) {
						saveNewTodoTip();
					}
					
					// Returning false leaves the editor's own handling of the action in place.
					return false;
				}
			});
		}

		_todoTipsListView = (DragSortListView) findViewById(R.id.todoTipsListView);
		if (_todoTipsListView != null) {

			_todoTipsListAdapter = new TodoTipsListAdapter(this,
					new OnItemClickListener() {

						@Override
						public void onItemClick(TodoTipItem item) {
							if (item != null) {
								Intent data = new Intent();
								data.putExtra("todoTip", item.todoTips);
								setResult(RESULT_OK, data);
								finish();
							}
						}
					});

			// The first fill comes from the model's cache; the same cache is read again after
			// sync, delete and edit results.
			_todoTipItems = _todoTipsViewModel.getCachedTodoTips();
			_todoTipsListAdapter.setData(_todoTipItems);

			setEmptyDataViewVisibility();

			_todoTipsListView.setAdapter(_todoTipsListAdapter);

			_todoTipsListView.setDragEnabled(true);
			_todoTipsListView.setDropListener(new DragSortListView.DropListener() {

						@Override
						public void drop(int from, int to) {
							// A row dropped where it started changes nothing, so no reorder is
							// sent.
							if(from != to) {
								MobclickAgent.onEvent(TodoTipsListActivity.this, "reorder-user-defined-remind-shortcut");
								
								// Example: rows [A,B,C] dragged from 0 to 2; removing A gives
								// [B,C], inserting at 2 gives [B,C,A].
								TodoTipItem item = (TodoTipItem)_todoTipsListAdapter.getItem(from);
								_todoTipsListAdapter.remove(from);
								_todoTipsListAdapter.insert(to, item);

								List<TodoTipItem> todoTipItems = _todoTipsListAdapter.getData();
								
								// The new order is sent as comma-joined ids; a null result (empty
								// list) skips the request.
								String todoTipIds = getTodoTipIds(todoTipItems);
								if(todoTipIds != null && todoTipIds.length() > 0) {
									_todoTipsViewModel.sortTodoTips(todoTipIds);
								}
								
								// Renumbers sortBy from 1 in display order ([B,C,A] gets 1, 2, 3)
								// and stores the list locally without waiting for the sort result.
								if(todoTipItems != null) {
									int count = todoTipItems.size();
									for(int i=0;i<count;++i) {
										todoTipItems.get(i).sortBy = i + 1;
									}
									
									_todoTipsViewModel.saveTodoTipsLocally(todoTipItems);
								}
							}
						}
					});
		}

		hideInputMethodWindow();
	}

	/**
	 * Sends the trimmed input to the model; calls made while _todoTipSaving is true are ignored.
	 * Input that trims to empty, such as "   ", or a missing network connection clears the flag at
	 * once, the latter with an alert; otherwise the flag stays set until a save success or failure
	 * signal.
	 */
	private void saveNewTodoTip() {
		if (_todoTipSaving == false) {
			_todoTipSaving = true;
			
			MobclickAgent.onEvent(this, "edit-user-defined-remind-shortcut");

			String todoTipText = _newTodoTipEditText.getText().toString()
					.trim();

			if (todoTipText.length() > 0) {
				if (NetworkConnectivity.sharedNetworkConnectivity()
						.isConnected()) {
					_todoTipsViewModel.saveTodoTip(todoTipText);
				} else {
					_todoTipSaving = false;
					alert(getString(R.string.no_net_error));
				}
			} else {
				_todoTipSaving = false;
			}
		}
	}

	/**
	 * Appends each id followed by a comma, then deletes the last comma: ids 5, 9, 2 give "5,9,2".
	 * Returns null for a null or empty list.
	 */
	private String getTodoTipIds(List<TodoTipItem> todoTipItems) {
		String todoTipIds = null;
		
		if(todoTipItems != null && todoTipItems.size() > 0) {
			StringBuilder sb = new StringBuilder();
			int count = todoTipItems.size();
			for(int i=0;i<count;++i) {
				sb.append(todoTipItems.get(i).id)
					.append(",");
			}
			
			if(sb.length() > 0) {
				sb.deleteCharAt(sb.length() - 1);
			}
			
			todoTipIds = sb.toString();
		}
		
		return todoTipIds;
	}

	/**
	 * Hides the soft keyboard for the input field, then closes without setting a result.
	 */
	private void leftButtonClick() {
		InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(_newTodoTipEditText.getWindowToken(), 0);
		
		finish();
	}

	@AsUISignal(name = "signal.ViewModel.FAILED")
	public void doSignalFailed(UISignal signal) {
		if (signal.getSource() instanceof TodoTipsViewModel) {
			_todoTipSaving = false;

			Event event = (Event) signal.getObject();
			if (event != null) {
				if (event.getCategory() != null
						&& event.getCategory().length() > 0) {
					Toast.makeText(this, event.getCategory(), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	@AsUISignal(name = "signal.TodoTipsViewModel.Sync.Success")
	public void doSignalSyncSuccess(UISignal signal) {
		if (signal.getSource() instanceof TodoTipsViewModel) {
			_todoTipItems = _todoTipsViewModel.getCachedTodoTips();
			_todoTipsListAdapter.setData(_todoTipItems);

			setEmptyDataViewVisibility();
		}
	}

	@AsUISignal(name = "signal.TodoTipsViewModel.Delete.Success")
	public void doSignalDeleteSuccess(UISignal signal) {
		if (signal.getSource() instanceof TodoTipsViewModel) {
			_todoTipItems = _todoTipsViewModel.getCachedTodoTips();
			_todoTipsListAdapter.setData(_todoTipItems);

			setEmptyDataViewVisibility();
		}
	}

	@AsUISignal(name = "signal.TodoTipsViewModel.Save.Success")
	public void doSignalSaveSuccess(UISignal signal) {
		if (signal.getSource() instanceof TodoTipsViewModel) {
			_todoTipSaving = false;

			_todoTipsViewModel.syncTodoTips();

			_newTodoTipEditText.setText("");
		}
	}

	/**
	 * Sort and update successes need no UI change; the local order was already saved on drop.
	 */
	@AsUISignal(name = "signal.TodoTipsViewModel.Sort.Success")
	public void doSignalSortSuccess(UISignal signal) {
		if (signal.getSource() instanceof TodoTipsViewModel) {
		}
	}

	@AsUISignal(name = "signal.TodoTipsViewModel.Update.Success")
	public void doSignalUpdateSuccess(UISignal signal) {
		if (signal.getSource() instanceof TodoTipsViewModel) {
		}
	}

	/**
	 * Hides the keyboard 100 ms later through a handler on this thread, not directly during setup.
	 */
	private void hideInputMethodWindow() {
		Handler mHandler = new Handler();
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				hideInput(_newTodoTipEditText);
			}
		}, 100);
	}

	private void hideInput(EditText editText) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	/**
	 * INVISIBLE keeps both views' layout space; one of the two is shown, the list only when it has
	 * items.
	 */
	private void setEmptyDataViewVisibility() {
		if (_todoTipItems == null || _todoTipItems.size() == 0) {
			_emptyDataView.setVisibility(View.VISIBLE);
			_todoTipsListView.setVisibility(View.INVISIBLE);
		} else {
			_emptyDataView.setVisibility(View.INVISIBLE);
			_todoTipsListView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Builds swipeable rows from its own ArrayList. _scrollLeftViewItemId holds the id of the row
	 * swiped open, -1 after a close, and _previewViewHolder the holder opened last so it can be
	 * closed when another row is swiped.
	 */
	private class TodoTipsListAdapter extends BaseAdapter {

		private List<TodoTipItem> _list;

		private final Context _context;

		/**
		 * Screen width in pixels, given to each row's content area as its width.
		 */
		private final int _screenWidth;
		
		private long _scrollLeftViewItemId;
		
		private ViewHolder _previewViewHolder;
		
		private OnItemClickListener onItemClickListener;

		public TodoTipsListAdapter(Context context, OnItemClickListener onItemClickListener) {
			this._context = context;

			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			this._screenWidth = dm.widthPixels;
			
			this.onItemClickListener = onItemClickListener;
		}

		/**
		 * Clears and refills the same list instance rather than replacing it; null or empty input
		 * leaves the list empty.
		 */
		public void setData(List<TodoTipItem> todoTipItems) {
			if (_list == null) {
				_list = new ArrayList<TodoTipItem>();
			} else {
				_list.clear();
			}

			if (todoTipItems != null && todoTipItems.size() > 0) {
				_list.addAll(todoTipItems);
			}

			this.notifyDataSetChanged();
		}

		public List<TodoTipItem> getData() {
			return _list;
		}

		@Override
		public int getCount() {
			return _list != null ? _list.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return _list != null ? _list.get(position) : null;
		}

		@Override
		public long getItemId(final int position) {
			// Uses the tip's id as the row id.
			return _list != null ? _list.get(position).id : 0;
		}

		/**
		 * Recycled views carry their holder in the tag. Button listeners and the gesture detector
		 * are rebuilt on every call so they capture this position and holder, and the open or
		 * closed state is restored from _scrollLeftViewItemId, since a recycled view may still be
		 * scrolled for another item.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(_context).inflate(
						R.layout.todo_tips_list_item, null);
				viewHolder.rootLayout = convertView
						.findViewById(R.id.rootLayout);
				viewHolder.todoTipTextLayout = (LinearLayout) convertView
						.findViewById(R.id.todoTipTextLayout);
				viewHolder.todoTipTextView = (TextView) convertView
						.findViewById(R.id.todoTipTextView);
				viewHolder.todoTipDragImageView = (ImageView) convertView
						.findViewById(R.id.todoTipDragImageView);
				viewHolder.deleteButton = (Button) convertView
						.findViewById(R.id.deleteButton);
				viewHolder.editButton = (Button) convertView
						.findViewById(R.id.editButton);
				viewHolder.contentLayout = convertView
						.findViewById(R.id.contentLayout);

				// content fills the screen so the action buttons start off-screen
				android.view.ViewGroup.LayoutParams lp = viewHolder.contentLayout
						.getLayoutParams();
				lp.width = _screenWidth;
				viewHolder.contentLayout.setLayoutParams(lp);
				viewHolder.actionLayout = convertView
						.findViewById(R.id.actionLayout);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			final ViewHolder viewHolder2 = viewHolder;

			viewHolder2.deleteButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					MobclickAgent.onEvent(TodoTipsListActivity.this, "delete-remind-shortcut");
					
					// Requests deletion by id and closes the row at once; the list changes only
					// when the delete success signal reloads it.
					if (viewHolder2.todoTipItem != null) {
						_todoTipsViewModel
								.deleteTodoTip(viewHolder2.todoTipItem.id);
					}

					viewHolder2.resetView();
					_scrollLeftViewItemId = -1;
				}
			});

			viewHolder2.editButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					MobclickAgent.onEvent(TodoTipsListActivity.this, "modification-remind-shortcut");
					
					viewHolder2.resetView();
					_scrollLeftViewItemId = -1;

					Intent intent = new Intent();

					intent.putExtra("todoTipItem", (Serializable)_list.get(position));
					intent.setClass(TodoTipsListActivity.this, TodoTipEditActivity.class);
					startActivityForResult(intent, TODO_TIP_EDIT_RESULT_CODE);
				}
			});

			final GestureDetector gestureDetector = new GestureDetector(_context,
					new GestureDetector.SimpleOnGestureListener() {
						@Override
						public boolean onFling(MotionEvent e1, MotionEvent e2,
								float velocityX, float velocityY) {
							// Positive for a leftward fling: a finger moving from x=300 to x=250
							// gives 50, over the 20-pixel threshold, so the row opens; 20 pixels
							// or less either way does nothing.
							float left = e1.getX() - e2.getX();
							if (left > 20) {
								// Closes the row opened last before opening this one.
								if (_previewViewHolder != null) {
									_previewViewHolder.resetView();
								}
								if (viewHolder2.todoTipItem != null) {
									_scrollLeftViewItemId = viewHolder2.todoTipItem.id;
								} else {
									_scrollLeftViewItemId = -1;
								}
								viewHolder2.scrollViewLeft();
								_previewViewHolder = viewHolder2;
								

							} else if (left < -20) {
								viewHolder2.resetView();
								_scrollLeftViewItemId = -1;
							}
							return super.onFling(e1, e2, velocityX, velocityY);
						}

						// A single tap on a layout carrying this listener selects the tip, which
						// returns it to the caller and finishes the activity.
						public boolean onSingleTapUp(MotionEvent e) {
							if(onItemClickListener != null) {
								TodoTipItem todoTipItem = _list.get(position);
								onItemClickListener.onItemClick(todoTipItem);
							}
							
							return super.onSingleTapUp(e);
						}
					});

			View.OnTouchListener onTouchListener = new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					gestureDetector.onTouchEvent(event);
					// Returning true keeps the rest of each touch sequence coming here, so the
					// detector can recognise flings and taps.
					return true;
				}
			};

			viewHolder2.todoTipTextLayout.setOnTouchListener(onTouchListener);
			viewHolder2.actionLayout.setOnTouchListener(onTouchListener);

			viewHolder2.todoTipTextView.setText(_list.get(position).todoTips);
			viewHolder2.todoTipItem = _list.get(position);
			
			if(viewHolder2.todoTipItem != null && viewHolder2.todoTipItem.id == _scrollLeftViewItemId) {
				viewHolder2.scrollViewLeft();
			} else {
				viewHolder2.resetView();	
			}

			return convertView;
		}

		/**
		 * Out-of-range positions are ignored.
		 */
		public void remove(int position) {
			if (position >= 0 && _list != null && position < _list.size()) {
				_list.remove(position);

				notifyDataSetChanged();
			}
		}

		/**
		 * A null item is ignored; position must lie between 0 and the current size.
		 */
		public void insert(int position, TodoTipItem item) {
			if (item != null) {
				_list.add(position, item);

				notifyDataSetChanged();
			}
		}
	}

	/**
	 * Row views plus the bound item. A row opens by scrolling rootLayout right by the action
	 * area's width, so the buttons past the screen-wide content slide into view, and closes by
	 * scrolling back the same amount.
	 */
	static class ViewHolder {
		public View contentLayout;

		public LinearLayout todoTipTextLayout;

		public ImageView todoTipDragImageView;

		public TextView todoTipTextView;

		public Button deleteButton;

		public Button editButton;

		public View actionLayout;

		public View rootLayout;

		public TodoTipItem todoTipItem;

		public void resetView() {
			if (todoTipTextView != null && contentLayout != null
					&& rootLayout != null && actionLayout != null) {
				// Acts only when scrolled, so calling it on a closed row does nothing.
				if (rootLayout.getScrollX() != 0) {
					// UNSPECIFIED specs measure the action area at its natural width, the amount
					// scrollViewLeft scrolled by.
					int w = View.MeasureSpec.makeMeasureSpec(0,
							View.MeasureSpec.UNSPECIFIED);
					int h = View.MeasureSpec.makeMeasureSpec(0,
							View.MeasureSpec.UNSPECIFIED);

					actionLayout.measure(w, h);
					final int actionLayoutWidth = actionLayout.getMeasuredWidth();
					// The scroll is posted, so it runs later on the view's thread rather than
					// during this call.
					rootLayout.post(new Runnable() {
						
						@Override
						public void run() {
							rootLayout.scrollBy(-actionLayoutWidth, 0);
							rootLayout.invalidate();
						}
					});
				}
			}
		}

		public void scrollViewLeft() {
			if (todoTipTextView != null && contentLayout != null
					&& rootLayout != null && actionLayout != null) {
				// Opens only a fully closed row, so repeated calls do not scroll further.
				if (rootLayout.getScrollX() == 0) {

					int w = View.MeasureSpec.makeMeasureSpec(0,
							View.MeasureSpec.UNSPECIFIED);
					int h = View.MeasureSpec.makeMeasureSpec(0,
							View.MeasureSpec.UNSPECIFIED);

					actionLayout.measure(w, h);
					final int actionLayoutWidth = actionLayout.getMeasuredWidth();
					rootLayout.post(new Runnable() {
						
						@Override
						public void run() {
							rootLayout.scrollBy(actionLayoutWidth, 0);
							rootLayout.invalidate();
						}
					});
					
				}
			}
		}
	}
	
	
	/**
	 * Callback the adapter uses to hand a tapped tip to the activity.
	 */
	private interface OnItemClickListener {
		void onItemClick(TodoTipItem item);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful return from the edit screen reloads the list.
		if(requestCode == TODO_TIP_EDIT_RESULT_CODE && resultCode == RESULT_OK) {
			_todoTipItems = _todoTipsViewModel.getCachedTodoTips();
			_todoTipsListAdapter.setData(_todoTipItems);

			setEmptyDataViewVisibility();
		}
	}
}
