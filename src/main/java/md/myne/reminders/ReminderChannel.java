/*
 * Registers the notification channel that ReminderReceiver posts on, with the same id and name it
 * uses. Creating a channel that already exists only updates its name, so ensure can run before
 * every notification.
 */
package md.myne.reminders;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/*  ReminderChannel — provisions the reminders notification channel.  */
public final class ReminderChannel {
  /*  process-wide singleton.  */
  public static final ReminderChannel INSTANCE = new ReminderChannel();

  private ReminderChannel() { }

  /*  creates the reminders channel; no-ops below Android 8.  */
  public void ensure(Context context) {
    // Notification channels exist only from API 26; older releases post without one.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
    NotificationManager notificationManager =
        context.getSystemService(NotificationManager.class);
    if (notificationManager == null) return;
    notificationManager.createNotificationChannel(new NotificationChannel(
        "md.myne.reminders", "Reminders", NotificationManager.IMPORTANCE_DEFAULT));
  }
}
