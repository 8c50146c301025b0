/*
 * Carries one UI message through the signal bus: who sent it, the object it currently sits at, a
 * name that picks the handler method, and any payload. Its state moves among init, sending,
 * arrived and dead, and changeState stamps the time of each real transition. The send and forward
 * methods hand this signal to the shared UISignalBus, which rewrites the target and state as it
 * routes.
 */
package com.norrovan.core;

import android.app.Activity;
import android.view.View;

import java.util.Date;

public class UISignal {

    public static final int  STATE_INIT     =  0;
    public static final int  STATE_SENDING  =  1;
    public static final int  STATE_ARRIVED  =  2;
    public static final int  STATE_DEAD     =  3;

    private Object source;
    private Object target;
    private String name = "signal.nil.nil";
    private Object object;
    private int state = STATE_INIT;
    private long sendTimeStamp;
    private long arriveTimeStamp;

    /**
     * A View source is returned as is, an Activity source yields its content view, and any other
     * source, or none, gives null.
     */
    public View getSourceView() {
        if (source == null) {
            return null;
        }
        else if (source instanceof View) {
            View sourceView = (View) source;
            return sourceView;
        } else if (source instanceof Activity) {
            Activity sourceActivity = (Activity) source;
            return sourceActivity.getWindow().getDecorView().findViewById(android.R.id.content);
        }
        return null;
    }

    /**
     * For example, class app.Foo with simpleName done gives signal:app.Foo:done.
     */
    public static String defineSignalName(Class<?> cls, String simpleName) {
        return String.format("signal:%s:%s", cls.getName(), simpleName);
    }

    public Object getSource() {
        return source;
    }

    public void setSource(Object source) {
        this.source = source;
    }

    public Object getTarget() {
        return target;
    }

    public void setTarget(Object target) {
        this.target = target;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public boolean isDead() {
        return state == STATE_DEAD;
    }

    public void setDead() {
        changeState(STATE_DEAD);
    }

    public boolean isSending() {
        return state == STATE_SENDING;
    }

    public void setSending() {
        changeState(STATE_SENDING);
    }

    public boolean isArrived() {
        return state == STATE_ARRIVED;
    }

    public void setArrived() {
        changeState(STATE_ARRIVED);
    }

    /**
     * Setting the current state again does nothing, so timestamps are not refreshed; entering
     * sending records the send time, and entering arrived or dead records the arrival time, both
     * in epoch milliseconds.
     */
    public void changeState(int state) {
        if (this.state != state) {
            if (state == STATE_SENDING) {
                sendTimeStamp = new Date().getTime();
            }
            else if (state == STATE_ARRIVED || state == STATE_DEAD) {
                arriveTimeStamp = new Date().getTime();
            }
            this.state = state;
        }
    }

    /**
     * Returns whether the bus saw the signal as arrived at the moment send returned.
     */
    public boolean send() {
        return UISignalBus.getSharedInstance().send(this);
    }
    public boolean forward() {
        return UISignalBus.getSharedInstance().forward(this);
    }

    public boolean forward(Object nextTarget) {
        return UISignalBus.getSharedInstance().forward(this, nextTarget);
    }

}
