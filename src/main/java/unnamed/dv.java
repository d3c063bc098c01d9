/*
 * Notification.Builder's remote input history setter.
 */
package unnamed;

import android.app.Notification;

public final class dv {
  private dv() { }

  public static void e(Notification.Builder builder, CharSequence[] history) {
    builder.setRemoteInputHistory(history);
  }
}
