/*
 * Turns a tapped push notification or reminder into a follow-up action, then closes. onCreate
 * reads a type string and a Serializable payload from the launching intent and sends each known
 * type to its own handler. Most handlers compare the payload's organization id with the current
 * one from the account preferences. On a match they finish at once. Otherwise they show a
 * CommAlertDialog that either only informs, or offers to switch organization after queuing a
 * navigation task with LoginSuccessTaskManager. The reminder path shows its own view, later and
 * cancel dialog, and record-detail view-model signals dismiss the loading dialog and finish.
 */
package com.norrovan.csp.customer.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.norrovan.app.Application;
import com.norrovan.core.UISignal;
import com.norrovan.core.annotations.AsUISignal;
import com.norrovan.core.utils.Log;
import com.norrovan.csp.customer.CspApplication;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.data.Push.PushAccountStopItem;
import com.norrovan.csp.customer.data.Push.PushCommentAtItem;
import com.norrovan.csp.customer.data.Push.PushCommentItem;
import com.norrovan.csp.customer.data.Push.PushCommentReplyItem;
import com.norrovan.csp.customer.data.Push.PushCustomerCancelShareItem;
import com.norrovan.csp.customer.data.Push.PushCustomerShareItem;
import com.norrovan.csp.customer.data.Push.PushCustomerTransferItem;
import com.norrovan.csp.customer.data.Push.PushPermissionsChangeItem;
import com.norrovan.csp.customer.data.Push.PushSystemItem;
import com.norrovan.csp.customer.data.Push.PushWorkRecordAtItem;
import com.norrovan.csp.customer.data.WorkRecordV3;
import com.norrovan.csp.customer.db.DataHelper;
import com.norrovan.csp.customer.entity.RemindAttribute;
import com.norrovan.csp.customer.logical.Sync;
import com.norrovan.csp.customer.model.RecordDetailViewModel;
import com.norrovan.csp.customer.task.GoCustomerListTask;
import com.norrovan.csp.customer.task.GoTodoDetailTask;
import com.norrovan.csp.customer.task.GoWorkRecordDetailTask;
import com.norrovan.csp.customer.task.LoginSuccessTaskManager;
import com.norrovan.csp.customer.ui.other.RecordDetailActivity;
import com.norrovan.csp.customer.utils.Utils;
import com.norrovan.csp.customer.view.CommAlertDialog;

import java.io.Serializable;

/**
 * Works as a short-lived router. Each branch either shows a dialog whose buttons end in finish(),
 * or finishes right away; no screen of its own is set up in the code shown here.
 */
