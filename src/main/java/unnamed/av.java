/*
 * Notification.Builder setters for grouping and sorting.
 */
package unnamed;

import android.app.Notification;

public final class av {
  private av() { }

  public static void g(Notification.Builder builder, String group) {
    builder.setGroup(group);
  }

  public static void h(Notification.Builder builder, boolean summary) {
    builder.setGroupSummary(summary);
  }

  public static void i(Notification.Builder builder, boolean localOnly) {
    builder.setLocalOnly(localOnly);
  }

  public static void j(Notification.Builder builder, String sortKey) {
    builder.setSortKey(sortKey);
  }
}
