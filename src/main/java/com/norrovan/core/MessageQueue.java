/*
 * MessageQueue is a process-wide singleton whose constructor starts a polling thread when the
 * class is loaded. Every 50 ms that thread calls runloop on each unpaused queued message, which is
 * where requested states take effect. Messages join through sendMessage and leave through
 * removeMessage, which changeState calls once a message finishes. The queue also holds the global
 * listeners that Message reads at creation and on every transition.
 */
package com.norrovan.core;

import com.norrovan.core.utils.ListExtension;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MessageQueue implements Runnable {
    private static MessageQueue _instance = new MessageQueue();
    /**
     * A copy-on-write list, so each pass iterates over a snapshot; messages added or removed
     * during a pass are seen on the next pass.
     */
    private static List<Message> _sharedQueue = new CopyOnWriteArrayList<Message>();
    private Thread runloop = new Thread(this);
    private boolean pause;

    public static MessageQueue sharedInstance() {
        return _instance;
    }

    private MessageQueue() {
        runloop.start();
    }

    private MessageListener whenCreate;

    public MessageListener getWhenCreate() {
        return whenCreate;
    }

    public void setWhenCreate(MessageListener whenCreate) {
        this.whenCreate = whenCreate;
    }

    private MessageListener whenUpdate;

    public MessageListener getWhenUpdate() {
        return whenUpdate;
    }

    public void setWhenUpdate(MessageListener whenUpdate) {
        this.whenUpdate = whenUpdate;
    }

    public boolean isPause() {
        return pause;
    }

    public void setPause(boolean pause) {
        this.pause = pause;
    }

    @Override
    public void run() {
        while (true) {
            try {
                while (!this.pause) {
                    List<Message> messages = _sharedQueue;
                    if (messages != null) {
                        // A message paused at the queue level is skipped entirely, so its pending
                        // nextState waits.
                        for (Message msg : messages) {
                            if (msg != null && !msg.isPause()) {
                                msg.runloop();
                            }
                        }
                    }
                    Thread.sleep(50);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean sendMessage(Message msg) {
        boolean success = true;
        // Membership uses Message's inherited equals; a message already queued is left alone and
        // false is returned.
        if (_sharedQueue.contains(msg)) {
            success = false;
        } else {
            // Requesting Sending before adding the message ensures the first pass applies it.
            msg.setSending(true);
            _sharedQueue.add(msg);
        }
        return success;
    }

    public void removeMessage(Message item) {
        _sharedQueue.remove(item);
    }

    /**
     * Walks the list from the end. A null responder matches every message. Matching messages keep
     * running but notify no one; the call to internalStartTimer arms a timeout only if none is
     * running.
     */
    public synchronized void disableResponder(Object responder) {
        for (int i = _sharedQueue.size(); i > 0; i--) {
            Message msg = (Message) ListExtension.safeObjectAtIndex(_sharedQueue, i - 1);
            if (msg != null
                    && (responder == null || responder == msg.getResponder())) {
                msg.internalStartTimer();
                msg.setDisabled(true);
            }
        }
    }

    /**
     * The responder must be the identical object, and null matches only messages without one. A
     * null name matches any message, otherwise names are compared ignoring case. Cancellation is
     * applied immediately.
     */
    public synchronized void cancelMessage(String message, Object responder) {
        for (int i = _sharedQueue.size(); i > 0; i--) {
            Message msg = (Message) ListExtension.safeObjectAtIndex(_sharedQueue, i - 1);
            if (msg != null && msg.getResponder() == responder
                    && (message == null || message.equalsIgnoreCase(msg.getMessage()))) {
                msg.changeState(Message.State.Cancelled);
            }
        }
    }

    public void cancelMessages() {
        HTTPRequestQueue.sharedInstance().cancelAllRequests();
        // Messages not yet sent (or paused) are cancelled too, so their listeners hear about it
        // as those of the requests cancelled above do; finished ones are left to end.
        for (Message msg : _sharedQueue) {
            if (!msg.isFinished()) {
                // Unpaused first, because a paused message's changeState would revert the
                // cancellation.
                msg.setPause(false);
                msg.changeState(Message.State.Cancelled);
            }
        }
        _sharedQueue.clear();
    }

    /**
     * Returns a copy, so changing the array does not affect the queue.
     */
    public Message[] allMessages() {
        List<Message> messages = new ArrayList<Message>(_sharedQueue);
        return messages.toArray(new Message[messages.size()]);
    }
    /**
     * Queue-wide retry listener; a message's own retry listener is consulted only while this one
     * is set.
     */
    private MessageRetryListener beforeUpdate;
    public MessageRetryListener getBeforeUpdate() {
        return beforeUpdate;
    }

    public void setBeforeUpdate(MessageRetryListener beforeUpdate) {
        this.beforeUpdate = beforeUpdate;
    }
    /**
     * Called in changeState after retry handling and after a nonzero error code has forced Failed,
     * but before the state-specific notifications.
     */
    public MessageListener getAfterUpdate() {
        return afterUpdate;
    }

    public void setAfterUpdate(MessageListener afterUpdate) {
        this.afterUpdate = afterUpdate;
    }
    private MessageListener afterUpdate;
}
