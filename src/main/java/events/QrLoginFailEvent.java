package events;

/** QR login failed (on the QR device: the code was refused; on the phone: no or negative answer). */
public class QrLoginFailEvent {
}
