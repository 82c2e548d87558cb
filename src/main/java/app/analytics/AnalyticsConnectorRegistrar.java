package app.analytics;

import android.os.Bundle;

import app.connector.AnalyticsConnector;
import app.crashlog.CrashLogger;
import app.eventlog.ConnectorEventLogger;
import app.eventlog.DefaultEventLogger;
import app.eventlog.EventLogger;
import app.eventlog.ForwardingEventReceiver;
import app.eventlog.TimedEventLogger;
import app.eventsource.DefaultHandlerSource;
import app.eventsource.EventHandler;
import app.eventsource.HandlerSource;
import app.inject.Deferred;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 此类负责设置崩溃分析集成所需的 Analytics 组件。
 * 它在 Analytics 连接器可用时注册监听器，并将收到的事件转发给相应的接收者。
 */
public class AnalyticsConnectorRegistrar {

  /**
   * 用于异步获取 Analytics 连接器实例的 {@link Deferred}。
   */
  private final Deferred<AnalyticsConnector> deferredConnector;

  /**
   * 用于管理事件处理器的 {@link HandlerSource} 实例。
   */
  private volatile HandlerSource eventSink;

  /**
   * 用于处理分析事件的 {@link EventLogger}。
   */
  private volatile EventLogger eventLogger;

  /**
   * 在处理接收器准备好之前添加的等待监听器的 {@link List}。
   */
  private final List<EventHandler> pendingListeners;

  /**
   * 构造一个新的 {@link AnalyticsConnectorRegistrar} 实例。
   *
   * @param deferredConnector 一个用于异步获取 Analytics 连接器实例的 {@link Deferred}。
   */
  public AnalyticsConnectorRegistrar(Deferred<AnalyticsConnector> deferredConnector) {
    // These defaults serve until the connector arrives. The DefaultHandlerSource type also marks
    // that the proxy is not wired yet (see addPendingListener).
    this(deferredConnector, new DefaultHandlerSource(), new DefaultEventLogger());
  }

  /**
   * 构造一个新的 {@link AnalyticsConnectorRegistrar} 实例。
   *
   * @param deferredConnector 用于异步获取 Analytics 连接器实例的 {@link Deferred}。
   * @param eventSink          用于管理事件处理器的 {@link HandlerSource} 实例。
   * @param eventLogger        用于处理分析事件的 {@link EventLogger}。
   */
  public AnalyticsConnectorRegistrar(
    Deferred<AnalyticsConnector> deferredConnector,
    HandlerSource eventSink,
    EventLogger eventLogger) {
    this.deferredConnector = deferredConnector;
    this.eventSink = eventSink;
    this.pendingListeners = new ArrayList<>();
    this.eventLogger = eventLogger;
    // This is called last so that every field is already set if the callback runs straight away.
    listenForConnector();
  }

  /**
   * 等待连接器可用，然后使用 {@link AnalyticsMessageListener} 注册监听器。
   * 如果注册成功，将初始化相关组件以处理分析事件。
   */
  private void listenForConnector() {
    deferredConnector.whenAvailable(
      deferred -> {
        // 记录连接器已可用。
        CrashLogger.getInstance().debug("AnalyticsConnector now available.");
        AnalyticsConnector connector = (AnalyticsConnector) deferred.get();
        // 创建一个新的对象来处理事件。
        ConnectorEventLogger firebase = new ConnectorEventLogger(connector);
        // 初始化一个监听器来接收分析事件。
        AnalyticsMessageListener listener = new AnalyticsMessageListener();

        // A null handle means both origins were refused. The default sink and logger then stay in
        // place for the life of this object.
        if (registerCrashlyticsListener(connector, listener) != null) {
          // 记录注册成功。
          CrashLogger.getInstance().debug("Registered Firebase Analytics listener.");
          // 如果注册成功，初始化新的接收者和记录器。
          ForwardingEventReceiver proxy = new ForwardingEventReceiver();
          TimedEventLogger timedLogger =
            new TimedEventLogger(firebase, 500, TimeUnit.MILLISECONDS);
          // This locks the same monitor as addPendingListener. No handler can then be added
          // between copying the pending list and replacing eventSink, so none is lost.
          synchronized (AnalyticsConnectorRegistrar.this) {
            // 处理任何待处理的监听器。
            for (EventHandler subscriber : pendingListeners) {
              proxy.register(subscriber);
            }
            // 注册监听器。
            listener.setDefaultListener(proxy);
            listener.setCrashlyticsListener(timedLogger);
            // Both fields are volatile because logEvent reads eventLogger without the lock. It
            // must see the new logger once it is set.
            eventSink = proxy;
            eventLogger = timedLogger;
          }
        } else {
          // 如果注册失败，则记录一条警告。
          CrashLogger.getInstance()
              .warn("Could not register Firebase Analytics listener; a listener is already registered.");
        }
      });
  }

  /**
   * 使用 Analytics 连接器注册崩溃分析监听器。
   *
   * @param connector        用于访问 Analytics API 的 {@link AnalyticsConnector} 实例。
   * @param analyticsListener 分析事件监听器。
   * @return 一个 {@link AnalyticsConnector.ListenerHandle} 句柄，如果注册失败则为 {@code null}。
   */
  private static AnalyticsConnector.ListenerHandle registerCrashlyticsListener(
    AnalyticsConnector connector,
    AnalyticsMessageListener analyticsListener) {
    // 尝试使用 "clx" origin 注册监听器。
    AnalyticsConnector.ListenerHandle handle =
      connector.registerListener("clx", analyticsListener);
    // 如果注册失败，则尝试旧的 "crash" origin。
    if (handle == null) {
      // 记录将尝试备用注册。
      CrashLogger.getInstance().debug("Could not register AnalyticsConnectorListener with Crashlytics origin.");
      // This is only tried after the "clx" origin was refused. The same listener object is reused.
      handle =
        connector.registerListener("crash", analyticsListener);
      // 如果使用旧 origin 注册成功，则提示更新 SDK。
      if (handle != null) {
        CrashLogger.getInstance()
            .warn(
                "A new version of the Google Analytics for Firebase SDK is now available. For improved "
                    + "performance and compatibility with Crashlytics, please update to the latest version.");
      }
    }
    return handle;
  }

  /**
   * 返回用于记录分析事件的 {@link EventLogger}。
   */
  public EventLogger getEventLogger() {
    // This returns a wrapper, not the current logger. Callers that hold it keep working after
    // eventLogger is replaced.
    return this::logEvent;
  }

  /**
   * 获取用于注册事件处理器的 {@link HandlerSource} 实例。
   */
  public HandlerSource getEventListener() {
    // This returns a wrapper, so handlers added through it always reach whichever sink is current.
    return this::addPendingListener;
  }

  /**
   * 通过当前的记录器记录一个事件。
   */
  private void logEvent(String eventName, Bundle bundle) {
    eventLogger.logEvent(eventName, bundle);
  }

  /**
   * 注册一个事件处理器；在接收者准备好之前，它也会被保存为待处理。
   *
   * @param listener 要注册的 {@link EventHandler} 实例。
   */
  private void addPendingListener(EventHandler listener) {
    synchronized (this) {
      // While the sink is still the default, the handler is also kept so it can be registered on
      // the proxy later. After the swap it goes only to the proxy.
      if (eventSink instanceof DefaultHandlerSource) {
        pendingListeners.add(listener);
      }
      eventSink.register(listener);
    }
  }
}
