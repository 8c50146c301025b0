/*
 * Feeds a ListView with history messages of ten kinds, each drawn with its own row layout.
 * setMessages copies the given items into the adapter's own list and asks for a redraw. The list
 * view then calls getItemViewType, which maps each item's type string to a number from 0 to 9, and
 * getView inflates or reuses the layout for that number and fills it from the item. Each row keeps
 * its view holder in the view's tag, so a recycled row skips inflation and the ButterKnife
 * lookups. Every kind shows the sender's avatar, or the sender's initial when no picture is set.
 */
package com.norrovan.csp.customer.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.data.HistoryMessage.AccountStopMessageItem;
import com.norrovan.csp.customer.data.HistoryMessage.CommentAtMessageItem;
import com.norrovan.csp.customer.data.HistoryMessage.CommentMessageItem;
import com.norrovan.csp.customer.data.HistoryMessage.CommentReplyMessageItem;
import com.norrovan.csp.customer.data.HistoryMessage.CustomerCancelShareMessageItem;
import com.norrovan.csp.customer.data.HistoryMessage.CustomerShareMessageItem;
import com.norrovan.csp.customer.data.HistoryMessage.CustomerTransferMessageItem;
import com.norrovan.csp.customer.data.HistoryMessage.MessageItem;
import com.norrovan.csp.customer.data.HistoryMessage.PermissionsChangeMessageItem;
import com.norrovan.csp.customer.data.HistoryMessage.SystemMessageItem;
import com.norrovan.csp.customer.data.HistoryMessage.WorkRecordAtMessageItem;
import com.norrovan.csp.customer.logical.ContactHeadOperation;
import com.norrovan.csp.customer.utils.DateTime;

import java.util.ArrayList;
import java.util.List;

public class MessageAdapter extends BaseAdapter {

	/**
	 * The adapter's own copy of the items. It stays null until setMessages is first called, and
	 * getCount reports zero until then.
	 */
	private List<MessageItem> messages;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Loads avatars: getView passes it the holder's image view and the sender's headPicture
	 * string.
	 */
	private ContactHeadOperation contactHeadOperation;
	
	/**
	 * The inflater and the avatar loader are built once here and reused for every row.
	 */
	public MessageAdapter(Context context){
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.contactHeadOperation = new ContactHeadOperation(this.context);
	}
	
	/**
	 * Replaces the contents of the adapter's own list instead of keeping the caller's list, so
	 * later changes to that list stay hidden until this is called again. A null argument leaves
	 * the current items as they are (an empty list on the first call) but still notifies the list
	 * view. Example: with 3 items held, setMessages(a list of 5) makes getCount return 5; a later
	 * setMessages(null) keeps those 5.
	 */
	public void setMessages(List<MessageItem> messages){
		if(this.messages==null){
			this.messages = new ArrayList<MessageItem>();
		}
		
		if(messages!=null){
			this.messages.clear();
			this.messages.addAll(messages);
		}
		
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Covers the state before the first setMessages, when messages is still null.
		return messages == null ? 0 : messages.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the MessageItem itself, typed as Object as BaseAdapter requires.
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id names a slot, not a message, and can point to
		// another message after setMessages.
		return position;
	}
	
