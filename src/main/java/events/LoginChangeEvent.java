package events;

/** The session signed in or out. */
public class LoginChangeEvent {
    public final boolean loggedIn;

    public LoginChangeEvent(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }
}
