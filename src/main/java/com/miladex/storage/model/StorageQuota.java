package com.miladex.storage.model;

public class StorageQuota {
    // the usage limit
    public long limit;
    // the total usage
    public long usage;
    // the usage by files in Drive
    public long usageInDrive;
    // the usage by trashed files in Drive
    public long usageInDriveTrash;

    /**
     * Arguments are taken in field order: limit, usage, usageInDrive, usageInDriveTrash.
     */
    public StorageQuota(long limit, long usage, long usageInDrive, long usageInDriveTrash) {
        this.limit = limit;
        this.usage = usage;
        this.usageInDrive = usageInDrive;
        this.usageInDriveTrash = usageInDriveTrash;
    }

    public long getRemaining() {
        // usage already holds the Drive and trash figures.
        return limit - usage;
    }
}
