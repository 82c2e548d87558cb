package events;

/** A scanning phone sent its login code to the device that shows the QR code. */
public class QrLoginCodeEvent {
    public final String code;

    public QrLoginCodeEvent(String code) {
        this.code = code;
    }
}
