package events;

/**
 * The folders of the store with the given storage type changed.
 */
public class StorageFolderEvent {
    int storageType;

    public StorageFolderEvent(int storageType) {
        this.storageType = storageType;
    }

    public int getStorageType() {
        return storageType;
    }
}
