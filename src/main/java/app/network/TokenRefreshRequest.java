package app.network;

/**
 * Queued in TokenRefresher to log in again (with the refreshed token) once the refresh is done;
 * at most one waits at a time.
 */
public class TokenRefreshRequest {
}
