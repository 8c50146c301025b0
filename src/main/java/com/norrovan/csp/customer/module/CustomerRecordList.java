/*
 * Shows a customer's work records in a pull-to-refresh list and lets the user comment on them,
 * reply, delete records and mention members. The class is a View only as a holder: the constructor
 * inflates a separate layout, and the caller must attach the result of getView. Three view models
 * report back through signals handled by loadComplete and loadFailed. The list model drives
 * bindData, the comment model ends the sending dialog, and the record model performs deletes. Text
 * and audio input come from the AlertDialogFragment toolbar, whose listener calls saveComment; the
 * adapter's click callbacks set recordId and replyId, which each save reads before resetting
 * replyId.
 */
package com.norrovan.csp.customer.module;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.norrovan.app.Application;
import com.norrovan.core.UISignal;
import com.norrovan.core.annotations.AsUISignal;
import com.norrovan.core.utils.Log;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.adapter.RecordAdapter;
import com.norrovan.csp.customer.data.AtUser;
import com.norrovan.csp.customer.data.AttachmentExtend;
import com.norrovan.csp.customer.data.AttachmentV3;
import com.norrovan.csp.customer.data.Comment;
import com.norrovan.csp.customer.data.RecordListItem;
import com.norrovan.csp.customer.data.WorkRecordV3;
import com.norrovan.csp.customer.entity.Event;
import com.norrovan.csp.customer.logical.PrivilegeOperation;
import com.norrovan.csp.customer.logical.Sync;
import com.norrovan.csp.customer.model.CommentSaveViewModel;
import com.norrovan.csp.customer.model.RecordListViewModel;
import com.norrovan.csp.customer.model.RecordSaveViewModel;
import com.norrovan.csp.customer.ui.other.SelectMemberActivity;
import com.norrovan.csp.customer.utils.Utils;
import com.norrovan.csp.customer.view.AlertDialogFragment;
import com.norrovan.csp.customer.view.CommAlertDialog;
import com.norrovan.csp.customer.view.XListView;

import java.util.ArrayList;
import java.util.List;

public class CustomerRecordList extends View {
	private final Context mContext;
	private final Bundle saveInstance;
	/**
	 * Performs record deletes for del; it signals through the same loadComplete and loadFailed
	 * handlers, which then only dismiss the dialog and stop the list animations.
	 */
	private RecordSaveViewModel saveViewModel;
	private RecordListViewModel viewModel;
	private final View view;
	private RecordAdapter mAdapter;
	/**
	 * Id sent as the next comment's replyId. Zero means a plain comment, and every save resets it
	 * to zero so the reply target is used once.
	 */
	private long replyId = 0;
	private Dialog dialog;
	private final Handler sendingHandler = new Handler();
	/**
	 * Posted with a delay by showSendingComment and removed by hideDialog, so the progress dialog
	 * appears only when a save takes longer than the delay.
	 */
	private final Runnable showSendingRunnable = new Runnable() {
		@Override
		public void run() {
			if (dialog != null) {
				dialog.show();
			}
		}
	};
	private CommentSaveViewModel commentSaveViewModel;
	/**
	 * Target id passed to Comment.create*Comment. It is set by the adapter callbacks openReplyView
	 * and onReplyComment before the toolbar opens.
	 */
	private long recordId;
	/**
	 * Name last set by doReplyComment; saveComment rebuilds the reply prefix from it to strip that
	 * prefix from the typed text.
	 */
	private String userName;
	AlertDialogFragment mToolbar;

	private OnClickListener click;

	@InjectView(R.id.listview)
	XListView listview;
	@InjectView(R.id.record_emtpy_view)
	ViewStub recordEmtpyView;

	public CustomerRecordList signalTarget() {
		return this;
	}
	/**
	 * The layout is inflated with no parent, so nothing is shown until a caller adds getView() to
	 * its hierarchy.
	 */
	public CustomerRecordList(Context context,Bundle saveInstance) {
		super(context);
		mContext = context;
		this.saveInstance = saveInstance;
		view =LayoutInflater.from(mContext).inflate(R.layout.customer_record_list_layout, null);
		init();
	}


	private final List<AtUser> atUsers = new ArrayList<AtUser>();

	/**
	 * Order matters here: viewModel must exist before initAdapter reads its items, and initView
	 * must inject listview before initAdapter hands it to the adapter.
	 */
	private void init() {
		viewModel = new RecordListViewModel(mContext);
		viewModel.addObserver(this);
		commentSaveViewModel = new CommentSaveViewModel(mContext);
		commentSaveViewModel.addObserver(this);
		saveViewModel = new RecordSaveViewModel(mContext);
		saveViewModel.addObserver(this);

		dialog = Utils.createProgressDialog(mContext, "", true);
		initView();
		initAdapter();
	}



