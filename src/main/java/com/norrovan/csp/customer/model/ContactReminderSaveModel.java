/*
 * Keeps the contact reminder settings in step with the server's VContactRemindSet service and
 * mirrors them into the local ContactReminder table. The three network methods each check
 * connectivity first, then send an authorized request. Each reports through UI signals: FINISHED
 * on success, or FAILED after errorMessage is set. Fetched or saved settings replace the whole
 * local table through storeRemindersToDb. loadRemindersFromDb reads that table back, adding group
 * and value labels.
 */
package com.norrovan.csp.customer.model;

import android.content.Context;
import android.text.TextUtils;

import com.norrovan.app.Application;
import com.norrovan.app.services.RequiredAuthorization;
import com.norrovan.app.services.metadata.EnumValue;
import com.norrovan.app.services.metadata.MetaDataService;
import com.norrovan.core.JSONRoutine;
import com.norrovan.core.Message;
import com.norrovan.core.MessageListener;
import com.norrovan.core.OnceViewModel;
import com.norrovan.core.StringRoutine;
import com.norrovan.core.service.NetworkConnectivity;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.data.ContactReminder;
import com.norrovan.csp.customer.logical.NetError;
import com.norrovan.csp.customer.utils.Utils;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactReminderSaveModel extends OnceViewModel {
	private final Context context;
	/**
	 * Only some FAILED paths write this; a FAILED raised for a null response or a missing "result"
	 * key leaves the value from an earlier call.
	 */
	private String errorMessage;

	public String getErrorMessage() {
		return errorMessage;
	}

	private void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public ContactReminderSaveModel(Context context) {
		this.context = context;
	}

	/**
	 * Authorized request whose request and response bodies are both plain maps; used for the query
	 * and default-value calls.
	 */
	private static class ReminderQuery extends StringRoutine<Map, Map> implements
			RequiredAuthorization {

		@Override
		protected Class<Map> getRequestClassType() {
			return Map.class;
		}

		@Override
		protected Class<Map> getResponseClassType() {
			return Map.class;
		}

	}

	/**
	 * The query, save and default-value URLs are built by appending an endpoint name to this path
	 * under the account's server URL.
	 */
	private String getBaseUrl() {
		String baseUrl = Application.getAccountPreferences().getServerUrl()
				+ "/norrovan/customer/services/1.0/appext/VContactRemindSet/";
		return baseUrl;
	}

	private String getQueryUrl() {
		String queryUrl = getBaseUrl() + "query";
		return queryUrl;
	}

	private String getSaveUrl() {
		String saveUrl = getBaseUrl() + "save";
		return saveUrl;
	}

	/**
	 * 获取联系人提醒默认设置值网络请求地址
	 */
	private String getDefaultValueUrl() {
		String url = getBaseUrl() + "getDefaultSetValue";
		return url;
	}

	/**
	 * One reminder setting as exchanged with the server; JSON fields not declared here are ignored
	 * when mapping.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class EnumItem {
		public String value;
		public boolean isActive;

		/**
		 * Numeric reminder value, written to the local table as the text column reminderValue.
		 */
		public int setProperty;
	}
	
	/**
	 * 响应请求，获得提醒信息
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	private static class ReminderResponse{
		/**
		 * Filled from the "resultObj" entry of the raw response map; change tells whether values
		 * differ from the state at the modifyTime that was sent.
		 */
		public boolean change;
		public long modifyTime;
		public String enumName;
		public List<EnumItem> values;
		public String errorCode;
		public String errorMessage;
	}

	/**
	 * 从服务端获取提醒设置，有变更时保存到本地数据库
	 */
	public void fetchReminderSettings() {
		// No request is made offline; the caller gets FAILED with the no-network text.
		if (!NetworkConnectivity.sharedNetworkConnectivity().isConnected()) {
			setErrorMessage(context.getString(R.string.no_net_error));
			sendUISignal("signal.ViewModel.FAILED");
		} else {
			// Stays 0 when the stored preference is missing or cannot be parsed, so the request
			// then asks for the settings from scratch.
			long modifyTime = 0L;
			try {
				modifyTime = Utils.toLong(Application.getAccountPreferences().getString(
						"modifyTime", true));
			} catch (Exception e) {
				e.printStackTrace();
			}
			ReminderQuery reminderQuery = new ReminderQuery();
			Map<String, Object> reqParas = new HashMap<String, Object>();
			reqParas.put("modifyTime", modifyTime);
			reminderQuery.setReq(reqParas);
			reminderQuery.setUrlPattern(getQueryUrl());
			reminderQuery.setWhenUpdate(new MessageListener() {

				@Override
				public void process(Message message) {
					if (message.isSucceed()) {
						// 返回成功
						ReminderResponse resp = Utils.mapToObject(
								Utils.getMap((Map) reminderQuery.getResp(),
										"resultObj"), ReminderResponse.class);
						// The server's modifyTime is saved whether or not anything changed, so the
						// next call compares against it.
						if (resp != null) {
							Application.getAccountPreferences().putString(
									"modifyTime", resp.modifyTime + "", true);
							// The boolean sent with FINISHED tells the UI whether the local table
							// was just rewritten.
							if (resp.change) {
								// 数据发现变更，保存到数据库
								storeRemindersToDb(resp.values, resp.enumName);
								// 通知UI调整
								sendUISignal("signal.ViewModel.FINISHED", true);
							} else {
								sendUISignal("signal.ViewModel.FINISHED", false);
							}
						} else {
							// 返回字段Map为null，此时发送失败的信号
							sendUISignal("signal.ViewModel.FAILED");
						}
					} else if (message.isFailed()) {
						setErrorMessage(NetError.getErrorMessage(reminderQuery.getErrorCode()
								+ ""));
						sendUISignal("signal.ViewModel.FAILED");
					}
				}
			});
			reminderQuery.send();
		}
	}

	/**
	 * 获得提醒默认值
	 */
	public void fetchDefaultSetValue() {
		if (!NetworkConnectivity.sharedNetworkConnectivity().isConnected()) {
			setErrorMessage(context.getString(R.string.no_net_error));
			sendUISignal("signal.ViewModel.FAILED");
		} else {
			// 网络存在，从网络获取提醒默认值
			ReminderQuery reminderQuery = new ReminderQuery();
			// No request body is set; only the URL is sent.
			reminderQuery.setUrlPattern(getDefaultValueUrl());
			reminderQuery.setWhenUpdate(new MessageListener() {

				@Override
				public void process(Message message) {
					if (message.isSucceed()) {
						Map map = Utils.getMap((Map) reminderQuery.getResp(),
								"resultObj");
						if (map != null) {
							// The value must come back as an Integer; it is kept in account
							// preferences under "defaultSetValue".
							int defaultSetValue = (Integer) map
									.get("defaultSetValue");
							// 成功获取网络数据，将defaultSetValue值存到偏好设置中
							Application.getAccountPreferences().putInt(
									"defaultSetValue", defaultSetValue, true);
							//通知存储数据成功
							sendUISignal("signal.ViewModel.FINISHED");
						} else {
							setErrorMessage(NetError.getErrorMessage(reminderQuery
									.getErrorCode() + ""));
							sendUISignal("signal.ViewModel.FAILED");
						}
					} else if (message.isFailed()) {
						setErrorMessage(NetError.getErrorMessage(reminderQuery.getErrorCode()
								+ ""));
						sendUISignal("signal.ViewModel.FAILED");
					}
				}
			});
			reminderQuery.send();
		}

	}

	public void saveReminders(final List<ContactReminder> settings) {
		if (!NetworkConnectivity.sharedNetworkConnectivity().isConnected()) {
			setErrorMessage(context.getString(R.string.no_net_error));
			sendUISignal("signal.ViewModel.FAILED");
		} else {
			ReminderSave reminderSave = new ReminderSave();
			reminderSave.setUrlPattern(getSaveUrl());
			reminderSave.setRequestMethod(1);
			// buildSaveParams reads the first entry, so settings must hold at least one item.
			final Map<String, Object> saveDataMap = buildSaveParams(settings);
			Map<String, Object> reqparas = new HashMap();
			// The body is JSON-encoded twice: the map {enumName, values} becomes a JSON string
			// stored under "sets", and that wrapper is encoded again as the request string.
			reqparas.put("sets", Utils.toJson(saveDataMap));
			reminderSave.setReq(Utils.toJson(reqparas));
			reminderSave.setWhenUpdate(new MessageListener() {

				@Override
				public void process(Message message) {
					if (message.isSucceed()) {
						Map resMap = Utils.getMap((Map) reminderSave.getResp(), "resultObj");
						// Success requires a "result" key inside resultObj; its value is not
						// checked.
						if (resMap.containsKey("result")) {
							// The local table is rebuilt from the submitted settings rather than
							// from the response, and FINISHED hands the same list back to the UI.
							storeRemindersToDb(toEnumItems(settings),Utils.getString(saveDataMap, "enumName"));
							sendUISignal("signal.ViewModel.FINISHED", settings);
						} else {
							sendUISignal("signal.ViewModel.FAILED");
						}

					} else if (message.isFailed()) {
						setErrorMessage(NetError.getErrorMessage(reminderSave.getErrorCode()
								+ ""));
						sendUISignal("signal.ViewModel.FAILED");
					}

				}
			});
			reminderSave.send();
		}
	}

	/**
	 * 构造保存的参数
	 */
	private Map<String, Object> buildSaveParams(List<ContactReminder> settings) {
		Map<String, Object> params = new HashMap<String, Object>();
		// The group key of the first setting stands for the whole list; for example, three
		// settings from one group yield enumName set to that group's key and three values.
		params.put("enumName", settings.get(0).enumGroupKey);

		params.put("values", toEnumItems(settings));

		return params;
	}

	private List<EnumItem> toEnumItems(List<ContactReminder> settings) {
		List<EnumItem> items = new ArrayList<EnumItem>();
		for (ContactReminder r : settings) {
			EnumItem item = new EnumItem();
			item.value = r.enumKey;
			item.isActive = r.isActive;
			// The text reminderValue is turned into an int through Utils.toInt for the server
			// payload.
			item.setProperty = Utils.toInt(r.reminderValue);

			items.add(item);
		}

		return items;
	}

	/**
	 * from table ContactReminder
	 */
	public List<ContactReminder> loadRemindersFromDb() {
		// Stays null if the query throws or yields no result list; an empty table gives an empty
		// list.
		List<ContactReminder> list = null;

		try {
			// Column positions matter: toReminder reads enumGroupKey at 0, enumkey at 1,
			// reminderValue at 2 and isActive at 4.
			String sql = "SELECT enumGroupKey,enumkey,reminderValue,id,isActive FROM "
					+ DatabaseTableConfig
							.extractTableName(ContactReminder.class);
			GenericRawResults<String[]> res = Utils.getDatabaseHelper().getContactReminderDao()
					.queryRaw(sql);
			List<String[]> results = res.getResults();
			if (results != null) {
				list = new ArrayList<ContactReminder>();
				if (results.size() > 0) {
					for (int i = 0; i < results.size(); i++) {
						ContactReminder item = toReminder(results.get(i));
						list.add(item);
					}
				}
			}
			
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return list;
	}

	private ContactReminder toReminder(String[] items) {
		ContactReminder reminder = new ContactReminder();
		reminder.enumGroupKey = items[0];
		reminder.enumGroupLabel = Utils.getEnumGroupLabel(items[0]);
		reminder.enumKey = items[1];
		// The id column is selected but never copied into the entity.
		reminder.enumLabel = resolveEnumLabel(items[0], items[1]);
		reminder.reminderValue = items[2];
		// Booleans may be stored as "1" or as "true" text; any other value reads as inactive.
		reminder.isActive = "1".equals(items[4]) || "true".equalsIgnoreCase(items[4]);

		return reminder;
	}

	private String resolveEnumLabel(String enumGroupKey, String enumKey) {
		String label = "";
		// An empty key or the literal "NULL" in any case gives an empty label, and so does an
		// absent MetaDataService.
		if (TextUtils.isEmpty(enumKey)) {
			label = "";
		} else {
			if ("NULL".equalsIgnoreCase(enumKey)) {
				label = "";
			} else {
				MetaDataService service = Application
						.getService(MetaDataService.class);
				if (service != null) {
					EnumValue val = service.getCachedEnumMetaData(Utils
							.getEnumName(enumGroupKey)).getEnumValueByName(enumKey);
					label = (val == null ? "" : val.label);
				}
			}
		}
		return label;
	}

	/**
	 * 把返回的服务端提醒设置列表信息存储到本地数据库
	 */
	@SuppressWarnings("unchecked")
	private void storeRemindersToDb(List<EnumItem> list, String enumGroupKey) {
		try {
			Dao dao = Utils.getDatabaseHelper().getContactReminderDao();
			String t = DatabaseTableConfig
					.extractTableName(ContactReminder.class);
			// Every existing row is deleted before the new list is inserted, so the table holds
			// only the latest group's settings.
			dao.executeRawNoArgs("DELETE FROM " + t);
			for (EnumItem item : list) {
				ContactReminder reminderEntity = new ContactReminder();
				reminderEntity.enumGroupKey = enumGroupKey;
				reminderEntity.enumGroupLabel = Utils.getEnumGroupLabel(enumGroupKey);

				reminderEntity.enumKey = item.value;
				// Each row also gets group and value labels from Utils so later reads do not need
				// the server.
				reminderEntity.enumLabel = Utils.getEnumLabel(item.value);
				reminderEntity.reminderValue = item.setProperty + "";
				reminderEntity.isActive = item.isActive;
				// 将对象保存到数据库
				dao.create(reminderEntity);
			}
		} catch (SQLException e) {
			// Database errors are printed and swallowed; callers still go on to send their
			// FINISHED signal.
			e.printStackTrace();
		}
	}

	/**
	 * Authorized request that posts a prebuilt JSON string and reads a map response.
	 */
	private static class ReminderSave extends
			JSONRoutine<String, Map> implements RequiredAuthorization {

		@Override
		protected Class<String> getRequestClassType() {
			return String.class;
		}

		@Override
		protected Class<Map> getResponseClassType() {
			return Map.class;
		}

	}
}
