/*
 * Retry hook consulted by Message.changeState. The listener asks for a retry by setting retry to
 * true in the arguments it receives, and may set a delay.
 */
package com.norrovan.core;

public interface MessageRetryListener {
    void process(Message msg,RetryArgs args);

    /**
     * Keep retry non-null, because Message tests it as a boolean. delayTimes is in milliseconds;
     * zero schedules no resend.
     */
    public class RetryArgs {
        private Boolean retry;
        private long delayTimes;

        public RetryArgs(Boolean retry,int delay)
        {
            this.retry = retry;
            this.delayTimes = delay;
        }

        public Boolean getRetry() {
            return retry;
        }

        public void setRetry(Boolean retry) {
            this.retry = retry;
        }

        public long getDelayTimes() {
            return delayTimes;
        }

        public void setDelayTimes(long delayTimes) {
            this.delayTimes = delayTimes;
        }
    }
}
