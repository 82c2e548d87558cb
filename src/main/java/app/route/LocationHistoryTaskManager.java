package app.route;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * The timed jobs of location history (closing a file when its hour is up), run on the main
 * thread. Each job has a name; scheduling a name again replaces the earlier one. Logout cancels
 * them all.
 */
public class LocationHistoryTaskManager {
    private static LocationHistoryTaskManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Runnable> tasks = new HashMap<>();

    public static synchronized LocationHistoryTaskManager getInstance() {
        if (instance == null) {
            instance = new LocationHistoryTaskManager();
        }
        return instance;
    }

    public synchronized void schedule(final String name, final Runnable task, long delayMs) {
        cancel(name);
        Runnable wrapper = new Runnable() {
            @Override
            public void run() {
                synchronized (LocationHistoryTaskManager.this) {
                    if (tasks.get(name) != this) {
                        return;
                    }
                    tasks.remove(name);
                }
                task.run();
            }
        };
        tasks.put(name, wrapper);
        handler.postDelayed(wrapper, delayMs);
    }

    public synchronized boolean isScheduled(String name) {
        return tasks.containsKey(name);
    }

    public synchronized void cancel(String name) {
        Runnable r = tasks.remove(name);
        if (r != null) {
            handler.removeCallbacks(r);
        }
    }

    public synchronized void cancelAll() {
        for (Runnable r : tasks.values()) {
            handler.removeCallbacks(r);
        }
        tasks.clear();
    }
}
