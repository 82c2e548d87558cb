package events;

/** A fresh network state is known. */
public class NetworkStateEvent {
}