	/**
	 * Every case follows the same steps. When no view is offered, it inflates the layout for its
	 * type and stores a new holder in the tag; otherwise it takes the holder from the tag. Then,
	 * only if the item has the class the type promises, it fills the texts, the date and the
	 * avatar. The tag cast relies on the list view offering only a row of the same view type, one
	 * pool per number counted by getViewTypeCount.
	 */
	@Override
	public View getView(int position, View view, ViewGroup group) {
		// There is one holder variable per kind, and only the one matching type is assigned.
		int type = getItemViewType(position);
		CommentMessageViewHolder commentHolder = null;
		PermissionsChangeMessageViewHolder permissionChangeHolder = null;
		CustomerTransferMessageViewHolder customerTransferHolder = null;
		AccountStopMessageViewHolder accountStopHolder = null;
		SystemMessageViewHolder systemHolder = null;
		WorkRecordAtMessageViewHolder workRecordAtHolder = null;
		CustomerShareMessageViewHolder customerShareHolder = null;
		CustomerCancelShareMessageViewHolder customerCancelShareHolder = null;
		CommentAtMessageViewHolder commentAtHolder = null;
		CommentReplyMessageViewHolder commentReplyHolder = null;
		// The same item is looked up again inside getItemViewType; both reads must agree for the
		// instanceof checks below to pass.
		MessageItem item = messages.get(position);
		
		switch (type) {
		// Type 0 also catches unknown type strings, since getItemViewType falls back to 0.
		case 0://Comment 评论消息
			
			if(view==null){
				// Inflated without a parent, so the root's layout_ attributes in the XML are not
				// applied to the row.
				view = inflater.inflate(R.layout.message_list_commment_item, null);
				commentHolder = new CommentMessageViewHolder(view);
				view.setTag(commentHolder);
			}else{
				commentHolder = (CommentMessageViewHolder) view.getTag();
			}
			
			// If the number came from an unknown tag, or the object is another class, nothing is
			// bound and a recycled row keeps the previous row's texts.
			if(item!=null&&item instanceof CommentMessageItem){
				CommentMessageItem commentMessageItem = (CommentMessageItem)item;
				commentHolder.recordContent.setText(commentMessageItem.workrecordContent);
				// Without an owner, the name here and the avatar below are left untouched, so a
				// reused row can still show its last sender.
				if(commentMessageItem.commentOwner!=null){
					commentHolder.recordOwnerName.setText(commentMessageItem.commentOwner.userName);
				}
				commentHolder.recordComment.setText(commentMessageItem.commentContent);
				// A fixed label for this kind; cases 8 and 9 write their own labels into the same
				// kind of type view.
				commentHolder.type.setText("评论你的工作");
				// The date text comes from DateTime.formatMessageTime applied to the
				// notification's creation time.
				commentHolder.recordDay.setText(DateTime.formatMessageTime(commentMessageItem.notifyCreateTime));
				
				if(commentMessageItem.commentOwner != null) {
					// The loader is called even when headPicture is empty; the image view is then
					// hidden just below, so only the initial shows.
					contactHeadOperation.displayHead(commentHolder.recordOwnerHead, commentMessageItem.commentOwner.headPicture);
					// TextUtils.isEmpty treats null and "" alike as no picture. Both branches set
					// both visibilities because a recycled row may carry the other state.
					// INVISIBLE rather than GONE keeps the avatar's space, so the row's layout
					// does not shift.
					if(TextUtils.isEmpty(commentMessageItem.commentOwner.headPicture)) {
						commentHolder.firstName.setVisibility(View.VISIBLE);
						commentHolder.recordOwnerHead.setVisibility(View.INVISIBLE);
						if(!TextUtils.isEmpty(commentMessageItem.commentOwner.userName)) {
							// The initial is the first character upper-cased: a userName of "mira"
							// shows "M". An empty name leaves the previous text in place.
							commentHolder.firstName.setText(commentMessageItem.commentOwner.userName.substring(0, 1).toUpperCase());
						}
					} else {
						commentHolder.firstName.setVisibility(View.INVISIBLE);
						commentHolder.recordOwnerHead.setVisibility(View.VISIBLE);
					}
				}
			}
			
			break;	
			
		// This kind and cases 2 to 7 share one pattern: the operator plays the role the comment
		// owner has above, and the item's content is the body text.
		case 1://PermissionsChange 权限变更消息
			
			if(view==null){
				view = inflater.inflate(R.layout.message_list_permissions_change_item, null);
				permissionChangeHolder = new PermissionsChangeMessageViewHolder(view); 
				view.setTag(permissionChangeHolder);
			}else{
				permissionChangeHolder = (PermissionsChangeMessageViewHolder) view.getTag();
			}
			
			// A mismatched object skips all binding, like the comment case.
			if(item!=null&&item instanceof PermissionsChangeMessageItem){
				PermissionsChangeMessageItem permissionsChangeMessageItem = (PermissionsChangeMessageItem)item;
				permissionChangeHolder.content.setText(permissionsChangeMessageItem.content);
				if(permissionsChangeMessageItem.operator != null) {
					permissionChangeHolder.ownerName.setText(permissionsChangeMessageItem.operator.userName);
				}
				permissionChangeHolder.day.setText(DateTime.formatMessageTime(permissionsChangeMessageItem.notifyCreateTime));
				
				// Same avatar-or-initial rule as the comment case, applied to the operator's
				// picture and name.
				if(permissionsChangeMessageItem.operator != null) {
					contactHeadOperation.displayHead(permissionChangeHolder.ownerHead, permissionsChangeMessageItem.operator.headPicture);
					if(TextUtils.isEmpty(permissionsChangeMessageItem.operator.headPicture)) {
						permissionChangeHolder.firstName.setVisibility(View.VISIBLE);
						permissionChangeHolder.ownerHead.setVisibility(View.INVISIBLE);
						if(!TextUtils.isEmpty(permissionsChangeMessageItem.operator.userName)) {
							permissionChangeHolder.firstName.setText(permissionsChangeMessageItem.operator.userName.substring(0, 1).toUpperCase());
						}
					} else {
						permissionChangeHolder.firstName.setVisibility(View.INVISIBLE);
						permissionChangeHolder.ownerHead.setVisibility(View.VISIBLE);
					}
				}
			}
			
			break;
			
		// Same steps as the permission-change case, with its own layout and holder class.
		case 2://CustomerTransfer 客户转移消息
			
			if(view==null){
				view = inflater.inflate(R.layout.message_list_customer_transfer_item, null);
				customerTransferHolder = new CustomerTransferMessageViewHolder(view);
				view.setTag(customerTransferHolder);
			}else{
				customerTransferHolder = (CustomerTransferMessageViewHolder) view.getTag();
			}
			
			// Binds only when the object really is a transfer item.
			if(item!=null&&item instanceof CustomerTransferMessageItem){
				CustomerTransferMessageItem customerTransferMessageItem = (CustomerTransferMessageItem)item;
				customerTransferHolder.content.setText(customerTransferMessageItem.content);
				if(customerTransferMessageItem.operator != null) {
					customerTransferHolder.ownerName.setText(customerTransferMessageItem.operator.userName);
				}
				customerTransferHolder.day.setText(DateTime.formatMessageTime(customerTransferMessageItem.notifyCreateTime));
				
				if(customerTransferMessageItem.operator != null) {
					contactHeadOperation.displayHead(customerTransferHolder.ownerHead, customerTransferMessageItem.operator.headPicture);
					if(TextUtils.isEmpty(customerTransferMessageItem.operator.headPicture)) {
						customerTransferHolder.firstName.setVisibility(View.VISIBLE);
						customerTransferHolder.ownerHead.setVisibility(View.INVISIBLE);
						if(!TextUtils.isEmpty(customerTransferMessageItem.operator.userName)) {
							customerTransferHolder.firstName.setText(customerTransferMessageItem.operator.userName.substring(0, 1).toUpperCase());
						}
					} else {
						customerTransferHolder.firstName.setVisibility(View.INVISIBLE);
						customerTransferHolder.ownerHead.setVisibility(View.VISIBLE);
					}
				}
			}
			
			break;

		// Same steps as the permission-change case, with the account-stop layout and holder.
		case 3://AccountStop 账号停用消息
			
			if(view==null){
				view = inflater.inflate(R.layout.message_list_account_stop_item, null);
				accountStopHolder = new AccountStopMessageViewHolder(view);
				view.setTag(accountStopHolder);
			}else{
				accountStopHolder = (AccountStopMessageViewHolder) view.getTag();
			}
			
			if(item!=null&&item instanceof AccountStopMessageItem){
				AccountStopMessageItem accountStopMessageItem = (AccountStopMessageItem)item;
				accountStopHolder.content.setText(accountStopMessageItem.content);
				if(accountStopMessageItem.operator != null) {
					accountStopHolder.ownerName.setText(accountStopMessageItem.operator.userName);
				}
				accountStopHolder.day.setText(DateTime.formatMessageTime(accountStopMessageItem.notifyCreateTime));
				
				if(accountStopMessageItem.operator != null) {
					contactHeadOperation.displayHead(accountStopHolder.ownerHead, accountStopMessageItem.operator.headPicture);
					if(TextUtils.isEmpty(accountStopMessageItem.operator.headPicture)) {
						accountStopHolder.firstName.setVisibility(View.VISIBLE);
						accountStopHolder.ownerHead.setVisibility(View.INVISIBLE);
						if(!TextUtils.isEmpty(accountStopMessageItem.operator.userName)) {
							accountStopHolder.firstName.setText(accountStopMessageItem.operator.userName.substring(0, 1).toUpperCase());
						}
					} else {
						accountStopHolder.firstName.setVisibility(View.INVISIBLE);
						accountStopHolder.ownerHead.setVisibility(View.VISIBLE);
					}
				}
			}
			
			break;
		
		// Same steps again; if the operator is null, the name and avatar of a reused row are not
		// reset.
		case 4:// Sys系统消息
			
			if(view==null){
				view = inflater.inflate(R.layout.message_list_system_item, null);
				systemHolder = new SystemMessageViewHolder(view);
				view.setTag(systemHolder);
			}else{
				systemHolder = (SystemMessageViewHolder) view.getTag();
			}
			
			if(item!=null&&item instanceof SystemMessageItem){
				SystemMessageItem systemMessageItem = (SystemMessageItem)item;
				systemHolder.content.setText(systemMessageItem.content);
				if(systemMessageItem.operator != null) {
					systemHolder.ownerName.setText(systemMessageItem.operator.userName);
				}
				systemHolder.day.setText(DateTime.formatMessageTime(systemMessageItem.notifyCreateTime));
				
				if(systemMessageItem.operator != null) {
					contactHeadOperation.displayHead(systemHolder.ownerHead, systemMessageItem.operator.headPicture);
					if(TextUtils.isEmpty(systemMessageItem.operator.headPicture)) {
						systemHolder.firstName.setVisibility(View.VISIBLE);
						systemHolder.ownerHead.setVisibility(View.INVISIBLE);
						if(!TextUtils.isEmpty(systemMessageItem.operator.userName)) {
							systemHolder.firstName.setText(systemMessageItem.operator.userName.substring(0, 1).toUpperCase());
						}
					} else {
						systemHolder.firstName.setVisibility(View.INVISIBLE);
						systemHolder.ownerHead.setVisibility(View.VISIBLE);
					}
				}
			}
			
			break;
			
		// Same steps as the other operator kinds, except for the body text chosen below.
		case 5:// WorkRecordAt工作留言中@你
			
			if (view == null) {
				view = inflater.inflate(R.layout.message_list_work_record_at_item,
						null);
				workRecordAtHolder = new WorkRecordAtMessageViewHolder(view);
				view.setTag(workRecordAtHolder);
			} else {
				workRecordAtHolder = (WorkRecordAtMessageViewHolder) view.getTag();
			}

			if (item != null && item instanceof WorkRecordAtMessageItem) {
				WorkRecordAtMessageItem workRecordAtMessageItem = (WorkRecordAtMessageItem) item;
				// This kind shows the work record's text in the content view instead of a content
				// field.
				workRecordAtHolder.content.setText(workRecordAtMessageItem.workrecordContent);
				if(workRecordAtMessageItem.operator != null) {
					workRecordAtHolder.ownerName.setText(workRecordAtMessageItem.operator.userName);
				}
				workRecordAtHolder.day.setText(DateTime
						.formatMessageTime(workRecordAtMessageItem.notifyCreateTime));
				
				if(workRecordAtMessageItem.operator != null) {
					contactHeadOperation.displayHead(workRecordAtHolder.ownerHead, workRecordAtMessageItem.operator.headPicture);
					if(TextUtils.isEmpty(workRecordAtMessageItem.operator.headPicture)) {
						workRecordAtHolder.firstName.setVisibility(View.VISIBLE);
						workRecordAtHolder.ownerHead.setVisibility(View.INVISIBLE);
						if(!TextUtils.isEmpty(workRecordAtMessageItem.operator.userName)) {
							workRecordAtHolder.firstName.setText(workRecordAtMessageItem.operator.userName.substring(0, 1).toUpperCase());
						}
					} else {
						workRecordAtHolder.firstName.setVisibility(View.INVISIBLE);
						workRecordAtHolder.ownerHead.setVisibility(View.VISIBLE);
					}
				}
			}

			break;
			
		// Same steps as the permission-change case, with the share layout and holder.
		case 6://CustomerShare 客户共享消息
			
			if(view==null){
				view = inflater.inflate(R.layout.message_list_customer_share_item, null);
				customerShareHolder = new CustomerShareMessageViewHolder(view); 
				view.setTag(customerShareHolder);
			}else{
				customerShareHolder = (CustomerShareMessageViewHolder) view.getTag();
			}
			
			if(item!=null&&item instanceof CustomerShareMessageItem){
				CustomerShareMessageItem customerShareMessageItem = (CustomerShareMessageItem)item;
				customerShareHolder.content.setText(customerShareMessageItem.content);
				if(customerShareMessageItem.operator != null) {
					customerShareHolder.ownerName.setText(customerShareMessageItem.operator.userName);
				}
				customerShareHolder.day.setText(DateTime.formatMessageTime(customerShareMessageItem.notifyCreateTime));
				
				if(customerShareMessageItem.operator != null) {
					contactHeadOperation.displayHead(customerShareHolder.ownerHead, customerShareMessageItem.operator.headPicture);
					if(TextUtils.isEmpty(customerShareMessageItem.operator.headPicture)) {
						customerShareHolder.firstName.setVisibility(View.VISIBLE);
						customerShareHolder.ownerHead.setVisibility(View.INVISIBLE);
						if(!TextUtils.isEmpty(customerShareMessageItem.operator.userName)) {
							customerShareHolder.firstName.setText(customerShareMessageItem.operator.userName.substring(0, 1).toUpperCase());
						}
					} else {
						customerShareHolder.firstName.setVisibility(View.INVISIBLE);
						customerShareHolder.ownerHead.setVisibility(View.VISIBLE);
					}
				}
			}
			
			break;
			
		// Same steps as the permission-change case, with the cancel-share layout and holder.
		case 7://CustomerCancelShare 取消客户共享消息
			
			if(view==null){
				view = inflater.inflate(R.layout.message_list_customer_cancel_share_item, null);
				customerCancelShareHolder = new CustomerCancelShareMessageViewHolder(view);
				view.setTag(customerCancelShareHolder);
			}else{
				customerCancelShareHolder = (CustomerCancelShareMessageViewHolder) view.getTag();
			}
			
			if(item!=null&&item instanceof CustomerCancelShareMessageItem){
				CustomerCancelShareMessageItem customerCancelShareMessageItem = (CustomerCancelShareMessageItem)item;
				customerCancelShareHolder.content.setText(customerCancelShareMessageItem.content);
				if(customerCancelShareMessageItem.operator != null) {
					customerCancelShareHolder.ownerName.setText(customerCancelShareMessageItem.operator.userName);
				}
				customerCancelShareHolder.day.setText(DateTime.formatMessageTime(customerCancelShareMessageItem.notifyCreateTime));
				
				if(customerCancelShareMessageItem.operator != null) {
					contactHeadOperation.displayHead(customerCancelShareHolder.ownerHead, customerCancelShareMessageItem.operator.headPicture);
					if(TextUtils.isEmpty(customerCancelShareMessageItem.operator.headPicture)) {
						customerCancelShareHolder.firstName.setVisibility(View.VISIBLE);
						customerCancelShareHolder.ownerHead.setVisibility(View.INVISIBLE);
						if(!TextUtils.isEmpty(customerCancelShareMessageItem.operator.userName)) {
							customerCancelShareHolder.firstName.setText(customerCancelShareMessageItem.operator.userName.substring(0, 1).toUpperCase());
						}
					} else {
						customerCancelShareHolder.firstName.setVisibility(View.INVISIBLE);
						customerCancelShareHolder.ownerHead.setVisibility(View.VISIBLE);
					}
				}
			}
			
			break;
			
		// Binds like the comment case with its own layout; only the label differs.
		case 8://CommentAt 评论中@你
			
			if(view==null){
				view = inflater.inflate(R.layout.message_list_commment_at_item, null);
				commentAtHolder = new CommentAtMessageViewHolder(view); 
				view.setTag(commentAtHolder);
			}else{
				commentAtHolder = (CommentAtMessageViewHolder) view.getTag();
			}
			
			if(item!=null&&item instanceof CommentAtMessageItem){
				CommentAtMessageItem commentAtMessageItem = (CommentAtMessageItem)item;
				commentAtHolder.recordContent.setText(commentAtMessageItem.workrecordContent);
				if(commentAtMessageItem.commentOwner!=null){
					commentAtHolder.recordOwnerName.setText(commentAtMessageItem.commentOwner.userName);
				}
				commentAtHolder.recordComment.setText(commentAtMessageItem.commentContent);
				// The label marks the row as a mention inside a comment rather than a plain
				// comment.
				commentAtHolder.type.setText("在评论中@你");
				commentAtHolder.recordDay.setText(DateTime.formatMessageTime(commentAtMessageItem.notifyCreateTime));
				
				if(commentAtMessageItem.commentOwner != null) {
					contactHeadOperation.displayHead(commentAtHolder.recordOwnerHead, commentAtMessageItem.commentOwner.headPicture);
					if(TextUtils.isEmpty(commentAtMessageItem.commentOwner.headPicture)) {
						commentAtHolder.firstName.setVisibility(View.VISIBLE);
						commentAtHolder.recordOwnerHead.setVisibility(View.INVISIBLE);
						if(!TextUtils.isEmpty(commentAtMessageItem.commentOwner.userName)) {
							commentAtHolder.firstName.setText(commentAtMessageItem.commentOwner.userName.substring(0, 1).toUpperCase());
						}
					} else {
						commentAtHolder.firstName.setVisibility(View.INVISIBLE);
						commentAtHolder.recordOwnerHead.setVisibility(View.VISIBLE);
					}
				}
			}
			
			break;
			
		// Reply rows bind the commenter's name and avatar like the comment case, but show two
		// comment texts instead of a work record.
		case 9://CommentReply 评论回复
			
			if(view==null){
				view = inflater.inflate(R.layout.message_list_commment_reply_item, null);
				commentReplyHolder = new CommentReplyMessageViewHolder(view);
				view.setTag(commentReplyHolder);
			}else{
				commentReplyHolder = (CommentReplyMessageViewHolder) view.getTag();
			}
			
			if(item!=null&&item instanceof CommentReplyMessageItem){
				CommentReplyMessageItem commentReplyMessageItem = (CommentReplyMessageItem)item;
				// The original comment goes into the comment view and the reply text into
				// commentReply.
				commentReplyHolder.comment.setText(commentReplyMessageItem.commentContent);
				if(commentReplyMessageItem.commentOwner!=null){
					commentReplyHolder.recordOwnerName.setText(commentReplyMessageItem.commentOwner.userName);
				}
				commentReplyHolder.commentReply.setText(commentReplyMessageItem.replyContent);
				commentReplyHolder.type.setText("回复你的评论");
				commentReplyHolder.recordDay.setText(DateTime.formatMessageTime(commentReplyMessageItem.notifyCreateTime));
				
				if(commentReplyMessageItem.commentOwner != null) {
					contactHeadOperation.displayHead(commentReplyHolder.recordOwnerHead, commentReplyMessageItem.commentOwner.headPicture);
					if(TextUtils.isEmpty(commentReplyMessageItem.commentOwner.headPicture)) {
						commentReplyHolder.firstName.setVisibility(View.VISIBLE);
						commentReplyHolder.recordOwnerHead.setVisibility(View.INVISIBLE);
						if(!TextUtils.isEmpty(commentReplyMessageItem.commentOwner.userName)) {
							commentReplyHolder.firstName.setText(commentReplyMessageItem.commentOwner.userName.substring(0, 1).toUpperCase());
						}
					} else {
						commentReplyHolder.firstName.setVisibility(View.INVISIBLE);
						commentReplyHolder.recordOwnerHead.setVisibility(View.VISIBLE);
					}
				}
			}
			
			break;
		}
		
		// getItemViewType returns only 0 to 9, each with a case that inflates when view is null,
		// so the returned view is never null.
		return view;
	}

