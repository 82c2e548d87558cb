package events;

/** The stored alerts changed (one arrived); the Messages tab reloads. */
public class MessagesChangedEvent {
}
