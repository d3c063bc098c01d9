/*
 * Handles the broadcast armed by ReminderAlarms. It reads the reminder id and label from the
 * extras, drops the stored record because the reminder has fired, ensures the channel exists, and
 * posts one auto-cancelling notification. The label becomes the title over a fixed body, and a tap
 * relaunches the app with the id attached. The id is the tag the notification is posted under,
 * and ReminderAlarms.cancel hands the same id to NotificationAccess when clearing.
 */
package md.myne.reminders;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;

import unnamed.NotificationAccess;
import unnamed.NotificationParts;

/*  ReminderReceiver — posts the notification for a fired reminder.  */
public final class ReminderReceiver extends BroadcastReceiver {
  /*  the notification channel this receiver posts on.  */
  public static final String CHANNEL_ID = "md.myne.reminders";
  /*  the user-visible channel name.  */
  public static final String CHANNEL_NAME = "Reminders";
  /*  the fixed content-free body, never the reminder text.  */
  public static final String CONTENT_FREE_BODY = "Myne — reminder";
  /*  action carried by the armed fire intent.  */
  public static final String ACTION_FIRE = "md.myne.reminders.FIRE";
  /*  intent extra carrying the reminder identifier.  */
  public static final String EXTRA_ID = "md.myne.reminders.id";
  /*  intent extra carrying the reminder's own label.  */
  public static final String EXTRA_LABEL = "md.myne.reminders.label";

  /*  the notification id used with the reminder id as tag.  */
  public static final int NOTIFICATION_ID = 1;

  /*  companion holder instance.  */
  public static final Companion Companion = new Companion();

