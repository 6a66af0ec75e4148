package com.velvatro.logger;

/**
 * Called on the worker thread after the email activity is started; never called when canSend
 * fails.
 */
public interface LoggerSender$OnSendFinishedListener {
    void onSendFinished();
}
