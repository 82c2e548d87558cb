/*
 * Marker event with no fields; subscribers react only to its type.
 */
package events;

public class FinishEvent {
}
