/*
 * Carries a sync notice: a flag for whether it covers everything, plus an integer type with no
 * values defined here.
 */
package com.miladex.storage.event;

public class CloudSynced {
    boolean isAll;
    int type;

    public CloudSynced(boolean isAll, int type) {
        this.isAll = isAll;
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public boolean isAll() {
        return isAll;
    }

    public void setAll(boolean isAll) {
        this.isAll = isAll;
    }

    public void setType(int type) {
        this.type = type;
    }
}