	public void stopLoad(){
		hideDialog();

		listview.stopLoadMore();
		listview.stopRefresh();
	}




	/**
	 * Stamps the comment with the current time and submits it on Utils.executor, off the calling
	 * thread; the result arrives as a comment-model signal that hides the dialog.
	 */
	private void doResendComment(final Comment comment){
		if (commentSaveViewModel != null) {
			showSendingComment();

			comment.commentTime = System.currentTimeMillis();
			Utils.executor.execute(new Runnable() {
				@Override
				public void run() {
					commentSaveViewModel.submitComment(comment);
				}
			});
		}
	}

	/**
	 * Opens the toolbar with a coloured "回复 name:" prefix and remembers name and replyId.
	 * saveComment later removes this exact prefix from the text, so both must stay in step.
	 */
	private void doReplyComment(String name,long replyId) {
		mToolbar.show((Activity) mContext);
		userName = name;
		String content = "回复" + " " + name + ":";
		SpannableString spannableString = new SpannableString(content);

		spannableString.setSpan(new ForegroundColorSpan(Color.argb(255, 24, 180, 237)), 0, content.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		mToolbar.setContent(spannableString);
		this.replyId  = replyId;
	}

	private void showSendingComment() {
		// The show is delayed 200 ms; hideDialog cancels it if the save finishes sooner.
		sendingHandler.removeCallbacks(showSendingRunnable);
		sendingHandler.postDelayed(showSendingRunnable, 200);
	}

	/**
	 * 隐藏进度对话框
	 */
	private void hideDialog() {
		// The pending delayed show is removed first; otherwise a dialog dismissed before the 200
		// ms elapsed would pop up afterwards. Dismiss errors are only printed.
		sendingHandler.removeCallbacks(showSendingRunnable);
		try {
			if (dialog != null)
				dialog.dismiss();
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	@SuppressWarnings("unused")
	public void onEvent(Event event) {
		if(event != null) {
			String name = event.getName();
			if(name != null) {
				// The sync start and end events show and dismiss the shared progress dialog,
				// matching the show done by the empty view's sync button.
				if(name.equalsIgnoreCase("Event.syncLoadStart")) {
					dialog.show();
				} else if(name.equalsIgnoreCase("Event.syncLoadComplete")) {
					if(dialog != null) {
						dialog.dismiss();
					}
				}
			}
		}
	}


	public View getView() {
		return this.view;
	}
	/**
	 * Binds listview and the empty-view stub, then wires the stub's buttons, the list's refresh
	 * and load-more callbacks, and the input toolbar.
	 */
	private void initView() {
		ButterKnife.inject(this,view);
		// A ViewStub inflates only when first made visible, which setEmptyView does when the
		// adapter is empty, so these listeners are attached at that moment.
		recordEmtpyView.setOnInflateListener(new ViewStub.OnInflateListener() {
			@Override
			public void onInflate(final ViewStub stub, View inflated) {
				inflated.findViewById(R.id.record_empty_add).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if(click != null)
							click.onAddClick();
					}
				});
			inflated.findViewById(R.id.record_sync_button).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					dialog.show();
					// Starts a sync with autoLoad false; onEvent dismisses the dialog when the
					// sync-complete event arrives.
					Sync.startSync(mContext, false);
				}
			});


				inflated.findViewById(R.id.root).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Log.d("View","recordEmtpyView click");
					}
				});
				inflated.findViewById(R.id.record_empty_ico).setVisibility(View.GONE);
			}
		});
		// Load-more stays off until bindData sees that the view model has more pages.
		listview.setPullLoadEnable(false);
		listview.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				syncLoad(false);
			}
			@Override
			public void onLoadMore() {
				loadNext();
			}
		});


		mToolbar = new AlertDialogFragment();
		mToolbar.setToolbarResultListener(new AlertDialogFragment.ToolbarResultListener() {

			@Override
			public void recordingStop(String localPath, long playtime) {
				// The recording becomes an audio attachment whose extend field holds JSON carrying
				// the play time, and it is saved like a text comment.
				AttachmentV3 attachment = AttachmentV3.createNewAttachment("audio");
				attachment.localPath = localPath;
				AttachmentExtend extend = new AttachmentExtend();
				extend.playtime = playtime;
				attachment.extend = Utils.toJson(extend);

				saveComment(attachment);
			}

			@Override
			public void inputTextChanged(String content) {
				// Whitespace-only input is ignored, so no empty comment is saved.
				if(!TextUtils.isEmpty(content.trim())) {
					saveComment(content);
				}
			}

			@Override
			public void selectMember() {
			   goAt();
			}

			@Override
			public void popWindowDismiss() {
				// A failed dismiss is printed rather than rethrown, so the keyboard is still
				// hidden afterwards.
				try {
					mToolbar.dismiss();
				}catch(Exception ex) {
					ex.printStackTrace();
				}
				hideInputMethodWindow();
			}
		});
	}

	public void setAtUser(AtUser user) {
		if(user != null) {
		     atUsers.add(user);
			((InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			String atContent = "@" + user.name + " ";
			SpannableString spannableString = new SpannableString(atContent);
			spannableString.setSpan(new ForegroundColorSpan(Color.argb(255, 0, 187, 210)), 0, user.name.length()+1,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


			EditText editor = mToolbar.getEditor();
			int selectEnd = editor.getSelectionStart();
			final Editable editable = editor.getText();
			if(selectEnd -1 >= 0) {
				editable.replace(selectEnd-1, selectEnd,"");
		     }

			editable.append(spannableString);
			// The editable is set back and the cursor moved to its end, so typing continues after
			// the mention.
			editor.setText(editable);
			editor.setSelection(editable.length());
			editor.requestFocus();
		}
	}

	/**
	 * The chosen member is expected to come back to the host activity's onActivityResult under
	 * SELECT_MEMBER, which can then call setAtUser.
	 */
	private void goAt() {
		mToolbar.hideInputMethodWindow();
		Intent i = new Intent(this.mContext,SelectMemberActivity.class);
		((Activity)mContext).startActivityForResult(i,SelectMemberActivity.SELECT_MEMBER);
	}

	public String getContent(String content) {

		for (int i = 0;i < atUsers.size(); i++) {


			String name = atUsers.get(i).name;
			name = Utils.escapeRegex(name);
			content  = content.replaceFirst("@"+name,"{@!&*%"+name+","+atUsers.get(i).id+"}");
		}
		return content.replace("{@!&*%","{@").trim();
	}

	/**
	 * Strips the reply prefix built from userName, converts mentions, and tags the comment with
	 * the current user and the pending replyId.
	 */
	private void saveComment(String content) {
		showSendingComment();
		String atContent = "回复" + " " + userName + ":";
		if(content.startsWith(atContent)) {
			content = content.replaceFirst(Utils.escapeRegex(atContent),"");
		}
		Comment comment = Comment.createTextComment(getContent(content), "WorkRecord", this.recordId);
		comment.owner = Utils.getUser(Application.getCurrentAccount().getUserId());
		comment.replyId = this.replyId;
		this.replyId = 0;
		if(commentSaveViewModel != null) {
			commentSaveViewModel.save(comment);
		}
		hideSoftInput ();

	}

	private void saveComment(AttachmentV3 attachment) {
		showSendingComment();

		Comment comment = Comment.createAttachmentComment(attachment,"WorkRecord",this.recordId);
		comment.owner = Utils.getUser(Application.getCurrentAccount().getUserId());
		comment.replyId = this.replyId;
		this.replyId = 0;
		if(commentSaveViewModel != null) {
			commentSaveViewModel.save(comment);
		}
		hideSoftInput ();
	}


	private void hideSoftInput () {
		mToolbar.dismiss();
		hideInputMethodWindow();
	}

	/**
	 * 隐藏软件盘
	 */
	public void hideInputMethodWindow() {
		// Hides the keyboard after 100 ms using the window token of the inflated layout, which
		// must be attached by then.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				hideInput(view);
			}
		},100);
	}

	private void hideInput(View v) {
		InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(),0);
	}

	/**
	 * Handles every view model's finish signal. Only the list model's signal rebinds data; the
	 * comment model's signal also cancels a pending sending dialog.
	 */
	@AsUISignal(name = "signal.ViewModel.FINISHED")
	public void loadComplete(UISignal signal) {
		if(this.dialog != null) this.dialog.dismiss();
		listview.stopRefresh();
		listview.stopLoadMore();

		if(signal.getSource() instanceof RecordListViewModel) {
			bindData();
		}
		if(signal.getSource() instanceof CommentSaveViewModel) {
			hideDialog();
		}
	}

	/**
	 * On failure the list is still rebound from whatever items the model holds, and a comment
	 * failure shows the comment model's message as a toast.
	 */
	@AsUISignal(name = "signal.ViewModel.FAILED")
	public void loadFailed(UISignal signal) {
		if(this.dialog != null)this.dialog.dismiss();

		if(signal.getSource() instanceof RecordListViewModel) {
			listview.stopRefresh();
			listview.stopLoadMore();
			bindData();
		}
		if(signal.getSource() instanceof CommentSaveViewModel) {
			hideDialog();
			Utils.showToast(mContext, this.commentSaveViewModel.getMessage());
		}
	}


	private void syncLoad(boolean autoLoad) {
		listview.stopLoadMore();
		Sync.startSync(mContext, autoLoad);
	}

	/**
	 * Shows either the list or the empty stub. Setting the stub visible the first time inflates it
	 * and runs the listener added in initView.
	 */
	private void setEmptyView () {
		if(mAdapter.getCount() > 0) {
			recordEmtpyView.setVisibility(View.GONE);
			this.listview.setVisibility(View.VISIBLE);
		}else{
			recordEmtpyView.setVisibility(View.VISIBLE);
			this.listview.setVisibility(View.GONE);

		}
	}


	private void loadNext() {
		//加载跟进记录
		listview.stopRefresh();
		viewModel.nextPage();
	}

	public void loadData(long customerId) {
		viewModel.setCustomerId(customerId);
		viewModel.firstPage();
	}
	/**
	 * Reloads one record from the view model and scrolls to the position the adapter returns,
	 * provided it is not negative; the empty view is refreshed either way.
	 */
	public void reloadItem(long id) {
		RecordListItem item = viewModel.loadRecordItem(id);
		if(item != null) {
		   int pos =  mAdapter.updateItem(item);
			if(pos >= 0) {
				listview.setSelection(pos);
			}
		}
		setEmptyView();
	}

	public void addItem(long id) {
		RecordListItem item = viewModel.loadRecordItem(id);
		if(item != null) {
			 int pos =   mAdapter.addItem(item);
				if(pos >= 0) {
					listview.setSelection(pos);
				}
		}
		setEmptyView();
	}
	public void removeItem(long id) {
		// Scrolls to the row before the value returned by removeItemById, clamped to 0. A return
		// of 0 or 1 both select row 0.
		int pos = mAdapter.removeItemById(id) - 1;
	    pos = pos < 0 ? 0 : pos;
		listview.setSelection(pos);
		setEmptyView();
	};
	private void bindData() {
		//加载跟进记录
		mAdapter.notifyDataSetChanged();
		mAdapter.setItems(viewModel.getItems());
		if(viewModel.isHasMore()) {
			this.listview.setPullLoadEnable(true);
		}else{
			this.listview.setPullLoadEnable(false);
		}

		setEmptyView();
	}

	private void initAdapter() {
		// Edit mode is switched on for the adapter, and its callbacks route into reply, delete and
		// resend.
		mAdapter = new RecordAdapter(listview,mContext,this.saveInstance);
		mAdapter.setEditMode(true);
		this.listview.setAdapter(mAdapter);
		mAdapter.setItems(viewModel.getItems());
		mAdapter.setOnViewClickListener(new RecordAdapter.OnViewClickListener() {
			@Override
			public void openReplyView(int position,long id,int type) {
				// Records with a system id only show a tip toast and cannot be commented on.
				if(PrivilegeOperation.isSystemId(id)) {
					Utils.showToast(getContext(), getResources().getString(R.string.demo_workrecord_tip));
				} else {
					// Opening a fresh comment clears replyId, so a reply started earlier is not
					// carried into it.
					replyId = 0;
					mToolbar.show((Activity) mContext);
					recordId = id;
				}
			}

			@Override
			public void deleteRecord(long id) {
				 delRecord(id);
			}

			@Override
			public void onResendComment(Comment comment) {

				doResendComment (comment);
			}

			@Override
			public void onReplyComment(String name,long replyId,long commentId,int position) {
				if(PrivilegeOperation.isSystemId(commentId)) {
					Utils.showToast(getContext(), getResources().getString(R.string.demo_workrecord_tip));
				} else {
					// The id the adapter passes as commentId is stored in recordId, which becomes
					// the target of the next saved comment.
					recordId = commentId;
					doReplyComment(name, replyId);
				}
			}
		});
	}

	/**
	 * Asks for confirmation first; the local dialog hides the progress-dialog field inside this
	 * method.
	 */
	private void delRecord(final long id) {
		final CommAlertDialog dialog = new CommAlertDialog(mContext);
		dialog.setMessage(getResources().getString(R.string.delete_record_msg));
		dialog.setCancelText(getResources().getString(R.string.cancel));
		dialog.setOkText(getResources().getString(R.string.delete_customer_text));
		dialog.setCancelClick(new CommAlertDialog.CancelClick() {

			@Override
			public void CancelClick() {
				dialog.dismiss();

			}
		});
		dialog.setOkClick(new CommAlertDialog.OkClick() {

			@Override
			public void OkClick() {
				dialog.dismiss();
				del(id);

			}
		});
		dialog.show();
	}
	private void del(long recordId) {
		// A record id the data manager cannot find does nothing.
		WorkRecordV3 record = Utils.getDataManager().getWorkRecord(recordId);
		if(record != null) {
			saveViewModel.deleteRecord(record, record.customer);
		}
	}

	public void SetOnClickListener(OnClickListener click) {
		this.click = click;
	}


	public interface OnClickListener {
		void onAddClick();
		void onItemClick(long recordId);
	}
}
