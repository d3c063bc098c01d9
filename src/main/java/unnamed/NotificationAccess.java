/*
 * The notification manager of a context, through which reminders are posted and cancelled.
 */
package unnamed;

import android.app.NotificationManager;
import android.content.Context;

public final class NotificationAccess {
  public final NotificationManager notificationManager;

  public NotificationAccess(Context context) {
    notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
  }
}
