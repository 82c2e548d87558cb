package com.miladex.storage.event;

/**
 * Posted by CloudSync when a cloud account setup ends. The result is
 * CloudBaseEvent.RESULT_SUCCEED (1) or RESULT_FAILED (2).
 */
public class CloudLoginEvent {
    int result;

    public CloudLoginEvent(int result) {
        this.result = result;
    }

    public int getResult() {
        return result;
    }
}