	/**
	 * Maps the type string to a layout number from 0 to 9. An unknown string falls back to 0, the
	 * comment layout, and a null item reads as the empty tag, which also gives 0. A null type
	 * field on a non-null item makes the string switch throw a NullPointerException.
	 */
	@Override
	public int getItemViewType(int position) {
		int type = 0;
		MessageItem item = messages.get(position);
		String tag = "";
		if(item!=null){
			tag = item.type;
		}
		
		// Example: "Sys" gives 4, "CommentReply" gives 9, and any string not listed here gives 0.
		switch (tag) {
		case "Comment":
			type = 0;
			break;
		
		case "PermissionsChange":
			type = 1;
			break;
			
		case "CustomerTransfer":
			type = 2;
			break;
			
		case "AccountStop":
			type = 3;
			break;
			
		case "Sys":
			type = 4;
			break;
			
		case "WorkRecordAt":
			type = 5;
			break;
			
		case "CustomerShare":
			type = 6;
			break;
			
		case "CustomerCancelShare":
			type = 7;
			break;
			
		case "CommentAt":
			type = 8;
			break;
			
		case "CommentReply":
			type = 9;
			break;
		}
		
		return type;
	}

	@Override
	public int getViewTypeCount() {
		// Must stay equal to the number of values getItemViewType can return (0 to 9). The list
		// view keeps one recycling pool per number and does not accept a type number at or above
		// this count.
		return 10;
	}
	
