package events;

import com.miladex.login.qrMsg.ConnectionMsg;

/** The socket leg of a QR login failed: the scanning phone goes on with this fallback (may be null). */
public class QrConnectionEvent {
    public final ConnectionMsg connectionMsg;

    public QrConnectionEvent(ConnectionMsg connectionMsg) {
        this.connectionMsg = connectionMsg;
    }
}
