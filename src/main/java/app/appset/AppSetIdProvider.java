/*
 * Gets app set ID info by asking the GMS-backed provider first and letting its finished task
 * decide what the caller receives. A success or a cancellation passes through unchanged. An
 * ApiException with a status code from a fixed set sends the request to the fallback provider. Two
 * other codes become plain exceptions with readable messages, and any other failure returns the
 * original task. Both providers are built once in the constructor and reused on every call.
 */
package app.appset;

import android.content.Context;

import app.appsetid.AppSetIdClient;
import app.appsetid.AppSetIdInfo;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * 为 AppSet ID 提供一个统一的接口。
 * <p>
 * - 首先使用 {@link GmsAppSetIdProvider}。
 * - 遇到特定错误代码时，回退到使用 {@link FallbackAppSetIdProvider}。
 */
public final class AppSetIdProvider implements AppSetIdClient {

  /**
   * 首选的提供者。
   */
  private final AppSetIdClient gmsProvider;

  /**
   * 在特定错误代码时使用的备用提供者。
   */
  private final AppSetIdClient fallbackProvider;

  /**
   * Both providers need the Context; the fallback comes from a shared getInstance accessor, not a
   * new object.
   */
  public AppSetIdProvider(Context context) {
    this.gmsProvider = new GmsAppSetIdProvider(context, GoogleApiAvailability.getInstance());
    this.fallbackProvider = FallbackAppSetIdProvider.getInstance(context);
  }

  /**
   * 获取应用集合 ID。
   */
  @Override
  public final Task<AppSetIdInfo> getAppSetIdInfo() {
    // 首先尝试调用 GMS 提供者。
    return gmsProvider
      .getAppSetIdInfo()
      .continueWithTask(
        task -> {
          // 任务成功或已取消时，直接返回。
          if (task.isSuccessful() || task.isCanceled()) {
            return task;
          }

          // 获取导致 GMS 任务失败的原因。
          Exception e = task.getException();

          if (e instanceof ApiException) {
            // 如果失败原因是 ApiException，则检查更具体的错误代码。
            ApiException apiException = (ApiException) e;
            int errorCode = apiException.getStatusCode();

            // 对于这些错误代码，改用备用提供者。
            if (errorCode == 43001
              || errorCode == 43002
              || errorCode == 43003
              || errorCode == 17) {
              // The fallback's task becomes the result as it is, so a failure there reaches the
              // caller without further checks.
              return fallbackProvider.getAppSetIdInfo();
            }

            // 如果出现内部错误，则返回一条明确的错误消息。
            if (errorCode == 43000) {
              return Tasks.forException(
                new Exception(
                  "Failed to get app set ID due to an internal error. Please try again later."));
            }

            // 如果操作超时，则返回超时错误。
            if (errorCode == 15) {
              return Tasks.forException(
                new Exception("The operation to get app set ID timed out. Please try again later."));
            }
          }

          // 对于所有其他异常，返回 GMS 提供者的原始失败任务。
          return task;
        });
  }
}
