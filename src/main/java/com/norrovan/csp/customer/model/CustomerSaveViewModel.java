/*
 * Saves customer records to the local store and sends create, update and delete requests to the
 * server's sync-save endpoint. The local-first paths clear the sync error fields, write through
 * cacheViewModel and send FINISHED at once; most of them then queue the record with
 * SyncDataService, and only while the network is connected. The direct paths post a JSON body of
 * entityType, operationType and entity with a 30 second timeout. Their listeners either store the
 * server result or write the error code and message onto the record, then send FINISHED, FAILED or
 * CANCELLED. After a create, the server id replaces the local id in the customer table and its
 * dependent tables, and a replacing edit of a synced customer first copies the old row to the
 * origin table.
 */
package com.norrovan.csp.customer.model;

import android.content.Context;

import com.norrovan.app.Application;
import com.norrovan.core.Message;
import com.norrovan.core.MessageListener;
import com.norrovan.core.service.NetworkConnectivity;
import com.norrovan.core.utils.Log;
import com.norrovan.csp.customer.data.ContactV3;
import com.norrovan.csp.customer.data.CustomerV3;
import com.norrovan.csp.customer.data.OriginContactV3;
import com.norrovan.csp.customer.data.OriginCustomerV3;
import com.norrovan.csp.customer.data.OriginTodo;
import com.norrovan.csp.customer.data.OriginWorkRecordV3;
import com.norrovan.csp.customer.data.Todo;
import com.norrovan.csp.customer.data.UserDefinedEntity;
import com.norrovan.csp.customer.data.WorkRecordV3;
import com.norrovan.csp.customer.db.DataHelper;
import com.norrovan.csp.customer.logical.NetError;
import com.norrovan.csp.customer.request.SyncSaveRequest;
import com.norrovan.csp.customer.service.SyncDataService;
import com.norrovan.csp.customer.utils.Utils;
import com.j256.ormlite.table.DatabaseTableConfig;

import de.greenrobot.event.EventBus;

import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 
 * @ClassName: CustomerSaveViewModel
 * @Description: 客户资料保存相关：新增、更新、删除等。
 * 
 */
public class CustomerSaveViewModel extends com.norrovan.csp.customer.model.BaseSaveModel {

	/**
	 * Customer saves and stored error states go through this cache model, built from the same
	 * context as the base class.
	 */
	private final CustomerCacheViewModel cacheViewModel;
	/**
	 * Null until a create succeeds; after that it holds the customer parsed from the server
	 * response, carrying the server id.
	 */
	private CustomerV3 savedCustomer;
	private final String customerTypeName = OperationType.CUSTOMER.getTypeName();

	public CustomerV3 getSavedCustomer() {
		return savedCustomer;
	}

	public CustomerSaveViewModel(Context context) {
		super(context);
		this.cacheViewModel = new CustomerCacheViewModel(context);
	}

	/**
	 * The server URL from the account preferences plus a fixed path; create, update and delete all
	 * post here and differ only in operationType.
	 */
	private String buildSyncUrl() {
		return Application.getAccountPreferences().getServerUrl() + "/chanjet/customer/business/v2/rest/sync/syncSave";
	}

	/**
	 * 保存客户资料
	 */
	public void saveLocalAndSync(CustomerV3 customer) {
		// 重置三个状态
		customer.syncErrorCode = 0;
		customer.syncErrorMsg = "";
		customer.syncSaveRetryCount = 0;
		customer.privilege = 7;
		// 新增或修改客户资料存本地
		cacheViewModel.saveCustomer(customer, customer.id, true, false);
		// FINISHED is sent right after the local write and before any upload, so the UI reports
		// success even offline or when the later upload fails.
		sendUISignal("signal.ViewModel.FINISHED");

		// 有网络时立即驱动上传
		if (NetworkConnectivity.sharedNetworkConnectivity().isConnected()) {
			// Offline, nothing is queued here and the record stays only in the local store with
			// its error fields cleared.
			SyncDataService.getInstance().enqueueCustomer(customer);
		}
	}

