/*
 * Opens this app on one of its myne:// links, from a widget or the Quick Settings tile.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class DeepLinks {
  private DeepLinks() { }

  /*  a VIEW intent for the link, aimed at this app and startable from outside an activity.  */
  public static Intent intent(Context context, String link) {
    return new Intent(Intent.ACTION_VIEW, Uri.parse(link))
        .setPackage(context.getPackageName())
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
  }

  /*  an immutable activity PendingIntent of that intent; links differ in data, so each has its own.  */
  public static PendingIntent pendingIntent(Context context, String link) {
    return PendingIntent.getActivity(context, 0, intent(context, link),
        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
  }
}
