/*
 * Stands where ReminderReceiver would turn notification actions or persons into builder calls;
 * the receiver adds neither, so this is never reached.
 */
package unnamed;

public final class NotificationParts {
  private NotificationParts() { }

  public static void unsupported() {
  }
}