	/**
	 * Views of a comment row, filled by its ViewInjector when the constructor calls
	 * ButterKnife.inject. getView stores the holder in the row's tag and reuses it when the row is
	 * recycled.
	 */
	static class CommentMessageViewHolder {
		TextView recordContent; // 记录内容
		ImageView recordOwnerHead; // 头像
		TextView recordOwnerName; // 姓名
		TextView type; //类型
		TextView recordDay; // 日期
		TextView recordComment; // 评论回复
		TextView firstName; //头像为空时相应的内容 
		
		CommentMessageViewHolder(View view) {
			ButterKnife.inject(this, view);
		}
	}
	
	
	/**
	 * The five-field shape shared by the seven operator-based kinds. Each kind keeps its own
	 * class, so the tag cast in getView matches its own layout.
	 */
	static class PermissionsChangeMessageViewHolder {
		ImageView ownerHead; // 头像
		TextView ownerName; // 姓名
		TextView day; // 日期
		TextView content; // 内容
		TextView firstName; //头像为空时相应的内容
		
		PermissionsChangeMessageViewHolder(View view) {
			ButterKnife.inject(this, view);
		}
	}
	
	/**
	 * Bound from message_list_customer_transfer_item by its own ViewInjector.
	 */
	static class CustomerTransferMessageViewHolder {
		ImageView ownerHead; // 头像
		TextView ownerName; // 姓名
		TextView day; // 日期
		TextView content; // 内容
		TextView firstName; //头像为空时相应的内容
		
