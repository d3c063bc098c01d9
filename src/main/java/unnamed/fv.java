/*
 * Notification.Builder setters from Android 10.
 */
package unnamed;

import android.app.Notification;

public final class fv {
  private fv() { }

  public static void a(Notification.Builder builder, boolean allowed) {
    builder.setAllowSystemGeneratedContextualActions(allowed);
  }

  public static void b(Notification.Builder builder, Notification.BubbleMetadata metadata) {
    builder.setBubbleMetadata(metadata);
  }
}