	private boolean remapCustomerIdReferences(CustomerV3 newCustomer) {
		boolean result = true;
		try {
			// update customer table
			String customerTableName = DatabaseTableConfig.extractTableName(CustomerV3.class);
			// Both ids go into the SQL as bare literals; with localId 17 and id 1024 this becomes
			// update <table> set id=1024 where id=17.
			String customerSql = String.format("update %s set id=%s where id=%s", customerTableName, newCustomer.id,
					newCustomer.localId);
			Utils.getDataHelper().getCustomerDao().executeRawNoArgs(customerSql);

			// update contact table
			String contactTableName = DatabaseTableConfig.extractTableName(ContactV3.class);
			// Dependent rows point at their customer through the customer column, so each of these
			// updates re-links them to the new id.
			String contactSql = String.format("update %s set customer=%s where customer=%s", contactTableName,
					newCustomer.id, newCustomer.localId);
			Utils.getDataHelper().getCustomerDao().executeRawNoArgs(contactSql);

			// update origin contact table
			String originContactTableName = DatabaseTableConfig.extractTableName(OriginContactV3.class);
			String originContactSql = String.format("update %s set customer=%s where customer=%s", originContactTableName,
					newCustomer.id, newCustomer.localId);
			Utils.getDataHelper().getCustomerDao().executeRawNoArgs(originContactSql);

			// update workrecord table
			String workrecordTableName = DatabaseTableConfig.extractTableName(WorkRecordV3.class);
			String workrecordSql = String.format("update %s set customer=%s where customer=%s", workrecordTableName,
					newCustomer.id, newCustomer.localId);
			Utils.getDataHelper().getCustomerDao().executeRawNoArgs(workrecordSql);

			// update origin workrecord table
			String originWorkRecordTableName = DatabaseTableConfig.extractTableName(OriginWorkRecordV3.class);
			String originWorkRecordSql = String.format("update %s set customer=%s where customer=%s", originWorkRecordTableName,
					newCustomer.id, newCustomer.localId);
			Utils.getDataHelper().getCustomerDao().executeRawNoArgs(originWorkRecordSql);

			// update todo table
			String todoTableName = DatabaseTableConfig.extractTableName(Todo.class);
			String todoSql = String.format("update %s set customer=%s where customer=%s", todoTableName, newCustomer.id,
					newCustomer.localId);
			Utils.getDataHelper().getCustomerDao().executeRawNoArgs(todoSql);

			// update origin todo table
			String originTodoTableName = DatabaseTableConfig.extractTableName(OriginTodo.class);
			String originTodoSql = String.format("update %s set customer=%s where customer=%s", originTodoTableName, newCustomer.id,
					newCustomer.localId);
			Utils.getDataHelper().getCustomerDao().executeRawNoArgs(originTodoSql);
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	/**
	 * 上传新增客户资料
	 * 
	 * @param customer
	 */
	public void createCustomer(final CustomerV3 customer) {
		if (customer == null) {
			sendUISignal("signal.ViewModel.FAILED");
			return;
		}
		final String url = buildSyncUrl();

		// construct send request
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		// Because the map is a LinkedHashMap, the JSON keys keep this order: entityType,
		// operationType, entity.
		map.put("entityType", "Customer");
		map.put("operationType", "NEW");
		Map<String, Object> dataMap = customer.getMapSendServer();

		map.put("entity", UserDefinedEntity.handleData(dataMap, customer.getEntityType()));
		final SyncSaveRequest request = new SyncSaveRequest(url);
		request.setReq(Utils.toJson(map));
		// 新增超时时间为30s
		request.setTimeout(30);
		request.setWhenUpdate(new MessageListener() {
			public void process(Message message) {
				if (message.isSucceed()) {
					// The response map goes into the inherited data field and is then narrowed to
					// its entity sub-map.
					data = (Map<String, Object>) request.getResp();
					data = Utils.getMap(data, "entity");
					// A successful response without an entity is treated like a failure with error
					// code 2.
					if (data != null) {
						CustomerV3 cus = new CustomerV3();
						cus.fromServerResult(data);
						// 更新关联ID
						remapCustomerIdReferences(cus);

						// 存储新增后的客户资料到本地
						savedCustomer = cus;
						// This runs after the id remap, so the local row being written already
						// carries the server id that cus holds.
						cacheViewModel.saveOrUpdate(cus, false);
						// 新增后启动同步
						SyncDataService.getInstance().startSync(true);
						sendUISignal("signal.ViewModel.FINISHED");
						Log.d("CustomerSaveViewModel", "customer save:true " + customer.name);
					} else {
						CustomerSaveViewModel.this.message = NetError.getErrorMessage("2", request.getResponseString());
						// The error is stored on the customer that was sent, still under its local
						// id, so the record keeps its failed state.
						customer.syncErrorCode = 2;
						customer.syncErrorMsg = CustomerSaveViewModel.this.message;
						cacheViewModel.saveOrUpdate(customer, false);
						sendUISignal("signal.ViewModel.FAILED");
					}
				} else if (message.isFailed()) {
					Log.d("CustomerSaveViewModel", "customer fail save:" + request.getErrorCode() + " " + customer.name);
					int errCode = request.getErrorCode();
					// A failure without a code is stored as 2, the same code an empty entity gets;
					// getErrorCode 0 gives syncErrorCode 2 and the message lookup key "2".
					if (errCode == 0) {
						errCode = 2;
					}
					CustomerSaveViewModel.this.message = NetError.getErrorMessage(errCode + "", request.getResponseString());
					customer.syncErrorCode = errCode;
					customer.syncErrorMsg = CustomerSaveViewModel.this.message;
					cacheViewModel.saveOrUpdate(customer, false);
					sendUISignal("signal.ViewModel.FAILED");
				} else if (message.isCancelled()) {
					sendUISignal("signal.ViewModel.CANCELLED");
				}
			}
		});
		request.send();
	}

	/**
	 * 丢弃草稿修改
	 * 
	 * @param data
	 */
	public void discardDraftChanges(CustomerV3 data) {
		if (data != null) {
			// State 3 is what markForDeletion sets; discarding it only resets the state to 0,
			// writes the record back and posts a MODIFY event.
			if (data.syncState == 3) {
				data.syncState = 0;
				try {
					Utils.getDataHelper().getCustomerDao().createOrUpdate(data);
					EventBus.getDefault().post(new DataChangedEvent(data.id, DataHelper.customerTypeName, DataChangedType.MODIFY));
				} catch (Exception e) {
				}
			} else {
				// Otherwise an origin copy, such as the one saveReplacingLocal writes, is copied
				// into a CustomerV3 through a JSON round trip and overwrites the edited row.
				OriginCustomerV3 draft = Utils.getDataHelper().queryOriginCustomer(data.id, null);
				if (draft != null) {
					String json = Utils.toJson(draft);
					CustomerV3 dest = Utils.fromJson(json, CustomerV3.class);
					if (dest == null) {
						return;
					}
					dest.syncState = 0;
					try {
						Utils.getDataHelper().getCustomerDao().createOrUpdate(dest);
						EventBus.getDefault().post(new DataChangedEvent(dest.id, DataHelper.customerTypeName, DataChangedType.MODIFY));
					} catch (Exception e) {
					}
				} else {
					try {
						// Without an origin copy, the record itself is handed to
						// saveCustomerQuick.
						Utils.getDataHelper().saveCustomerQuick(data, true);
					} catch (Exception e) {
					}
				}
			}
		}
	}

	/**
	 * 粗暴覆盖式修改
	 * 
	 * @param itemId
	 * @param newValue
	 */
	public void saveReplacingLocal(long itemId, CustomerV3 newValue) {
		newValue.syncErrorCode = 0;
		newValue.syncErrorMsg = "";
		newValue.syncSaveRetryCount = 0;
		// State 0 becomes 2, so the record passes DraftListViewModel's syncState != 0 filter and
		// shows as a draft; any other state is kept.
		if (newValue.syncState == 0) {
			newValue.syncState = 2;
		}

		// State 1 or a temporary id takes the plain save path, which writes no origin copy.
		if (newValue.syncState == 1 || isTempId(newValue.id)) {
			saveLocalAndSync(newValue);
		} else {
			// The current row is looked up by itemId, while the new value is saved under its own
			// id.
			CustomerV3 localValue = Utils.getDataHelper().findCustomerById(itemId);
			// 本地值为已同步状态时，将原值缓存到原始数据表
			if (localValue != null && localValue.syncState == 0) {
				DataHelper dataHelper = Utils.getDataHelper();
				try {
					// The origin copy is written only while the local row is still in state 0, so
					// a second edit before upload keeps the first pre-edit version for
					// discardDraftChanges to restore.
					dataHelper.getOriginCustomerDao().createOrUpdate(localValue);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			// 将新的本地值存库
			cacheViewModel.saveCustomer(newValue, newValue.id, true, false);
			sendUISignal("signal.ViewModel.FINISHED");
			// 启动同步
			if (NetworkConnectivity.sharedNetworkConnectivity().isConnected()) {
				SyncDataService.getInstance().enqueueCustomer(newValue);
			}
		}
	}

	/**
	 * 更新客户资料
	 * 
	 * @param customer
	 */
	public void updateCustomer(final CustomerV3 customer) {
		// Temporary ids are refused the same way as null: FAILED is sent and no request is made.
		if (customer == null || isTempId(customer.id)) {
			sendUISignal("signal.ViewModel.FAILED");
			return;
		}
		final String url = buildSyncUrl();

		// construct send request
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("entityType", "Customer");
		map.put("operationType", "UPDATE");
		// queryOriginCustomer gives null when no origin copy was stored; the entity is built from
		// the customer together with it, and owner is always added on top.
		OriginCustomerV3 originCustomer = Utils.getDataHelper().queryOriginCustomer(customer.id, null);
		Map<String, Object> dataMap = UserDefinedEntity.getNeedUpdateData(customer, originCustomer);
		dataMap.put("owner", customer.owner);

		map.put("entity", dataMap);
		final SyncSaveRequest request = new SyncSaveRequest(url);
		request.setReq(Utils.toJson(map));
		// 编辑超时时间为30s
		request.setTimeout(30);
		request.setWhenUpdate(new MessageListener() {
			public void process(Message message) {
				if (message.isSucceed()) {
					Log.d("CustomerSaveViewModel", "customer update:true " + customer.name);
					data = (Map<String, Object>) request.getResp();
					data = Utils.getMap(data, "entity");
					CustomerV3 cus = Utils.customerFromMap(data);
					// 更新成功
					cus.grantids = customer.grantids;
					cacheViewModel.saveOrUpdate(cus, false);
					sendUISignal("signal.ViewModel.FINISHED");
				} else if (message.isFailed()) {
					Log.d("CustomerSaveViewModel", "customer fail update:" + request.getErrorCode() + " " + customer.name);
					int errCode = request.getErrorCode();
					if (errCode == 0) {
						errCode = 2;
					}
					CustomerSaveViewModel.this.message = NetError.getErrorMessage(errCode + "", request.getResponseString());

					String errType = NetError.getErrorType(errCode + "", request.getResponseString());

					// A 400 whose error type is the privilege-select error makes the same
					// saveOrUpdate(customer, true) call that a successful delete makes, instead of
					// storing the error; FAILED is still sent.
					if (errCode == 400 && "app.privilege.select.Error".equalsIgnoreCase(errType)) {
						CustomerV3 cus = customer;
						cacheViewModel.saveOrUpdate(cus, true);
					} else {
						// save error state
						customer.syncErrorCode = errCode;
						customer.syncErrorMsg = CustomerSaveViewModel.this.message;
						cacheViewModel.saveOrUpdate(customer, false);
					}

					sendUISignal("signal.ViewModel.FAILED");
				} else if (message.isCancelled()) {
					sendUISignal("signal.ViewModel.CANCELLED");
				}
			}
		});
		request.send();
	}

	/**
	 * 标记为待删除
	 * 
	 * @param customer
	 */
	public void markForDeletion(CustomerV3 customer) {
		customer.syncErrorCode = 0;
		customer.syncErrorMsg = "";
		customer.syncSaveRetryCount = 0;
		// State 1 or a temporary id is removed locally right away, with no server request and no
		// pending state.
		if (customer.syncState == 1 || isTempId(customer.id)) {
			// 直接删除
			cacheViewModel.saveCustomer(customer, customer.id, false, true);
			sendUISignal("signal.ViewModel.FINISHED");
			return;
		}
		// 甩给同步栈处理
		customer.syncState = 3;
		// The record is kept locally in state 3 until the sync service handles it;
		// discardDraftChanges can turn it back to 0.
		cacheViewModel.saveCustomer(customer, customer.id, false, false);
		sendUISignal("signal.ViewModel.FINISHED");
		if (NetworkConnectivity.sharedNetworkConnectivity().isConnected()) {
			SyncDataService.getInstance().enqueueCustomer(customer);
			// Unlike the save paths, this one starts a sync run right after queueing.
			SyncDataService.getInstance().sync();
		}
	}

	/**
	 * 直接删除客户资料
	 * 
	 * @param customer
	 */
	public void deleteCustomer(final CustomerV3 customer) {
		final String url = this.buildSyncUrl();

		// populate request data
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("entityType", "Customer");
		map.put("operationType", "DELETE");
		Map<String, Object> dataMap = new LinkedHashMap<String, Object>();
		dataMap.put("id", customer.id);
		map.put("entity", dataMap);
		String jsonString = Utils.toJson(map);

		final SyncSaveRequest request = new SyncSaveRequest(url);
		request.setReq(jsonString);
		// 删除超时时间为30s
		request.setTimeout(30);
		request.setWhenUpdate(new MessageListener() {
			@Override
			public void process(Message message) {
				if (message.isSucceed()) {
					Log.d("CustomerSaveViewModel", "customer delete:true " + customer.name);
					cacheViewModel.saveOrUpdate(customer, true);
					sendUISignal("signal.ViewModel.FINISHED");
				} else if (message.isFailed()) {
					Log.d("CustomerSaveViewModel", "customer faile delete:" + message.getErrorCode() + " " + customer.name);
					int errCode = request.getErrorCode();
					if (errCode == 0) {
						errCode = 2;
					}
					CustomerSaveViewModel.this.message = NetError.getErrorMessage(errCode + "", request.getResponseString());

					// save error state
					customer.syncErrorCode = errCode;
					customer.syncErrorMsg = CustomerSaveViewModel.this.message;
					// On failure the error state is saved, and the local record is kept.
					cacheViewModel.saveOrUpdate(customer, false);
					sendUISignal("signal.ViewModel.FAILED");
				} else if (message.isCancelled()) {
					sendUISignal("signal.ViewModel.CANCELLED");
				}
			}
		});
		request.send();
	}

}
