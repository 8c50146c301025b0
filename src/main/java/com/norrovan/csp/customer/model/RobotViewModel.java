/*
 * Holds a robot request's body map or error message, set by RobotListener, and sends FINISHED or
 * FAILED signals that carry a fresh Message.
 */
package com.norrovan.csp.customer.model;

import com.norrovan.core.Message;
import com.norrovan.core.OnceViewModel;

import java.util.Map;

public class RobotViewModel extends OnceViewModel {
    String errorMessage;
    Map<String, Object> body;

    final void notifyFinished() {
        sendUISignal("signal.ViewModel.FINISHED", new Message());
    }
    final void notifyFailed() {
        sendUISignal("signal.ViewModel.FAILED", new Message());
    }
}
