/*
 * Tracks which pages have new messages as a set of page names in one shared instance. It posts the
 * refresh event on the default EventBus so that listeners redraw the count.
 */
package com.norrovan.csp.customer.logical;

import com.norrovan.csp.customer.entity.Event;

import de.greenrobot.event.EventBus;

import java.util.HashSet;
import java.util.Set;

public class FirstPageMessageManager {
    private static FirstPageMessageManager instance = null;
    private Set<String> messages = new HashSet<String>();

    public static FirstPageMessageManager getInstance() {
        if (instance == null) {
            instance = new FirstPageMessageManager();
        }
        return instance;
    }

    /**
     * The event is posted even when the page is already present. In that case getMessageCount is
     * unchanged, because the set holds each name only once.
     */
    public void addMessage(String pageName) {
        messages.add(pageName);
        EventBus.getDefault().post(new Event("Event.refreshFirstPageMessage"));
    }

    public void addNewMessage(String pageName) {
        addMessage(pageName);
    }

    public void removeNewMessage(String pageName) {
        removeMessage(pageName);
    }

    public int getMessageCount() {
        return messages.size();
    }

    /**
     * The event is posted only when a name was actually removed.
     */
    public void removeMessage(String pageName){
        if (messages.contains(pageName)) {
            messages.remove(pageName);
            EventBus.getDefault().post(new Event("Event.refreshFirstPageMessage"));
        }
    }
}
