package events;

/** The user asked to delete every stored alert (Messages tab menu); MessageFragment confirms. */
public class ClearMessagesEvent {
}