		CustomerTransferMessageViewHolder(View view) {
			ButterKnife.inject(this, view);
		}
	}
	
	/**
	 * Bound from message_list_account_stop_item by its own ViewInjector.
	 */
	static class AccountStopMessageViewHolder {
		ImageView ownerHead; // 头像
		TextView ownerName; // 姓名
		TextView day; // 日期
		TextView content; // 内容
		TextView firstName; //头像为空时相应的内容
		
		AccountStopMessageViewHolder(View view) {
			ButterKnife.inject(this, view);
		}
	}
	
	/**
	 * Bound from message_list_system_item by its own ViewInjector.
	 */
	static class SystemMessageViewHolder {
		ImageView ownerHead; // 头像
		TextView ownerName; // 姓名
		TextView day; // 日期
		TextView content; // 内容
		TextView firstName; //头像为空时相应的内容
		
		SystemMessageViewHolder(View view) {
			ButterKnife.inject(this, view);
		}
	}
	
	/**
	 * Bound from message_list_work_record_at_item; its content view shows the work record text.
	 */
	static class WorkRecordAtMessageViewHolder {
		ImageView ownerHead; // 头像
		TextView ownerName; // 姓名
		TextView day; // 日期
		TextView content; // 内容
		TextView firstName; //头像为空时相应的内容
		
