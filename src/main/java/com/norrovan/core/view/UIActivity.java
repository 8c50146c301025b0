/*
 * An Activity base that names each instance from a process-wide counter when it is created. When
 * it is destroyed, it detaches from the event bus, message queue, models and HTTP queue, then runs
 * cleanup hooks for subclasses. As an HTTP request handler it accepts every request and does
 * nothing with the results.
 */
package com.norrovan.core.view;

import android.app.Activity;
import android.os.Bundle;

import com.norrovan.core.HTTPRequest;
import com.norrovan.core.HTTPRequestHandler;
import com.norrovan.core.HTTPRequestQueue;
import com.norrovan.core.MessageQueue;
import com.norrovan.core.Model;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class UIActivity extends Activity implements HTTPRequestHandler {

	/**
	 * Shared by all instances, so names count up across the process: activity_0, activity_1, and
	 * so on.
	 */
	private static int __seed = 0;

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set after super.onCreate, so code in the base onCreate still sees the previous name.
		this.name = generaeName();
	}

	/**
	 * Every call uses up a number, even one made outside onCreate. With __seed at 3 it returns
	 * "activity_3" and leaves 4.
	 */
	public static String generaeName() {
		return String.format("activity_%d", __seed++);
	}

	@Override
	protected void onDestroy() {
		// The bus and message responder are detached before the cleanup hooks run. The name is
		// cleared only after all hooks, so they can still read it.
		EventBus.getDefault().unregister(this);
		MessageQueue.sharedInstance().disableResponder(this);
		freeModels();
		cancelMessages();
		cancelRequests();
		unobserveTick();
		unobserveAllNotifications();
		freeDatas();
		this.name = null;
		super.onDestroy();
	}

	public void freeDatas() {
	}

	public void unobserveAllNotifications() {
	}

	public void unobserveTick() {
	}

	public void cancelRequests() {
		// The queue is asked to cancel only when this activity is registered as a request
		// responder.
		if (HTTPRequest.isRequestResponder(this)) {
			HTTPRequestQueue.sharedInstance().cancelRequestByResponder(this);
		}
	}

	public void cancelMessages() {
		MessageQueue.sharedInstance().cancelMessage(null, this);
	}

	public void freeModels() {
		// iterate over a copy, observers may be removed while looping
		List<Model> models = new ArrayList<Model>(Model.getModels());
		for (Model model : models) {
			model.removeObserver(this);
		}
	}

	@Override
	public boolean prehandleRequest(HTTPRequest request) {
		// Returning true lets every request through; subclasses override the two empty handlers
		// below to act on results.
		return true;
	}

	@Override
	public void handleRequest(HTTPRequest request) {
	}

	@Override
	public void posthandleRequest(HTTPRequest request) {
	}

}
