package app.analytics;

import android.os.Bundle;

import java.util.Locale;

import app.connector.AnalyticsConnector;

import app.crashlog.CrashLogger;

import app.eventlog.EventReceiver;

/**
 * 这是 {@link AnalyticsConnector.MessageListener} 接口的实现，
 * 用于接收来自 Analytics 的事件更新。它将接收到的消息
 * 路由到适当的接收者。
 */
class AnalyticsMessageListener implements AnalyticsConnector.MessageListener {

  /**
   * 用于调度非 "clx" 来源的分析事件的默认接收者。
   */
  private EventReceiver defaultListener;

  /**
   * 用于调度 "clx" 来源的分析事件的接收者。
   */
  private EventReceiver crashlyticsListener;

  /**
   * 构造新的 {@link AnalyticsMessageListener} 实例。
   */
  AnalyticsMessageListener() {
  }

  /**
   * 当从 Analytics 接收到消息时调用。
   *
   * @param id           消息 ID。
   * @param bundle      包含事件数据的 Bundle。
   */
  @Override
  public void onMessage(int id, Bundle bundle) {
    CrashLogger
        .getInstance()
        .verbose(String.format(Locale.US, "Analytics listener received message. ID: %d, Extras: %s", id,
            bundle));

    // Messages without a name are dropped.
    if (bundle == null || bundle.getString("name") == null) {
      return;
    }

    String name = bundle.getString("name");
    Bundle params = bundle.getBundle("params");

    // A missing params bundle becomes an empty one, so routing can read "_o" without a null check.
    if (params == null) {
      params = new Bundle();
    }

    routeEvent(name, params);
  }

  private void routeEvent(String name, Bundle params) {
    // The "_o" param picks the receiver. "clx" goes to the crashlytics receiver; any other value,
    // or none, goes to the default.
    EventReceiver listener =
        "clx".equals(params.getString("_o"))
            ? crashlyticsListener
            : defaultListener;

    dispatchEvent(listener, name, params);
  }

  private static void dispatchEvent(EventReceiver listener, String name,
      Bundle arguments) {
    // Receivers stay null until the registrar sets them. Events that arrive before then are
    // dropped.
    if (listener == null) {
      return;
    }

    listener.onEvent(name, arguments);
  }

  /**
   * 设置默认的 {@link EventReceiver}。
   *
   * @param listener 用于接收通知的默认 {@link EventReceiver} 实例。
   */
  public void setDefaultListener(EventReceiver listener) {
    this.defaultListener = listener;
  }

  /**
   * 设置 "clx" 来源事件的 {@link EventReceiver}。
   *
   * @param listener 用于接收 "clx" 来源通知的 {@link EventReceiver} 实例。
   */
  public void setCrashlyticsListener(EventReceiver listener) {
    this.crashlyticsListener = listener;
  }
}
