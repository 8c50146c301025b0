/*
 * Loads notification records page by page and keeps them in one growing list for the UI. firstPage
 * clears the list and the timeline cursor, and nextPage continues from the last item's create
 * time. Both go through loadPage, which re-sends the single shared request. Responses are parsed
 * on Utils.executor. A generation counter guarded by the messages lock discards a page that
 * arrives after a reset. The UI learns results only from FINISHED or FAILED signals, with any
 * failure or empty text placed in keyword.
 */
package com.norrovan.csp.customer.model;

import android.content.Context;

import com.norrovan.app.services.RequiredAuthorization;
import com.norrovan.core.Message;
import com.norrovan.core.MessageListener;
import com.norrovan.core.StreamViewModel;
import com.norrovan.core.StringRoutine;
import com.norrovan.core.service.NetworkConnectivity;
import com.norrovan.core.utils.Log;
import com.norrovan.csp.customer.AppURLMapper;
import com.norrovan.csp.customer.CspApplication;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.data.HistoryMessage.MessageItem;
import com.norrovan.csp.customer.data.HistoryMessage.PushMessageFactory;
import com.norrovan.csp.customer.logical.NetError;
import com.norrovan.csp.customer.utils.Utils;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;

//通知消息列表页面的ViewModel
public class MessageListViewModel extends StreamViewModel {
	/**
	 * Cursor sent as timeline. 0 asks for the newest page.
	 */
	private long lastCreateTime = 0; // 最后一条的创建时间轴
	/**
	 * Besides holding a search value, it carries the failure or empty-list text that the UI reads
	 * after a FAILED signal.
	 */
	private String keyword = "";
	private boolean hasMore = false;
	private List<MessageItem> messages = new ArrayList<MessageItem>();
	/**
	 * Raised on every firstPage. A response parsed under an older value is dropped.
	 */
	private int generation = 0;
	private MessageDataRequest request;
	private Context context;

	public MessageListViewModel(Context context) {
		this.context = context;
		request = new MessageDataRequest();
	}

	public boolean getHasMore() {
		return hasMore;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public List<MessageItem> getMessages() {
		return messages;
	}

	@Override
	public void firstPage() {
		super.firstPage();
		// The reset happens under the lock, so a background parse cannot append between the clear
		// and the generation change.
		synchronized (messages) {
			generation++;
			lastCreateTime = 0;
			messages.clear();
		}
		loadPage();
	}

	@Override
	public void nextPage() {
		super.nextPage();
		loadPage();
	}

	private void notifyFailed() {
		sendUISignal("signal.ViewModel.FAILED");
	}

	private void notifyFinished() {
		sendUISignal("signal.ViewModel.FINISHED");
	}

	private void loadPage() {
		if (!NetworkConnectivity.sharedNetworkConnectivity().isConnected()) {
			setKeyword(context.getString(R.string.no_net_error));
			notifyFailed();
			return;
		}
		// Cancels any in-flight send of the shared request before reusing it, so only the latest
		// page request stays outstanding.
		request.cancel();

		MessageDataRequest.Request q = request.getReq();
		// Sends the create time of the last loaded item, or 0 after a reset.
		q.timeline = lastCreateTime;

		request.setWhenUpdate(new MessageListener() {
			@Override
			public void process(Message message) {
				if (message.isSucceed()) {
					String str = request.getResponseString();
					Log.d("MessageListViewModel", str);
					handleResponse(str);
				} else if (message.isFailed()) {
					setKeyword(NetError.getMessage(""+request.getErrorCode()));
					notifyFailed();
				}
			}
		});
		request.send();
	}

	private void handleResponse(final String data) {
		final int gen;
		synchronized (messages) {
			// Captures the generation current when the response arrived, before the background
			// parse starts.
			gen = generation;
		}
		Utils.executor.execute(new Runnable() {

			@Override
			public void run() {
				try {
					ObjectMapper mapper = new ObjectMapper();
					List list = mapper.readValue(data, List.class);
					if (list != null) {
						List<MessageItem> items = PushMessageFactory
								.createMessageItems(list);
						if (items != null && items.size() > 0) {
							synchronized (messages) {
								// A firstPage ran while this page was being parsed. The page
								// belongs to the old list and is dropped without any signal.
								if (gen != generation) {
									return;
								}
								// The last item's notifyCreateTime becomes the cursor for the next
								// request.
								lastCreateTime = items.get(items.size() - 1).notifyCreateTime;
								messages.addAll(items);
							}
							// The request asks for count 10, so only a full page sets hasMore. For
							// example, 7 items clear it. An empty page also clears it and signals
							// FAILED with get_data_empty.
							if (items.size()>=10) {
								hasMore  = true;
							}else{
								hasMore = false;
							}
							notifyFinished();
						} else {
							hasMore = false;
							setKeyword(context.getString(R.string.get_data_empty));
							notifyFailed();
						}
					} else {
						hasMore = false;
						setKeyword(context.getString(R.string.get_data_empty));
						notifyFailed();
					}
				} catch (Exception e) {
					hasMore = false;
					setKeyword(context.getString(R.string.get_data_empty));
					notifyFailed();
					e.printStackTrace();
				}
			}
		});

	}

	private static class MessageDataRequest
			extends
			StringRoutine<MessageDataRequest.Request, String>
			implements RequiredAuthorization {
		private String MESSAGE_LIST_URL = "/norrovan/customer/business/v2/rest/notify/records";

		public MessageDataRequest() {
			// Ensures the application is initialized before the customer host is read for the URL.
			CspApplication.ensureAppInitialized();
			setRequestMethod(0);
			setUrlPattern(AppURLMapper.getCustomerHost() + MESSAGE_LIST_URL);
		}

		@Override
		protected Class<Request> getRequestClassType() {
			return Request.class;
		}

		@Override
		protected Class<String> getResponseClassType() {
			return String.class;
		}

		/**
		 * Query fields for each page: categories "0", the timeline cursor, and a page size of 10.
		 */
		public static class Request {
			public String categories = "0";
			public long timeline;
			public long count = 10;
		}
	}
}
