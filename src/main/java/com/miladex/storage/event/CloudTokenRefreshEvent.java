package com.miladex.storage.event;

/**
 * Posted by CloudSync when the cloud token was checked again. The result is
 * CloudBaseEvent.RESULT_SUCCEED (1) or RESULT_FAILED (2).
 */
public class CloudTokenRefreshEvent {
    int result;

    public CloudTokenRefreshEvent(int result) {
        this.result = result;
    }

    public int getResult() {
        return result;
    }
}
