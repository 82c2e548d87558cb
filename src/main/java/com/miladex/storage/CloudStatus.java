/*
 * Pairs a result code with an optional message, where SUCCESS is 0. Built with a resource id
 * instead of text, message stays null, so hasMessage is false and getMessage returns null for that
 * status.
 */
package com.miladex.storage;

import android.text.TextUtils;

public class CloudStatus {
    private int code;

    private String message;

    private int messageResId;

    public static final int SUCCESS = 0;

    public CloudStatus(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public CloudStatus(int code, int messageResId) {
        this.code = code;
        this.messageResId = messageResId;
    }

    public String getMessage() {
        return message;
    }

    public boolean hasMessage() {
        return !TextUtils.isEmpty(message);
    }

    public boolean isSuccess() {
        return code == SUCCESS;
    }
}
