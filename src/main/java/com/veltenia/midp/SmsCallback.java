package com.veltenia.midp;

/**
 * We just implement some methods that will be called in the case of successful
 * and unsuccessful SMS sending.
 */
public interface SmsCallback {
    
    /**
     * Called in the case of successful sending.
     */
    void onSmsSent();

    /**
     * Called in the case of sending failure.
     */
    void onSmsFailed();
}
