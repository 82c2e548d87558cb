package events;

import com.miladex.main.devices.Device;

/** The call should be started again with this device, for the given reason. */
public class ReconnectEvent {
    public final Device device;
    public final String reason;

    public ReconnectEvent(Device device, String reason) {
        this.device = device;
        this.reason = reason;
    }
}
