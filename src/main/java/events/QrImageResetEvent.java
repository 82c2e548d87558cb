package events;

/** Asks the login screen to draw a fresh QR code. */
public class QrImageResetEvent {
}
