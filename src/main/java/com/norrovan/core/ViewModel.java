/*
 * Base model that both sends and relays UI signals. It declares itself a responder and its own
 * signal target, so a signal it sends is dispatched to a matching @AsUISignal method of the
 * subclass or, failing that, to handleUISignal, which relays it to the live observers.
 */
package com.norrovan.core;

import java.lang.ref.WeakReference;

public abstract class ViewModel extends Model implements UISignalHandler {

    public static final String SIGNAL_FINISHED       = "signal.ViewModel.FINISHED";
    public static final String SIGNAL_RELOADED       = "signal.ViewModel.RELOADED";
    public static final String SIGNAL_FAILED         = "signal.ViewModel.FAILED";
    public static final String SIGNAL_CANCELLED      = "signal.ViewModel.CANCELLED";
    public static final String SIGNAL_DISABLED       = "signal.ViewModel.DISABLED";

    public boolean isUISignalResponder() {
        return true;
    }

    @Override
    public void handleUISignal(UISignal uiSignal) {
        // Each forward re-targets the same signal and resolves its dispatch target at once, so
        // every live responding observer gets a posted delivery, while getTarget() later shows the
        // last one. With no observers the signal is marked arrived.
        if (!uiSignal.isArrived()) {
            if (observers != null && observers.size()> 0) {
                for (WeakReference<Object> observerRef : observers) {
                    if (observerRef.get() != null) {
                        uiSignal.forward(observerRef.get());
                    }
                }
            }
            else {
                uiSignal.setArrived();
            }
        }
    }

    public Object signalTarget() {
        return this;
    }

    public void sendUISignal(String signalName) {
        sendUISignal(signalName, null, this);
    }

    public void sendUISignal(String signalName, Object object) {
        sendUISignal(signalName, object, this);
    }

    public void sendUISignal(String signalName, Object object, Object source) {
        UISignal uiSignal = new UISignal();
        uiSignal.setSource(source == null ? this : source);
        uiSignal.setTarget(this);
        uiSignal.setName(signalName);
        uiSignal.setObject(object);
        uiSignal.send();
    }

    /**
     * The source is always this model; a null target falls back to this model.
     */
    public void sendUISignalTo(String signalName, Object object, Object target) {
        UISignal uiSignal = new UISignal();
        uiSignal.setSource(this);
        uiSignal.setTarget(target == null ? this : target);
        uiSignal.setName(signalName);
        uiSignal.setObject(object);
        uiSignal.send();
    }
}
