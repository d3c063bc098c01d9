/*
 * Notification.Builder's large icon setter.
 */
package unnamed;

import android.app.Notification;
import android.graphics.drawable.Icon;

public final class cv {
  private cv() { }

  public static void b(Notification.Builder builder, Icon icon) {
    builder.setLargeIcon(icon);
  }
}
