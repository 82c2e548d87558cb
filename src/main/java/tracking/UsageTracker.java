package tracking;

/**
 * Created with a screen (SubscriptionActivity builds one and keeps no reference); it tracks
 * nothing of its own: screen usage goes through analytics.Analytics.
 */
public class UsageTracker {
    public UsageTracker() {
    }
}
