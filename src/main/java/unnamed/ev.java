/*
 * Notification.Builder on a channel, and its setters from Android 8.
 */
package unnamed;

import android.app.Notification;
import android.content.Context;

public final class ev {
  private ev() { }

  public static Notification.Builder a(Context context, String channelId) {
    return new Notification.Builder(context, channelId);
  }

  public static void b(Notification.Builder builder, int badgeIconType) {
    builder.setBadgeIconType(badgeIconType);
  }

  public static void d(Notification.Builder builder, int groupAlertBehavior) {
    builder.setGroupAlertBehavior(groupAlertBehavior);
  }

  public static void e(Notification.Builder builder, CharSequence settingsText) {
    builder.setSettingsText(settingsText);
  }

  public static void f(Notification.Builder builder, String shortcutId) {
    builder.setShortcutId(shortcutId);
  }

  public static void g(Notification.Builder builder, long timeoutMs) {
    builder.setTimeoutAfter(timeoutMs);
  }
}
