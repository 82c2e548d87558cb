package app.navigation;

import android.app.Application;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Records caught exceptions: the stack trace goes to the app log (and so into the support mail's
 * recent log). log, logError, logException and report are the names the callers use for this.
 */
public final class ErrorLogger {
    private static Application app;

    private ErrorLogger() {
    }

    public static void init(Application application) {
        app = application;
    }

    public static void log(Throwable t) {
        record(t);
    }

    public static void logError(Throwable t) {
        record(t);
    }

    public static void logException(Throwable t) {
        record(t);
    }

    public static void report(Throwable t) {
        record(t);
    }

    private static void record(Throwable t) {
        if (t == null)
            return;
        StringWriter sw = new StringWriter();
        t.printStackTrace(new PrintWriter(sw));
        Logger.error("Exception: %s", sw.toString());
    }
}
