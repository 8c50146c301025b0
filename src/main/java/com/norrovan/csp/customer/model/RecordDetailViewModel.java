/*
 * Loads one work record for a detail screen, then its comments, and reports each outcome to the UI
 * with the FAILED or FINISHED signal. loadRecord uses the locally stored record when there is one.
 * Otherwise it needs a connection to fetch the record from the server, keeps the local privilege
 * value, and stores the result with createOrUpdate. Both paths then call loadComments, which
 * fetches the comment list and hands the response to parseComments. parseComments runs on
 * Utils.executor, splits the entities into comments and their attachments, saves each comment,
 * fills in user info and sends FINISHED with the list.
 */
package com.norrovan.csp.customer.model;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.norrovan.app.Application;
import com.norrovan.core.Message;
import com.norrovan.core.MessageListener;
import com.norrovan.core.OnceViewModel;
import com.norrovan.core.service.NetworkConnectivity;
import com.norrovan.core.utils.Log;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.data.AttachmentV3;
import com.norrovan.csp.customer.data.Comment;
import com.norrovan.csp.customer.data.WorkRecordV3;
import com.norrovan.csp.customer.logical.NetError;
import com.norrovan.csp.customer.request.SaveRequest;
import com.norrovan.csp.customer.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RecordDetailViewModel extends OnceViewModel {

	private WorkRecordV3 record;
	private Context context;
	/**
	 * Set before each FAILED signal, and before FINISHED when loadComments has no connection, so
	 * the UI can read the reason through getErrorMessage.
	 */
	private String errorMessage = "";
	private String recordTypeName = BaseSaveModel.OperationType.RECORD.getTypeName();
	private String text = "";

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public RecordDetailViewModel(Context context) {
		this.context = context;
	}

	public WorkRecordV3 getRecord() {
		return record;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void loadRecord(long id) {

		String url = Application.getAccountPreferences().getServerAddress()
				+ "/norrovan/customer/business/v2/rest/"
				+ recordTypeName.toLowerCase() + "/" + id;

		// A locally stored record skips the server request, but its comments are still fetched
		// over the network.
		record = Utils.getDataHelper().findWorkRecordById(id);
		if (record != null) {
			loadComments(record.id, 0);
			return;
		}

		// With no stored record and no connection there is nothing to show, so the load fails at
		// once.
		if (!NetworkConnectivity.sharedNetworkConnectivity().isConnected()) {
			errorMessage = context.getString(R.string.no_net_error);
			sendUISignal("signal.ViewModel.FAILED");

			return;
		}

		final SaveRequest request = new SaveRequest(url);
		request.setRequestMethod(0);

		request.setWhenUpdate(new MessageListener() {

			@Override
			public void process(Message in) {
				if (in.isSucceed()) {
					String strData = request.getResponseString();
					Log.d("RecordDetailViewModel", strData);
					WorkRecordV3 rec = new WorkRecordV3();
					Map map = Utils.fromJson(strData, Map.class);
					rec.fromServerResult(map);
					record = rec;
					WorkRecordV3 localRecord;

					if (record != null) {
						// Carries the locally stored privilege onto the server copy before that
						// copy overwrites the row.
						localRecord = Utils.getDataHelper().findWorkRecordById(record.id);
						if (localRecord != null) {
							record.privilege = localRecord.privilege;
						}
						// A failed write is only printed; the in-memory record is still used for
						// the comment load.
						try {
							Utils.getDataHelper().getWorkRecordDao().createOrUpdate(record);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					if (record != null) {
						loadComments(record.id, 0);
					} else {
						errorMessage = NetError.formatMessage("获取数据失败!");
						sendUISignal("signal.ViewModel.FAILED");
					}

				} else if (in.isFailed()) {
					int statusCode = request.getErrorCode();
					errorMessage = NetError.formatError(statusCode + "",
							request.getResponseString());
					sendUISignal("signal.ViewModel.FAILED");
				}
			}
		});
		request.send();
	}

	public void loadComments(long id, long version) {
		String url = Application.getAccountPreferences().getServerAddress()
				+ "/norrovan/customer/business/v2/rest/comment/listByWorkRecord?id="
				+ id + "&version=" + version;

		// Without a connection the comments are skipped, but FINISHED is still sent with
		// errorMessage set, so an already loaded record can still be shown.
		if (!NetworkConnectivity.sharedNetworkConnectivity().isConnected()) {
			errorMessage = context.getString(R.string.no_net_error);
			sendUISignal("signal.ViewModel.FINISHED");

			return;
		}

		final SaveRequest request = new SaveRequest(url);
		request.setRequestMethod(0);

		request.setWhenUpdate(new MessageListener() {

			@Override
			public void process(Message in) {
				if (in.isSucceed()) {
					String strData = request.getResponseString();
					parseComments(strData);
				} else if (in.isFailed()) {
					int statusCode = request.getErrorCode();
					errorMessage = NetError.formatError(statusCode + "",
							request.getResponseString());
					sendUISignal("signal.ViewModel.FAILED");
				}
			}
		});
		request.send();
	}

	private void parseComments(final String strData) {
		if (TextUtils.isEmpty(strData)) {
			errorMessage = NetError.formatMessage("获取评论数据异常！");
			sendUISignal("signal.ViewModel.FAILED");
			return;
		}

		// Parsing and database writes run off the calling thread; the result goes back through
		// sendUISignal.
		Utils.executor.execute(new Runnable() {

			@Override
			public void run() {
				Map map = Utils.fromJson(strData, Map.class);
				List entities = new ArrayList();
				if (map != null && map.size() > 0) {
					try {
						// If the "entites" entry is missing or is not a list, the exception is
						// caught and entities stays empty, so FINISHED is sent with no comments.
						entities.addAll((List) map.get("entites"));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				int count = entities.size();

				List<Comment> comments = new ArrayList<Comment>();
				SparseArray<ArrayList<AttachmentV3>> comment_attachments = new SparseArray<ArrayList<AttachmentV3>>();
				for (int i = 0; i < count; i++) {
					Map entityMap = (Map) entities.get(i);
					String type = (String) entityMap.get("entityType");
					Map entity = Utils.getMap(entityMap, "entity");
					// syncState is dropped from each server map, and a localId that does not parse
					// as a long is removed, before the map becomes a Comment or AttachmentV3.
					entity.remove("syncState");

					if (entity.containsKey("localId")) {
						try {
							Long.parseLong(entity
									.get("localId").toString());
						} catch (Exception e) {
							entity.remove("localId");
						}

					}

					if (type.equals("Comment")) {
						Comment comment = Utils.commentFromMap(entity);
						if (comment != null) {
							comments.add(comment);
						}

					} else if (type.equals("Attachment")) {
						AttachmentV3 attachment = Utils.attachmentFromMap(entity);

						if (attachment == null) {
							continue;
						}

						// Attachments are grouped by the related comment's id, cast to int for the
						// SparseArray key; attachments related to anything other than a Comment
						// are skipped.
						int relateID = (int) attachment.relateToID;
						if (!attachment.relateToType.equals("Comment")) {
							continue;
						}

						if (comment_attachments.get(relateID) == null) {
							ArrayList<AttachmentV3> list = new ArrayList<AttachmentV3>();
							list.add(attachment);
							comment_attachments.put(relateID, list);

						} else {
							ArrayList<AttachmentV3> list = comment_attachments
									.get(relateID);
							// Each comment keeps at most 10 attachments: the first one creates the
							// list, and any after the tenth for the same comment are dropped.
							if (list.size() < 10) {
								list.add(attachment);
							}
						}

					}
				}

				// Goes through the comments from last to first, replacing each comment's
				// attachments with its grouped list and saving it under its relateToID;
				// SparseArray.get returns null for a comment with no attachments.
				for (int i = comments.size() - 1; i > -1; i--) {
					Comment comment = comments.get(i);
					comment.clearAttachments();
					comment.addAttachments(comment_attachments
							.get((int) comment.id));
					try {
						Utils.getDataHelper().saveComment(comment, comment.relateToID,
								false, false);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// User details are looked up by owner after the saves, just before the list is
				// sent with FINISHED.
				for (Comment c : comments) {
					c.user = UserInfoViewModel.getInstance().getUser(c.owner);
				}
				sendUISignal("signal.ViewModel.FINISHED", comments);
			}

		});

	}
}
