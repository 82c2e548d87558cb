package events;

/** The result of a sign-in: status "LOGIN_SUCCESSFUL", "WRONG_PASSWORD" or "NETWORK_ERROR". */
public class LoginEvent {
    public final String status;

    public LoginEvent(String status) {
        this.status = status;
    }
}
