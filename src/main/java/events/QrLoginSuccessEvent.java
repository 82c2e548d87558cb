package events;

/** QR login succeeded (on the QR device: it logged in with the code; on the phone: confirmed). */
public class QrLoginSuccessEvent {
}