public class NotificationReceiverActivity extends BaseActivity {
	/**
	 * Intent extra key for the type string that selects the switch case in onCreate; a missing
	 * value sends the activity straight to finish().
	 */
	public static final String NOTIFICATION_TYPE = "NOTIFICATION_TYPE";
	/**
	 * Intent extra key for the payload. Each case checks it with instanceof before casting, so a
	 * payload of the wrong class leads to finish() rather than a ClassCastException.
	 */
	public static final String NOTIFICATION_OBJECT = "NOTIFICATION_OBJECT";
	/**
	 * Loading dialog built in onCreate. The signal handlers and onDestroy dismiss it, each after a
	 * null check.
	 */
	private Dialog _dialog;
	/**
	 * Set only for the Comment, CommentAt and CommentReply types. The signal handlers read it when
	 * the signal source is a RecordDetailViewModel, and onDestroy unregisters this activity from
	 * it.
	 */
	private RecordDetailViewModel _recordDetailViewModel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// Built before the type is read, so the dialog exists whatever branch is taken later.
			_dialog = Utils.createLoadingDialog(this, true);
			Intent intent = this.getIntent();String type = intent.getStringExtra(NOTIFICATION_TYPE);
			// instanceof is false for null, so a missing payload also falls into each case's else
			// branch and finishes.
			Serializable obj = intent.getSerializableExtra(NOTIFICATION_OBJECT);
			// An unknown or missing type matches no case, and the activity finishes at once.
			// "Sys" is accepted but likewise only finishes.
			if(type != null) {
				switch(type) {
					case "Sys":
						finish();
						break;
					case "CustomerShare":
						if (obj instanceof PushCustomerShareItem) {
							PushCustomerShareItem item = (PushCustomerShareItem)obj;
							handleCustomerShareIMMessage(item);
						} else {
							finish();
						}
						break;
					case "CustomerCancelShare":
						if (obj instanceof PushCustomerCancelShareItem) {
							PushCustomerCancelShareItem item = (PushCustomerCancelShareItem)obj;
							handleCustomerCustomerCancelShareIMMessage(item);
						} else {
							finish();
						}
						break;
					case "CustomerTransfer":
						if (obj instanceof PushCustomerTransferItem) {
							PushCustomerTransferItem item = (PushCustomerTransferItem)obj;
							handleCustomerTransferIMMessage(item);
						} else {
							finish();
						}
						break;
					case "Comment":
						if (null != obj && obj instanceof PushCommentItem) { // 用户推送内容
							PushCommentItem item = (PushCommentItem) obj;
							// Registering as observer lets this activity's @AsUISignal methods
							// receive the view model's FINISHED and FAILED signals; onDestroy
							// removes the registration.
							_recordDetailViewModel = new RecordDetailViewModel(this);
							_recordDetailViewModel.addObserver(this);
							handleWorkRecordCommentIMMessage(item);
						} else {
							finish();
						}
						break;
					case "CommentAt":
						if (null != obj && obj instanceof PushCommentAtItem) { // 用户推送内容
							PushCommentAtItem item = (PushCommentAtItem) obj;
							_recordDetailViewModel = new RecordDetailViewModel(this);
							_recordDetailViewModel.addObserver(this);
							handleWorkRecordCommentAtIMMessage(item);
						} else {
							finish();
						}
						break;
					case "CommentReply":
						if (null != obj && obj instanceof PushCommentReplyItem) { // 用户推送内容
							PushCommentReplyItem item = (PushCommentReplyItem) obj;
							_recordDetailViewModel = new RecordDetailViewModel(this);
							_recordDetailViewModel.addObserver(this);
							handleWorkRecordCommentReplyIMMessage(item);
						} else {
							finish();
						}
						break;
					case "WorkRecordAt":
						if (null != obj && obj instanceof PushWorkRecordAtItem) { // 用户推送内容
							PushWorkRecordAtItem item = (PushWorkRecordAtItem) obj;
							handleWorkRecordAtIMMessage(item);
						} else {
							finish();
						}
						break;
					case "AccountStop":
						if (obj instanceof PushAccountStopItem) {
							PushAccountStopItem item = (PushAccountStopItem) obj;
							handleAccountStopIMMessage(item);
						} else {
							finish();
						}
						break;
					case "PermissionsChange":
						if (obj instanceof PushPermissionsChangeItem) {
							PushPermissionsChangeItem item = (PushPermissionsChangeItem) obj;
							handlePermissionsChangeIMMessage(item);
						} else {
							finish();
						}
						break;
					// This case ignores the NOTIFICATION_OBJECT payload; showRemindDialog reads
					// its own "remind_attribute" extra from the same intent.
					case "reminder":
						Log.d("aaa", "点击提醒的回调");
						showRemindDialog(intent);
						break;
					default:
						finish();
						break;
				}
			} else {
				finish();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			finish();
		}

	}

	/**
	 * 处理提醒消息
	 */
	private void handleReminderMessage(Intent intent){
		// The stored organization id is a string; it is converted so it can be compared with the
		// long orgId of the reminder.
		long orgId = Utils.toLong(Application.getAccountPreferences().getCurrentOrgId());
		final RemindAttribute remindAttribute = (RemindAttribute) intent
				.getSerializableExtra("remind_attribute");
		if (remindAttribute == null) {
			this.finish();
		} else {
			if (remindAttribute.orgId != orgId) {
				final CommAlertDialog alertDialog = new CommAlertDialog(NotificationReceiverActivity.this);
				// A non-empty orgFullName is put into the prompt; a null or empty name, for
				// example "", gives the generic "switch company" text instead.
				alertDialog.setMessage(remindAttribute.orgFullName != null && remindAttribute.orgFullName.length()>0 ? String.format("亲，查看详情需要切换到【%s】，是否切换？", remindAttribute.orgFullName) : "亲，查看详情需要切换企业，是否切换？");
				alertDialog.setOkText("切换");
				alertDialog.setCancelText("不切换");
				alertDialog.setCancelable(true);
				alertDialog.setOkClick(new CommAlertDialog.OkClick() {
					@Override
					public void OkClick() {
						alertDialog.dismiss();
						// The to-do task is added before switchOrganization is called, so it is
						// already in the queue while the switch proceeds.
						GoTodoDetailTask task = new GoTodoDetailTask(NotificationReceiverActivity.this,remindAttribute.id,true);
						LoginSuccessTaskManager.getInstance().addTask(task);
						// Appending "" turns the long organization id into the string that
						// switchOrganization takes here.
						Utils.switchOrganization(NotificationReceiverActivity.this, remindAttribute.orgId + "");
					}
				});
				alertDialog.setCancelClick(new CommAlertDialog.CancelClick() {
					@Override
					public void CancelClick() {
						alertDialog.dismiss();
						finish();
					}
				});
				alertDialog.show();
			} else {
				Intent intent1 = new Intent(this,
						TodoEditActivity.class);
				intent1.putExtra("todo", remindAttribute.id);
				startActivity(intent1);
				this.finish();
			}
		}
	}

	/**
	   * 显示提醒dialog
	   */
	  private void showRemindDialog(final Intent intent){
			// Same extra that handleReminderMessage reads again. The whole intent is captured for
			// the view button, so both methods see one RemindAttribute source.
			final RemindAttribute remindAttribute = (RemindAttribute) intent
					.getSerializableExtra("remind_attribute");
			if (remindAttribute == null) {
				finish();
			}else {
				final Dialog myDialog = new Dialog(this);
				myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				myDialog.setContentView(R.layout.remind_select_dialog);
				Display d = this.getWindowManager().getDefaultDisplay();
				final WindowManager.LayoutParams p = myDialog.getWindow().getAttributes();
				// Stretches the dialog to the full display width; the attributes must be written
				// back with setAttributes for this to take effect.
				p.width = d.getWidth();//设置dialog的宽度为当前手机屏幕的宽度
				myDialog.getWindow().setAttributes(p);
				final Window window = myDialog.getWindow();
				// Back presses and outside taps cannot close it, so the dialog ends only through
				// one of its three buttons.
				myDialog.setCancelable(false);
				window.setBackgroundDrawableResource(android.R.color.transparent);
				window.setGravity(24);//设置程序显示的位置
				final TextView content = (TextView) myDialog
						.findViewById(R.id.remind_content);
				//处理提醒的内容
				content.setText(remindAttribute.content);
				//点击查看处理
				View view = myDialog.findViewById(R.id.remind_view);
				//稍后提醒处理
				View laterView = myDialog.findViewById(R.id.remind_later);
				//取消提醒处理
				View cancelView = myDialog.findViewById(R.id.cancel_remind);
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The view action hands the decision to handleReminderMessage, which
						// either opens the to-do or asks to switch organization first.
						handleReminderMessage(intent);
					}
				});
				laterView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						myDialog.dismiss();
						// Snoozes by 5 * 60 * 1000 = 300000 ms. For example, a remindTime of
						// 10:00:00 becomes 10:05:00. The alarm with this id is then cancelled and
						// scheduled again with the new time.
						remindAttribute.remindTime += 5 * 60 * 1000L;
						DataHelper.cancelAlarm(remindAttribute.id);
						DataHelper.scheduleAlarm(remindAttribute);
						finish();
					}
				});
				cancelView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						myDialog.dismiss();
						// Cancelling only removes the alarm by id. Nothing is rescheduled, and the
						// activity finishes.
						DataHelper.cancelAlarm(remindAttribute.id);
						finish();
					}
				});
				Log.d("aaa","显示提醒对话框");
				myDialog.show();
		}
	}

	/**
	 * When the comment belongs to the current organization nothing else is shown and the activity
	 * finishes. When it does not, the record id from commentExtrasItem is captured for the switch
	 * dialog's OK action.
	 */
	private void handleWorkRecordCommentIMMessage(PushCommentItem item) {
		if (item != null && item.extrasItem != null) {
			final String orgId = item.extrasItem.orgId;
			if (orgId.equals(Application.getAccountPreferences().getCurrentOrgId())) {
				finish();
			} else {
				final long workRecordId = item.commentExtrasItem.workRecordId;
				final CommAlertDialog alertDialog = new CommAlertDialog(NotificationReceiverActivity.this);
				final String orgName = item.extrasItem.orgName;
				// The push's alert text comes first, followed by a blank line and the switch
				// prompt, which names the organization only when orgName is non-empty.
				alertDialog.setMessage(orgName != null && orgName.length() > 0 ? item.alert + "\n\n" + String.format("亲，查看详情需要切换到【%s】，是否切换？", orgName) : item.alert + "\n\n亲，查看详情需要切换企业，是否切换？");
				alertDialog.setOkText("切换");
				alertDialog.setCancelText("不切换");
				alertDialog.setCancelable(true);
				alertDialog.setOkClick(new CommAlertDialog.OkClick() {
					@Override
					public void OkClick() {
						alertDialog.dismiss();
						// The record id captured above is queued as a detail task, then the switch
						// is started. OK leaves finishing the activity to the code that runs after
						// this click.
						GoWorkRecordDetailTask task = new GoWorkRecordDetailTask(NotificationReceiverActivity.this,workRecordId,true);
						LoginSuccessTaskManager.getInstance().addTask(task);
						Utils.switchOrganization(NotificationReceiverActivity.this, orgId);
					}
				});
				// Declining closes both the dialog and the activity, so no navigation happens.
				alertDialog.setCancelClick(new CommAlertDialog.CancelClick() {
					@Override
					public void CancelClick() {
						alertDialog.dismiss();
						finish();
					}
				});
				alertDialog.show();
			}
		}
	}

	/**
	 * 账号权限改变的推送处理
	 * @param item
	 */
	private void handlePermissionsChangeIMMessage(PushPermissionsChangeItem item) {
		// Both branches use a non-cancelable dialog with its cancel button hidden, so OK is the
		// only way out. Only a change in the current organization triggers the reset and sync.
		if (item != null && item.extrasItem != null) {
			if (item.extrasItem.orgId.equals(Application.getAccountPreferences().getCurrentOrgId())) {

				// 如果是当前切换企业时
				final CommAlertDialog alertDialog = new CommAlertDialog(NotificationReceiverActivity.this);
				alertDialog.setMessage(item.alert);
				alertDialog.setOkText("确定");
				alertDialog.setCancelable(false);
				alertDialog.hideCancel();
				alertDialog.setOkClick(new CommAlertDialog.OkClick() {
					@Override
					public void OkClick() {
						// Clears the cached permissions first, then starts a sync, passing true,
						// before the dialog and activity close.
						Utils.resetPermissions();
						Sync.startSync(NotificationReceiverActivity.this, true);
						alertDialog.dismiss();
						finish();
					}
				});
				alertDialog.show();
			} else {
				final CommAlertDialog alertDialog = new CommAlertDialog(NotificationReceiverActivity.this);
				alertDialog.setMessage(item.alert);
				alertDialog.setOkText("知道了");
				alertDialog.setCancelable(false);
				alertDialog.hideCancel();
				alertDialog.setOkClick(new CommAlertDialog.OkClick() {
					@Override
					public void OkClick() {
						alertDialog.dismiss();
						finish();
					}
				});
				alertDialog.show();
			}
		}
	}

	private void handleAccountStopIMMessage(PushAccountStopItem item) {
		if (item != null && item.extrasItem != null) {
			if (item.extrasItem.orgId.equals(Application.getAccountPreferences().getCurrentOrgId())) {
				// For the current organization, logout runs at once, before the dialog appears.
				// The dialog only acknowledges, and its OK button sends the app back to login.
				CspApplication.logout((Context) this, true);
				final CommAlertDialog alertDialog = new CommAlertDialog(NotificationReceiverActivity.this);
				alertDialog.setMessage(item.alert);
				alertDialog.setOkText("确定");
				alertDialog.setCancelable(false);
				alertDialog.hideCancel();
				alertDialog.setOkClick(new CommAlertDialog.OkClick() {
					@Override
					public void OkClick() {
						alertDialog.dismiss();
						// Restarting to the login screen happens only after the user taps OK; the
						// logout itself has already been done above.
						CspApplication.instance.restartToLogin();
						finish();
					}
				});
				alertDialog.show();
			} else {
				final CommAlertDialog alertDialog = new CommAlertDialog(NotificationReceiverActivity.this);
				alertDialog.setMessage(item.alert);
				alertDialog.setOkText("知道了");
				alertDialog.setCancelable(false);
				alertDialog.hideCancel();
				alertDialog.setOkClick(new CommAlertDialog.OkClick() {
					@Override
					public void OkClick() {
						alertDialog.dismiss();
						finish();
					}
				});
				alertDialog.show();
			}
		}
	}

	private void handleCustomerTransferIMMessage(PushCustomerTransferItem item) {
		if (item != null && item.extrasItem != null) {
			final String orgId = item.extrasItem.orgId;
			// A transfer in the current organization shows nothing. A transfer elsewhere shows the
			// alert with a single acknowledge button and no switch.
			if (orgId.equals(Application.getAccountPreferences().getCurrentOrgId())) {
				finish();
			} else {

				final CommAlertDialog alertDialog = new CommAlertDialog(NotificationReceiverActivity.this);
				alertDialog.setMessage(item.alert);
				alertDialog.setOkText("知道了");
				alertDialog.setCancelable(false);
				alertDialog.hideCancel();
				alertDialog.setOkClick(new CommAlertDialog.OkClick() {
					@Override
					public void OkClick() {
						alertDialog.dismiss();
						finish();
					}
				});
				alertDialog.show();
			}
		}
	}

	private void handleSystemIMMessage(PushSystemItem item) {
	}

	//拜访记录@通知
	private void handleWorkRecordAtIMMessage(PushWorkRecordAtItem item) {
		// Same flow as the comment handler, but the record id comes from workRecordAtExtraItem.
		if (item != null && item.extrasItem != null) {
			final String orgId = item.extrasItem.orgId;
			if (orgId.equals(Application.getAccountPreferences().getCurrentOrgId())) {
				finish();
			} else {
				final long workRecordId = item.workRecordAtExtraItem.workRecordId;

				final CommAlertDialog alertDialog = new CommAlertDialog(NotificationReceiverActivity.this);
				final String orgName = item.extrasItem.orgName;
				alertDialog.setMessage(orgName != null && orgName.length() > 0 ? item.alert + "\n\n" + String.format("亲，查看详情需要切换到【%s】，是否切换？", orgName) : item.alert + "\n\n亲，查看详情需要切换企业，是否切换？");
				alertDialog.setOkText("切换");
				alertDialog.setCancelText("不切换");
				alertDialog.setCancelable(true);
				alertDialog.setOkClick(new CommAlertDialog.OkClick() {
					@Override
					public void OkClick() {
						alertDialog.dismiss();
						GoWorkRecordDetailTask task = new GoWorkRecordDetailTask(NotificationReceiverActivity.this,workRecordId,true);
						LoginSuccessTaskManager.getInstance().addTask(task);
						Utils.switchOrganization(NotificationReceiverActivity.this, orgId);
					}
				});
				alertDialog.setCancelClick(new CommAlertDialog.CancelClick() {
					@Override
					public void CancelClick() {
						alertDialog.dismiss();
						finish();
					}
				});
				alertDialog.show();
			}
		}
	}

	/**
	 * A share in another organization offers a switch to the customer list rather than to a
	 * record, so the queued task carries no id.
	 */
	private void handleCustomerShareIMMessage(PushCustomerShareItem item) {
		if(item!=null&&item.extrasItem!=null){
			final String orgId = item.extrasItem.orgId;
			if (orgId.equals(Application.getAccountPreferences().getCurrentOrgId())) {
				finish();
			}else {

				final CommAlertDialog alertDialog = new CommAlertDialog(NotificationReceiverActivity.this);
				final String orgName = item.extrasItem.orgName;
				// Same message rule as the record prompts, but the wording refers to viewing the
				// customer list.
				alertDialog.setMessage(orgName != null && orgName.length()>0 ? item.alert + "\n\n"+ String.format("亲，查看客户列表需要切换到【%s】，是否切换？", orgName):  item.alert + "\n\n亲，查看客户列表需要切换企业，是否切换？" );
				alertDialog.setOkText("切换");
				alertDialog.setCancelText("不切换");
				alertDialog.setCancelable(true);
				alertDialog.setOkClick(new CommAlertDialog.OkClick() {
					@Override
					public void OkClick() {
						alertDialog.dismiss();

						// The customer-list task is queued before the switch, following the same
						// order as the record-detail handlers.
						GoCustomerListTask task = new GoCustomerListTask(NotificationReceiverActivity.this,true);
						LoginSuccessTaskManager.getInstance().addTask(task);
						Utils.switchOrganization(NotificationReceiverActivity.this,orgId);
					}
				});
				alertDialog.setCancelClick(new CommAlertDialog.CancelClick() {
					@Override
					public void CancelClick() {
						alertDialog.dismiss();
						finish();
					}
				});
				alertDialog.show();
			}
		}
	}

	private void handleCustomerCustomerCancelShareIMMessage(PushCustomerCancelShareItem item) {
		if(item!=null && item.extrasItem != null) {
			// Works like the transfer handler: no dialog for the current organization, otherwise
			// an acknowledge-only alert.
			if (item.extrasItem.orgId.equals(Application.getAccountPreferences().getCurrentOrgId())) {
				finish();
			} else {

				final CommAlertDialog alertDialog = new CommAlertDialog(NotificationReceiverActivity.this);
				alertDialog.setMessage(item.alert);
				alertDialog.setOkText("知道了");
				alertDialog.setCancelable(false);
				alertDialog.hideCancel();
				alertDialog.setOkClick(new CommAlertDialog.OkClick() {
					@Override
					public void OkClick() {
						alertDialog.dismiss();
						finish();
					}
				});
				alertDialog.show();
			}

		}
	}

	/**
	 * Same flow as the comment handler, but the record id comes from commentAtExtrasItem.
	 */
	private void handleWorkRecordCommentAtIMMessage(PushCommentAtItem item) {
		if (item != null && item.extrasItem != null) {
			final String orgId = item.extrasItem.orgId;
			if (orgId.equals(Application.getAccountPreferences().getCurrentOrgId())) {
				finish();
			} else {
				final long workRecordId = item.commentAtExtrasItem.workRecordId;
				final CommAlertDialog alertDialog = new CommAlertDialog(NotificationReceiverActivity.this);
				final String orgName = item.extrasItem.orgName;
				alertDialog.setMessage(orgName != null && orgName.length() > 0 ? item.alert + "\n\n" + String.format("亲，查看详情需要切换到【%s】，是否切换？", orgName) : item.alert + "\n\n亲，查看详情需要切换企业，是否切换？");
				alertDialog.setOkText("切换");
				alertDialog.setCancelText("不切换");
				alertDialog.setCancelable(true);
				alertDialog.setOkClick(new CommAlertDialog.OkClick() {
					@Override
					public void OkClick() {
						alertDialog.dismiss();
						GoWorkRecordDetailTask task = new GoWorkRecordDetailTask(NotificationReceiverActivity.this,workRecordId,true);
						LoginSuccessTaskManager.getInstance().addTask(task);
						Utils.switchOrganization(NotificationReceiverActivity.this, orgId);
					}
				});
				alertDialog.setCancelClick(new CommAlertDialog.CancelClick() {
					@Override
					public void CancelClick() {
						alertDialog.dismiss();
						finish();
					}
				});
				alertDialog.show();
			}
		}
	}

	/**
	 * Same flow as the comment handler, but the record id comes from commentReplyExtrasItem.
	 */
	private void handleWorkRecordCommentReplyIMMessage(PushCommentReplyItem item) {
		if (item != null && item.extrasItem != null) {
			final String orgId = item.extrasItem.orgId;
			if (orgId.equals(Application.getAccountPreferences().getCurrentOrgId())) {
				finish();
			} else {
				final long workRecordId = item.commentReplyExtrasItem.workRecordId;
				final CommAlertDialog alertDialog = new CommAlertDialog(NotificationReceiverActivity.this);
				final String orgName= item.extrasItem.orgName;
				alertDialog.setMessage(orgName != null && orgName.length() > 0 ? item.alert + "\n\n" + String.format("亲，查看详情需要切换到【%s】，是否切换？", orgName) : item.alert + "\n\n亲，查看详情需要切换企业，是否切换？");
				alertDialog.setOkText("切换");
				alertDialog.setCancelText("不切换");
				alertDialog.setCancelable(true);
				alertDialog.setOkClick(new CommAlertDialog.OkClick() {
					@Override
					public void OkClick() {
						alertDialog.dismiss();
						GoWorkRecordDetailTask task = new GoWorkRecordDetailTask(NotificationReceiverActivity.this,workRecordId,true);
						LoginSuccessTaskManager.getInstance().addTask(task);
						Utils.switchOrganization(NotificationReceiverActivity.this, orgId);
					}
				});
				alertDialog.setCancelClick(new CommAlertDialog.CancelClick() {
					@Override
					public void CancelClick() {
						alertDialog.dismiss();
						finish();
					}
				});
				alertDialog.show();
			}
		}
	}

	@AsUISignal(name="signal.ViewModel.FINISHED")
	public void doSignalFinished(UISignal signal) {
		if(_dialog != null) {
			_dialog.dismiss();
		}
		if( signal.getSource() instanceof RecordDetailViewModel ) {
			// A null record skips the navigation, but the activity still finishes below.
			WorkRecordV3 record = _recordDetailViewModel.getRecord();
			if( record != null ) {
				Bundle bundle = new Bundle();
				bundle.putLong("WorkRecordId", record.id);
				startActivity(RecordDetailActivity.class, bundle);
			}
		}
		finish();
	}

	@AsUISignal(name="signal.ViewModel.FAILED")
	public void doSignalFailed(UISignal signal) {
		if(_dialog != null) {
			_dialog.dismiss();
		}
		if( signal.getSource() instanceof RecordDetailViewModel ) {
			alert(_recordDetailViewModel.getErrorMessage());
		}
		finish();
	}

	@Override
	protected void onDestroy() {
		if( _recordDetailViewModel != null ) {
			_recordDetailViewModel.removeObserver(this);
		}
		if ( _dialog != null && _dialog.isShowing()) {
			_dialog.dismiss();
		}
		super.onDestroy();
	}
}
