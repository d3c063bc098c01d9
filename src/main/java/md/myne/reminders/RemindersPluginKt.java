/*
 * Holds the notification permission alias shared by the plugin annotation and its permission
 * lookups.
 */
package md.myne.reminders;

public final class RemindersPluginKt {
    public static final String POST_ALIAS = "postNotifications";
}
