package com.miladex.storage.event;

/**
 * A device's recording folder of the given list type (0 video, 1 location) is gone.
 */
public class DeviceRemoved {
    int type;
    String device;

    public DeviceRemoved(int type, String device) {
        this.type = type;
        this.device = device;
    }

    public int getType() {
        return type;
    }

    public String getDevice() {
        return device;
    }
}
