/*
 * Carries the outcome of a check for whether a cloud file exists: an integer result code and the
 * existence flag, both readable and replaceable after construction.
 */
package com.miladex.storage.event;

public class CloudCheckFileExistEvent {
    int result;
    boolean exist;

    public CloudCheckFileExistEvent(int result, boolean exist) {
        this.result = result;
        this.exist = exist;
    }

    public int getResult() {
        return result;
    }

    public boolean isExist() {
        return exist;
    }

    public void setExist(boolean exist) {
        this.exist = exist;
    }

    public void setResult(int result) {
        this.result = result;
    }
}