		WorkRecordAtMessageViewHolder(View view) {
			ButterKnife.inject(this, view);
		}
	}
	
	/**
	 * Bound from message_list_customer_share_item by its own ViewInjector.
	 */
	static class CustomerShareMessageViewHolder {
		ImageView ownerHead; // 头像
		TextView ownerName; // 姓名
		TextView day; // 日期
		TextView content; // 内容
		TextView firstName; //头像为空时相应的内容
		
		CustomerShareMessageViewHolder(View view) {
			ButterKnife.inject(this, view);
		}
	}
	
	/**
	 * Bound from message_list_customer_cancel_share_item by its own ViewInjector.
	 */
	static class CustomerCancelShareMessageViewHolder {
		ImageView ownerHead; // 头像
		TextView ownerName; // 姓名
		TextView day; // 日期
		TextView content; // 内容
		TextView firstName; //头像为空时相应的内容
		
		CustomerCancelShareMessageViewHolder(View view) {
			ButterKnife.inject(this, view);
		}
	}
	
	/**
	 * Same fields as the comment holder, bound from the layout for mentions inside a comment.
	 */
	static class CommentAtMessageViewHolder {
		TextView recordContent; // 记录内容
		ImageView recordOwnerHead; // 头像
		TextView recordOwnerName; // 姓名
		TextView type; //类型
		TextView recordDay; // 日期
		TextView recordComment; // 评论回复
		TextView firstName; //头像为空时相应的内容 
		
		CommentAtMessageViewHolder(View view) {
			ButterKnife.inject(this, view);
		}
	}
	
	/**
	 * Reply rows replace the record and comment pair with the comment and its reply.
	 */
	static class CommentReplyMessageViewHolder {
		TextView commentReply; // 回复
		ImageView recordOwnerHead; // 头像
		TextView recordOwnerName; // 姓名
		TextView type; //类型
		TextView recordDay; // 日期
		TextView comment; // 评论
		TextView firstName; //头像为空时相应的内容 
		
		CommentReplyMessageViewHolder(View view) {
			ButterKnife.inject(this, view);
		}
	}

}
