/*
 * Defines two integer result codes, one for success and one for failure.
 */
package com.miladex.storage.event;

public class CloudBaseEvent {
    public static final int RESULT_SUCCEED = 1;
    public static final int RESULT_FAILED = 2;
}
