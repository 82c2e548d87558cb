/*
 * Delivers posted objects to registered subscribers by matching each public one-argument
 * onEventMainThread method against the event's runtime type. The subscriber list and the per-class
 * method cache are static and shared by every caller. post chooses the thread, deliver walks the
 * subscribers and their methods, and handlersOf finds and caches the methods for each subscriber
 * class.
 */
package events;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's one event bus. A subscriber is an {@link EventSubscriber} whose public
 * {@code onEventMainThread(T)} methods receive every posted event of type T (or a subtype).
 * Delivery is on the main looper: at once when posted there, else through a main-thread handler.
 */
public final class EventBus {

    /** Base of every listener; its public onEventMainThread(T) methods are found by reflection. */
    public static abstract class EventSubscriber {
    }

    /**
     * Copy-on-write, so a handler may register or unregister during delivery while the running
     * loop keeps its snapshot.
     */
    private static final List<EventSubscriber> subscribers = new CopyOnWriteArrayList<>();
    /**
     * Handler methods per subscriber class, found on the first delivery to that class and reused
     * after that.
     */
    private static final Map<Class<?>, List<Method>> handlers = new ConcurrentHashMap<>();
    private static Handler mainHandler;

    private EventBus() {
    }

    public static void register(EventSubscriber subscriber) {
        // A null subscriber and a second registration of the same subscriber are ignored.
        if (subscriber != null && !subscribers.contains(subscriber))
            subscribers.add(subscriber);
    }

    public static void unregister(EventSubscriber subscriber) {
        subscribers.remove(subscriber);
    }

    public static void post(final Object event) {
        if (event == null)
            return;
        // On the main thread, delivery is synchronous: every handler has run by the time post
        // returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(event);
            return;
        }
        synchronized (EventBus.class) {
            if (mainHandler == null)
                mainHandler = new Handler(Looper.getMainLooper());
        }
        // From any other thread, the event is queued to the main looper and post returns at once.
        mainHandler.post(() -> deliver(event));
    }

    private static void deliver(Object event) {
        for (EventSubscriber subscriber : subscribers) {
            for (Method method : handlersOf(subscriber.getClass())) {
                // isInstance lets a handler declared for a supertype receive subtypes too, so one
                // event may reach several methods of one subscriber.
                if (!method.getParameterTypes()[0].isInstance(event))
                    continue;
                try {
                    method.invoke(subscriber, event);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                } catch (InvocationTargetException e) {
                    // Unchecked exceptions from a handler are rethrown as themselves, and this
                    // ends delivery of this event to the remaining handlers.
                    Throwable cause = e.getCause();
                    if (cause instanceof RuntimeException)
                        throw (RuntimeException) cause;
                    if (cause instanceof Error)
                        throw (Error) cause;
                    throw new IllegalStateException(cause);
                }
            }
        }
    }

    private static List<Method> handlersOf(Class<?> type) {
        List<Method> list = handlers.get(type);
        if (list != null)
            return list;
        list = new ArrayList<>();
        for (Class<?> c = type; c != null && c != EventSubscriber.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.getName().equals("onEventMainThread") && method.getParameterTypes().length == 1
                        && Modifier.isPublic(method.getModifiers())) {
                    // Needed to invoke public methods declared in classes that are not public
                    // themselves, such as private nested subscribers.
                    method.setAccessible(true);
                    list.add(method);
                }
            }
        }
        handlers.put(type, list);
        return list;
    }
}
