/*
 * Whether the app's notifications are switched on.
 */
package unnamed;

import android.app.NotificationManager;

public final class NotificationSupport {
  private NotificationSupport() { }

  public static boolean areEnabled(NotificationManager notificationManager) {
    return notificationManager.areNotificationsEnabled();
  }
}
