package events;

import com.miladex.main.devices.Device;

/** The callee of a call that was waiting for it is (again) online, as device; reason says why it waited. */
public class CallWaitEvent {
    public final Device device;
    public final String reason;

    public CallWaitEvent(Device device, String reason) {
        this.device = device;
        this.reason = reason;
    }
}