  /*  fires the reminder identified by the intent and clears its now-fired record.  */
  @Override
  public void onReceive(Context context, Intent intent) {
    String id = intent.getStringExtra(EXTRA_ID);
    // An intent without an id cannot be matched to a record, so nothing is removed or posted.
    if (id == null) return;
    String label = intent.getStringExtra(EXTRA_LABEL);
    // A missing label becomes empty, which later makes the title null so only the fixed body is
    // shown.
    if (label == null) label = "";
    // The record is removed before posting so restore never re-arms a fired reminder, even if
    // posting is later refused.
    new ReminderStore(context).remove(id);
    // From API 26 the channel must exist before a notification posted on it can appear.
    ReminderChannel.INSTANCE.ensure(context);
    /*  builds the notification field by field in the manner of the compat builder.  */
    ArrayList actions = new ArrayList<>();
    ArrayList persons = new ArrayList<>();
    ArrayList invisibleActions = new ArrayList<>();
    Notification notification = new Notification();
    notification.when = System.currentTimeMillis();
    // -1 is AudioManager.STREAM_DEFAULT.
    notification.audioStreamType = -1;
    ArrayList people = new ArrayList<>();
    notification.icon = context.getApplicationInfo().icon;
    /*  title and body are capped at 5120 characters.  */
    CharSequence body = CONTENT_FREE_BODY;
    if (CONTENT_FREE_BODY.length() > 5120) {
      body = CONTENT_FREE_BODY.subSequence(0, 5120);
    }
    // FLAG_AUTO_CANCEL makes a tap dismiss the notification; setAutoCancel below reads it back
    // from the flags.
    notification.flags |= Notification.FLAG_AUTO_CANCEL;
    // A null result, when the package has no launch intent, leaves the notification without a tap
    // action.
    PendingIntent contentIntent = launchIntent(context, id);
    // An empty label yields a null title. A label over 5120 characters is cut to its first 5120.
    CharSequence title = label.length() > 0 ? label : null;
    if (title != null && label.length() > 5120) {
      title = label.subSequence(0, 5120);
    }
    new ArrayList<>();
    Bundle extras = new Bundle();
    int sdk = Build.VERSION.SDK_INT;
    Notification.Builder builder;
    // From API 26 the builder is made on CHANNEL_ID; earlier releases use the channel-less
    // constructor.
    if (sdk >= 26) {
      builder = new Notification.Builder(context, CHANNEL_ID);
    } else {
      builder = new Notification.Builder(context);
    }
    // Fields never set on notification above keep their zero or null defaults when copied here.
    // Only when, icon, auto-cancel, title, body and content intent carry real values.
    builder.setWhen(notification.when)
        .setSmallIcon(notification.icon, notification.iconLevel)
        .setContent(notification.contentView)
        .setTicker(notification.tickerText, null)
        .setVibrate(notification.vibrate)
        .setLights(notification.ledARGB, notification.ledOnMS, notification.ledOffMS)
        .setOngoing((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0)
        .setOnlyAlertOnce((notification.flags & Notification.FLAG_ONLY_ALERT_ONCE) != 0)
        .setAutoCancel((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0)
        .setDefaults(notification.defaults)
        .setContentTitle(title)
        .setContentText(body)
        .setContentInfo(null)
        .setContentIntent(contentIntent)
        .setDeleteIntent(notification.deleteIntent)
        .setFullScreenIntent(null, (notification.flags & Notification.FLAG_HIGH_PRIORITY) != 0)
        .setNumber(0)
        .setProgress(0, 0, false);
    builder.setLargeIcon((Icon) null);
    builder.setSubText(null).setUsesChronometer(false).setPriority(0);
    Iterator actionIterator = actions.iterator();
    if (actionIterator.hasNext()) {
      actionIterator.next().getClass();
      NotificationParts.unsupported();
      return;
    }
    // The shown time comes from notification.when, which was set at receipt.
    builder.setShowWhen(true);
    builder.setLocalOnly(false);
    builder.setGroup(null);
    builder.setSortKey(null);
    builder.setGroupSummary(false);
    builder.setCategory("reminder");
    builder.setColor(Notification.COLOR_DEFAULT);
    builder.setVisibility(Notification.VISIBILITY_PRIVATE);
    builder.setPublicVersion(null);
    builder.setSound(notification.sound, notification.audioAttributes);
    if (sdk < 28) {
      ArrayList personUris = new ArrayList<>(persons.size());
      Iterator personIterator = persons.iterator();
      if (personIterator.hasNext()) {
        personIterator.next().getClass();
        NotificationParts.unsupported();
        return;
      }
      LinkedHashSet<Object> combined = new LinkedHashSet<>(personUris.size() + people.size());
      combined.addAll(personUris);
      combined.addAll(people);
      people = new ArrayList<>(combined);
    }
    if (!people.isEmpty()) {
      int count = people.size();
      for (int i = 0; i < count; i++) {
        builder.addPerson((String) people.get(i));
      }
    }
    Bundle builderExtras;
    if (invisibleActions.size() > 0) {
      builderExtras = new Bundle();
      Bundle carExtensions = builderExtras.getBundle("android.car.EXTENSIONS");
      if (carExtensions == null) {
        carExtensions = new Bundle();
      }
      Bundle carExtensionsCopy = new Bundle(carExtensions);
      Bundle invisibleActionsBundle = new Bundle();
      if (invisibleActions.size() > 0) {
        Integer.toString(0);
        if (invisibleActions.get(0) == null) {
          new Bundle();
          throw null;
        }
        NotificationParts.unsupported();
        return;
      }
      carExtensions.putBundle("invisible_actions", invisibleActionsBundle);
      carExtensionsCopy.putBundle("invisible_actions", invisibleActionsBundle);
      builderExtras.putBundle("android.car.EXTENSIONS", carExtensions);
      extras.putBundle("android.car.EXTENSIONS", carExtensionsCopy);
    } else {
      builderExtras = null;
    }
    builder.setExtras(builderExtras);
    builder.setRemoteInputHistory((CharSequence[]) null);
    if (sdk >= 26) {
      builder.setBadgeIconType(Notification.BADGE_ICON_NONE);
      builder.setSettingsText(null);
      builder.setShortcutId(null);
      builder.setTimeoutAfter(0L);
      builder.setGroupAlertBehavior(Notification.GROUP_ALERT_ALL);
      // CHANNEL_ID is a nonempty constant, so from API 26 sound, defaults, lights and vibration
      // are always cleared on the builder and the channel's own settings govern alerting.
      if (!TextUtils.isEmpty(CHANNEL_ID)) {
        builder.setSound(null).setDefaults(0).setLights(0, 0, 0).setVibrate(null);
      }
    }
    if (sdk >= 28) {
      Iterator personIterator = persons.iterator();
      if (personIterator.hasNext()) {
        personIterator.next().getClass();
        NotificationParts.unsupported();
        return;
      }
    }
    if (sdk >= 29) {
      builder.setAllowSystemGeneratedContextualActions(true);
      builder.setBubbleMetadata(null);
    }
    Notification built = builder.build();
    // A SecurityException when posting is swallowed. The stored record is already gone, so the
    // reminder is not retried.
    try {
      new NotificationAccess(context).notificationManager.notify(id, NOTIFICATION_ID, built);
    } catch (SecurityException denied) {
    }
  }

  /*  builds the content intent that relaunches the app singleTop and carries the id.  */
  private PendingIntent launchIntent(Context context, String id) {
    PackageManager packageManager = context.getPackageManager();
    String packageName = context.getPackageName();
    // getLaunchIntentForPackage returns null when the package declares no launcher activity.
    Intent launch = packageManager.getLaunchIntentForPackage(packageName);
    if (launch == null) return null;
    launch.putExtra(EXTRA_ID, id);
    // SINGLE_TOP delivers the intent to an activity already on top through onNewIntent instead of
    // stacking a second copy.
    launch.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    // Extras take no part in matching, so the id-derived data gives each reminder its own content
    // PendingIntent, as ReminderAlarms does for the alarm.
    launch.setData(Uri.parse("myne-reminder://" + Uri.encode(id)));
    return PendingIntent.getActivity(context, 0, launch,
        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
  }

  /*  companion holder.  */
  public static final class Companion { }
}
