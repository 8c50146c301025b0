/*
 * Message is one unit of asynchronous work, driven by a state machine that MessageQueue's
 * background thread advances. Setters such as setSending only record nextState, and runloop
 * applies it through changeState. changeState lets a self-executing message route itself, consults
 * the retry listeners, forces Failed on a nonzero error code, notifies listeners and the
 * responder, and arms or stops the timeout timer. It also starts this message's HTTP requests on
 * entering Sending and removes the message from the queue once it finishes. The requests report
 * back through handleRequest, which maps each request state onto a message state.
 */
package com.norrovan.core;

import android.os.Handler;
import android.os.Looper;

import com.norrovan.core.utils.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public class Message implements HTTPRequestHandler {
    /**
     * Mutable and read only when a Message is constructed, so changing it affects only messages
     * created afterwards.
     */
    public static int DEFAULT_TIMEOUT_SECONDS = 30;
    /**
     * Per-message retry listener, consulted in changeState only when the queue-wide one exists and
     * has not already asked for a retry.
     */
    private MessageRetryListener beforeUpdate;
    
    public MessageRetryListener getBeforeUpdate() {
        return beforeUpdate;
    }
    public void setBeforeUpdate(MessageRetryListener beforeUpdate) {
        this.beforeUpdate = beforeUpdate;
    }
    /**
     * Counts retries granted by changeState and is not reset by reset(); once it reaches
     * maxRetryCount, further retry requests are ignored.
     */
    private int retryCount;
    private int maxRetryCount = 5;
    public Message(){
        // Subclass constructor bodies, such as Routine's, run after this call, so the creation
        // listener sees their settings not yet applied.
        if(MessageQueue.sharedInstance().getWhenCreate()!=null)MessageQueue.sharedInstance().getWhenCreate().process(this);
    }
    public int getMaxRetryCount() {
        return maxRetryCount;
    }
    public void setMaxRetryCount(int maxRetryCount) {
        this.maxRetryCount = maxRetryCount;
    }
    private String message;
    public String getMessage() {
        return message;
    }
    public void setMessage(String message) {
        this.message = message;
    }
    /**
     * When true, transitions still happen but the whenUpdate listener and the responder are not
     * called.
     */
    private boolean disabled;
    public boolean isDisabled() {
        return disabled;
    }
    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }
    /**
     * On Sending, a one-way message is reported as succeeded and leaves the queue, yet its state
     * stays Sending, so its requests are still started.
     */
    private boolean oneDirection;
    public boolean isOneDirection() {
        return oneDirection;
    }
    public void setOneDirection(boolean oneDirection) {
        this.oneDirection = oneDirection;
    }
    private boolean selfExecuting;
    public boolean isSelfExecuting() {
        return selfExecuting;
    }
    public void setSelfExecuting(boolean selfExecuting) {
        this.selfExecuting = selfExecuting;
    }
    /**
     * Held weakly, so a queued message does not keep its handler alive; reset() sets the field to
     * null, which getResponder and callResponder both allow.
     */
    private WeakReference<MessageHandler> responder = new WeakReference<MessageHandler>(null);
    public void setResponder(MessageHandler handler) {
        responder = new WeakReference<MessageHandler>(handler);
    }
    public Object getResponder() {
        return responder == null ? null : responder.get();
    }
    private MessageRouter executer;
    public MessageRouter getExecuter() {
        return executer;
    }
    public void setExecuter(MessageRouter executer) {
        this.executer = executer;
    }
    @Override
    public String toString() {
        String str = String.format("msg '%s', state %s",
                this.message, this.state.toString());
        return str;
    }
    private MessageListener whenUpdate;
    public MessageListener getWhenUpdate() {
        return whenUpdate;
    }
    public void setWhenUpdate(MessageListener whenUpdate) {
        this.whenUpdate = whenUpdate;
    }
    /**
     * Atomic because the queue thread reads it while other threads set it; a paused message is
     * skipped by the queue and changeState reverts its transitions.
     */
    private AtomicBoolean pause = new AtomicBoolean(false);
    public boolean isPause() {
        return this.pause.get();
    }
    public void setPause(boolean value) {
        this.pause.set(value);
    }
    private boolean arrived;
    /**
     * Timeout in seconds; zero or less means internalStartTimer arms no timer. It is also pushed
     * onto this message's HTTP requests.
     */
    private int seconds = DEFAULT_TIMEOUT_SECONDS;
    /**
     * True between internalStartTimer and internalStopTimer; send() refuses and cancel() acts only
     * according to it.
     */
    private boolean emitted;
    private Timer timer;
    /**
     * Set by didMessageTimeout so that handleRequest reports a failed request as Timeout instead
     * of the HTTP response code.
     */
    private boolean timeout;
    /**
     * Milliseconds since the epoch; the send and receive stamps equal this until a notification
     * overwrites them.
     */
    private long initTimeStamp = (new Date()).getTime();
    private long sendTimeStamp = initTimeStamp;
    private long recvTimeStamp = initTimeStamp;
    public enum State{
        Created,
        Sending,
        Succeed,
        Failed,
        Cancelled,
        Waiting
    }
    public int getTimeout() {
        return seconds;
    }
    public void setTimeout(int seconds) {
        this.seconds = seconds;
    }
    /**
     * state is the applied state and nextState the requested one. A change made through a setter
     * takes effect on the queue thread at its next pass, which comes about every 50 ms.
     */
    private State state = State.Created;
    private State nextState = State.Created;
    private int errorCode = 0;
    private String errorDesc;
    /**
     * Any errorCode other than OK makes changeState turn the transition into Failed; handleRequest
     * may also store an HTTP response code here.
     */
    public interface ErrorCode{
        public final int OK = 0;
        public final int Unknown = 1;
        public final int Timeout = 2;
        public final int Params = 3;
        public final int Routes = 4;
    }
    public int getErrorCode() {
        return errorCode;
    }
    public String getErrorDesc() {
        return errorDesc;
    }
    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
    public void setErrorDesc(String errorDesc) {
        this.errorDesc = errorDesc;
    }

    protected void setLastError(int errorCode, String desc) {
        this.errorCode = errorCode;
        // A null description is stored as an empty string.
        this.errorDesc = desc == null ? "" : desc;
    }

    public boolean isCreated() {
        return state == State.Created;
    }
    public void setCreated(boolean value) {
        // Passing false does nothing; only true requests the state.
        if (value) {
            nextState =  State.Created ;
        };
    }
    public boolean isSending() {
        return state == State.Sending;
    }
    public void setSending(boolean value) {
        if (value) {
            nextState = State.Sending ;
        }
    }
    public boolean isWaiting() {
        return state == State.Waiting;
    }
    public void setWaiting(boolean value) {
        if (value) {
            nextState = State.Waiting ;
        }
    }
    public boolean isSucceed() {
        return state == State.Succeed;
    }
    public void setSucceed(boolean value) {
        if (value) {
            nextState = State.Succeed ;
        }
    }
    public boolean isFailed() {
        return state == State.Failed;
    }
    public void setFailed(boolean value) {
        if (value) {
            nextState = State.Failed ;
        }
    }
    public boolean isCancelled() {
        return state == State.Cancelled;
    }
    public void setCancelled(boolean value) {
        if (value) {
            nextState = State.Cancelled ;
        }
    }
    public boolean isFinished() {
        return state == State.Succeed || state == State.Failed
                || state == State.Cancelled;
    }
    public String getResponseString(){
        return getHTTPResponseString();
    }
    /**
     * Returns the first of this message's requests that is Created or Sending, or null when there
     * is none.
     */
    public HTTPRequest getRequest() {
    	List<HTTPRequest> requests = this.getRequests();
        for (HTTPRequest r : requests) {
            if (r.isCreated() || r.isSending())
                return r;
        }
        return null;
    }
    public ArrayList<HTTPRequest> getRequests() {
        // Asks the shared request queue for the requests that list this message as a responder.
        return HTTPRequestQueue.sharedInstance().getRequests(null, this);
    }
    private String getHTTPResponseString() {
        // Returns the response of the first request that has finished, whether it succeeded or
        // failed, or null if none has finished.
        List<HTTPRequest> requests = this.getRequests();
        for (HTTPRequest r : requests) {
            if (r.isSucceed() || r.isFailed())
                return r.getResponseString();
        }
        return null;
    }

    public void runloop() {
        // Called by the queue thread on each pass; nothing happens until a setter has made
        // nextState differ from state.
        if (nextState != state)
            changeState(nextState);
    }
    public void send() {
        // While the timer runs nothing is sent; sendMessage also rejects a message that is already
        // queued.
        if(!this.emitted) MessageQueue.sharedInstance().sendMessage(this);
    }
    public void cancel() {
        // Unlike the setters, this applies Cancelled at once on the caller's thread.
        if(this.emitted) changeState(State.Cancelled);
    }
    /**
     * Clears callbacks, requests, the timer and the timestamps, but leaves state, nextState,
     * errorCode and retryCount unchanged.
     */
    public void reset() {
        cancelRequests();
        internalStopTimer();
        responder = null;
        this.whenUpdate = null;
        initTimeStamp = (new Date()).getTime();
        sendTimeStamp = initTimeStamp;
        recvTimeStamp = sendTimeStamp;
    }

    public boolean isTwinWith(Message msg) {
        return this == msg
                || (msg.message.equals(this.message) && msg.responder == this.responder);
    }

    public void resetInitializeState() {
        state = State.Created;
        // With nextState set to Sending, the queue's next pass re-enters Sending, which re-arms
        // the timer and starts the requests again.
        nextState = State.Sending;
    }

    public void changeState(State nextState) {
        if (state != nextState) {
            State originState = state;
            // Both fields are set so that runloop does not apply the same state a second time.
            state = this.nextState = nextState;
            boolean removeFromQueue = false;

            if (this.state != State.Created && !this.arrived) {
                this.arrived = true;
            }

            // Runs before the pause check. For a Routine, this is how routine() builds its request
            // on Sending, before the requests are started further down.
            if (this.selfExecuting && this.executer != null)
                this.executer.route(this);

            // Only state is reverted; nextState keeps the request, so runloop retries the
            // transition once the message is unpaused.
            if(pause.get()){
                state = originState;
                return;
            }

            // The queue-wide listener decides first; only if it declines does the per-message
            // listener get fresh arguments. The saved code undoes any error-code change made by
            // listeners that did not retry.
            MessageRetryListener before = MessageQueue.sharedInstance().getBeforeUpdate();
            if (before != null) {
                int lastErrorCode = this.getErrorCode();
                MessageRetryListener.RetryArgs args = new MessageRetryListener.RetryArgs(false, 0);
                before.process(this, args);
                if (!args.getRetry())
                    if(this.getBeforeUpdate() != null)
                    {
                        args = new MessageRetryListener.RetryArgs(false, 0);
                        this.getBeforeUpdate().process(this,args);
                    }
                // With maxRetryCount 5, retries 1 through 5 are granted and a sixth request falls
                // through to the normal handling.
                if (args.getRetry() && this.retryCount < this.maxRetryCount) {
                    internalStopTimer();
                    this.setErrorCode(0);
                    this.retryCount++;
                    // The delay is in milliseconds; afterwards, on the main thread, the message is
                    // put back to Created with Sending requested, so runloop sends it again. With
                    // no positive delay, no such reset is scheduled here.
                    if(args.getDelayTimes() > 0){
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                state = State.Created;
                                Message.this.nextState = State.Sending;
                            }
                        }, args.getDelayTimes());
                    }
                    return;
                }
                this.setErrorCode(lastErrorCode);
            }
            // Checked again because the retry listeners may have paused the message.
            if(pause.get()){
                state = originState;
                return;
            }

            // For example, a Succeed transition made while errorCode is Params (3) reaches every
            // listener as Failed.
            if (errorCode != ErrorCode.OK) {
                this.nextState = State.Failed;
                state = State.Failed;
            }

            MessageListener after = MessageQueue.sharedInstance().getAfterUpdate();
            if(after != null) after.process(this);

            switch (state) {
                case Sending:
                    if (oneDirection) {
                        internalStopTimer();
                        internalNotifySucceed();
                        removeFromQueue = true;
                    } else {
                        internalStartTimer();
                        internalNotifySending();
                    }
                    break;
                case Succeed: {
                    // Skipped if a listener or router has already requested another state. The
                    // inner check keeps the requests and the queue entry if the notification
                    // itself requested a new state.
                    if (this.nextState == state) {
                        internalStopTimer();
                        internalNotifySucceed();
                        if (this.nextState == state) {
                            cancelRequests();
                            removeFromQueue = true;
                        }
                    }
                    break;
                }
                case Failed: {
                    if (this.nextState == state) {
                        internalStopTimer();
                        internalNotifyFailed();
                        if (this.nextState == state) {
                            cancelRequests();
                            removeFromQueue = true;
                        }
                    }
                    break;
                }
                case Cancelled: {
                    if (this.nextState == state) {
                        internalStopTimer();
                        internalNotifyCancelled();
                        if (this.nextState == state) {
                            cancelRequests();
                            removeFromQueue = true;
                        }
                    }
                    break;
                }
                default:
                    break;
            }
            if (MessageQueue.sharedInstance().getWhenUpdate() != null)
                MessageQueue.sharedInstance().getWhenUpdate().process(this);

            // This includes any requests that the router created earlier in this same transition.
            if (this.state == State.Sending) {
                List<HTTPRequest> reqs =  getRequests();
                for(HTTPRequest r : reqs) r.startAsynchronous();
            }
            // Done last, so that every listener has seen the message while it was still queued.
            if (removeFromQueue) {
                MessageQueue.sharedInstance().removeMessage(this);
            }

        }
    }

    public void cancelRequests() {
        HTTPRequestQueue.sharedInstance().cancelRequestByResponder(this);
    }

    /**
     * Accepts every request update, so handleRequest is always reached.
     */
    public boolean prehandleRequest(HTTPRequest request) {
        return true;
    }

    /**
     * Runs on the request's callback thread and calls changeState directly, bypassing runloop. A
     * Sending request only receives this message's timeout.
     */
    public void handleRequest(HTTPRequest request) {
        if (request.isSending()) {
            request.setTimeOutSeconds(this.seconds);
        } else if (request.isSucceed()) {
            this.changeState(State.Succeed);
        } else if (request.isFailed()) {
            // After a timeout, the HTTP code and status of the failed request are ignored.
            if (timeout) {
                this.errorCode = ErrorCode.Timeout;
                this.errorDesc = "timeout";
            } else {
                this.errorCode = request.getResponseCode();
                this.errorDesc = request.getResponseStatusMessage();
            }
            this.changeState(State.Failed);
        } else if (request.isCancelled()) {
            this.changeState(State.Cancelled);
        }
    }

    public void posthandleRequest(HTTPRequest request) {
    }

    public HTTPRequest getHttpRequest(String url, int requestMethod) {
        return getHttpRequest(url, requestMethod, true);
    }

    /**
     * A null URL is only logged and is still passed on. The request gets this message's timeout
     * and this message as a responder, so its updates come back through handleRequest.
     */
    public HTTPRequest getHttpRequest(String url, int requestMethod,
                                      boolean masterRequest) {
        if (url == null) {
            Log.i(getClass().getName(), "HttpRequest URL is null.");
        }

        HTTPRequest httpRequest = HTTPRequestQueue.sharedInstance()
                .getHttpRequest(url, requestMethod, masterRequest);

        httpRequest.setTimeOutSeconds(seconds);
        httpRequest.addResponder(this);

        return httpRequest;
    }

    /**
     * Runs on the Timer thread. Clearing emitted lets the timer be armed again, and the Failed
     * transition is posted to the main looper.
     */
    private void didMessageTimeout() {
        timer = null;
        timeout = true;
        emitted = false;

        errorCode = ErrorCode.Timeout;
        Log.i(getClass().getName(), "Message timeout!");

        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                changeState(State.Failed);
            }
        });
    }

    /**
     * Does nothing while a timer is already running. For example, seconds 30 schedules the timeout
     * after 30000 ms. With seconds zero or less, emitted still becomes true but no timer exists.
     */
    protected void internalStartTimer() {
        if (!emitted) {
            if(timer != null)
            {
                timer.cancel();
                this.timer = null;
            }
            if (this.seconds > 0) {
                this.timer = new Timer();
                this.timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        didMessageTimeout();
                    }
                }, this.seconds * 1000);
            }
            this.timeout = false;
            this.emitted = true;
        }
    }

    protected void internalStopTimer() {
        if (this.emitted) {
            if(this.timer != null) {
                this.timer.cancel();
                this.timer = null;
            }
            this.emitted = false;
        }
    }

    protected void internalNotifySending() {
        // Only the Sending notification stamps the send time; the other notifications stamp only
        // the receive time, so their difference is the elapsed time.
        sendTimeStamp = recvTimeStamp = (new Date()).getTime();

        if (!this.disabled) {
            if (this.whenUpdate != null)
                this.whenUpdate.process(this);
            callResponder();
        }
    }

    protected void internalNotifySucceed() {
        recvTimeStamp = (new Date()).getTime();

        if (!this.disabled) {
            if (this.whenUpdate != null)
                this.whenUpdate.process(this);
            callResponder();
        }
    }

    protected void internalNotifyFailed() {
        recvTimeStamp = (new Date()).getTime();

        if (!this.disabled) {
            if (this.whenUpdate != null)
                this.whenUpdate.process(this);
            callResponder();
        }
    }

    protected void internalNotifyCancelled() {
        recvTimeStamp = (new Date()).getTime();

        if (!this.disabled) {
            if (this.whenUpdate != null)
                this.whenUpdate.process(this);
            callResponder();
        }
    }

    /**
     * Passes on the handler if it is still reachable, or null if reset() cleared the reference or
     * the handler was collected.
     */
    protected void callResponder() {
        // responder is cleared by reset()
        forwardResponder(responder == null ? null : responder.get());
    }

    private void forwardResponder(MessageHandler handler) {
        // If prehandleMessage returns false, both handleMessage and posthandleMessage are skipped.
        if (handler != null && handler.prehandleMessage(this) ) {
            handler.handleMessage(this);
            handler.posthandleMessage(this);
        }
    }
}
