/*
 * Turns a floating local date-time string into an epoch in the device's current time zone and arms
 * a wake-up broadcast to ReminderReceiver for it. The alarm is exact when the platform grants
 * exact alarms and inexact otherwise. Every armed reminder is also written to ReminderStore, so
 * restore can re-arm the set later and cancel and cancelAll can remove it; the receiver drops the
 * record once the alarm fires. A reminder's PendingIntent is matched by its action and an
 * id-derived data URI, so cancel can find it without knowing the label.
 */
package md.myne.reminders;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import kotlin.text.StringsKt;

import org.json.JSONException;

import unnamed.NotificationAccess;

/*  ReminderAlarms — wall-clock epoch arming under the granted exactness tier.  */
public final class ReminderAlarms {
  /*  the tier name when exact alarms are granted.  */
  public static final String EXACTNESS_EXACT = "exact";
  /*  the tier name when exact alarms are not granted.  */
  public static final String EXACTNESS_APPROXIMATE = "approximate";
  /*  process-wide singleton.  */
  public static final ReminderAlarms INSTANCE = new ReminderAlarms();

  private ReminderAlarms() { }

  /*  outcome of attempting to arm one reminder.  */
  public enum Result { OK, INVALID_INSTANT, NO_ALARM_SERVICE, REFUSED }

  /*  arms a reminder, recording it so it can be restored, and rejects a malformed instant.  */
  public Result schedule(Context context, String id, String at, String label) throws JSONException {
    // Parsing comes first so a malformed instant leaves neither a store entry nor an alarm behind.
    // A 30th of February, for instance, passes the range checks but is rejected by the non-lenient
    // calendar.
    Long epoch = localEpochMillis(at);
    if (epoch == null) return Result.INVALID_INSTANT;
    AlarmManager alarmManager = alarmManager(context);
    if (alarmManager == null) return Result.NO_ALARM_SERVICE;
    // The record is written before arming and removed again just below if arm reports failure, so
    // a refused reminder is never left persisted.
    new ReminderStore(context).put(id, at, label);
    if (arm(context, alarmManager, id, epoch, label)) return Result.OK;
    new ReminderStore(context).remove(id);
    return Result.REFUSED;
  }

  /*  cancels one reminder's alarm, recorded entry and any shown notification.  */
  public void cancel(Context context, String id) {
    // FLAG_NO_CREATE returns the existing matching intent or null. The empty label does not matter
    // because extras take no part in PendingIntent matching.
    PendingIntent exact = alarmIntent(context, id, "", PendingIntent.FLAG_NO_CREATE);
    if (exact != null) {
      AlarmManager alarmManager = alarmManager(context);
      if (alarmManager != null) alarmManager.cancel(exact);
      // Cancelling the PendingIntent itself, not only the alarm, makes a later FLAG_NO_CREATE
      // lookup for this id return null.
      exact.cancel();
    }
    new ReminderStore(context).remove(id);
    // A SecurityException from the notification manager is swallowed; by then the alarm and the
    // stored record are already removed.
    try {
      new NotificationAccess(context).notificationManager
          .cancel(id, ReminderReceiver.NOTIFICATION_ID);
    } catch (SecurityException swallowed) {
    }
  }

  /*  cancels every armed reminder and clears the persisted set.  */
  public void cancelAll(Context context) {
    for (String id : new ReminderStore(context).entries().keySet()) {
      cancel(context, id);
    }
    new ReminderStore(context).clear();
  }

  /*  the current exactness tier, derived solely from the live grant with no stored field.  */
  public String exactness(Context context) {
    // A missing alarm service reports approximate rather than failing.
    AlarmManager am = alarmManager(context);
    if (am == null) return EXACTNESS_APPROXIMATE;
    return canScheduleExact(am) ? EXACTNESS_EXACT : EXACTNESS_APPROXIMATE;
  }

  /*  re-arms every persisted reminder, dropping any whose instant has passed.  */
  public void restore(Context context) {
    ReminderStore store = new ReminderStore(context);
    AlarmManager alarmManager = alarmManager(context);
    if (alarmManager == null) return;
    // Entries at or before this instant are removed instead of armed, so an instant exactly equal
    // to now is dropped rather than fired at once.
    long nowEpoch = System.currentTimeMillis();
    for (java.util.Map.Entry<String, ReminderStore.Entry> record : store.entries().entrySet()) {
      String id = record.getKey();
      ReminderStore.Entry record1 = record.getValue();
      Long epoch = localEpochMillis(record1.getAt());
      if (epoch == null || epoch <= nowEpoch) {
        store.remove(id);
        continue;
      }
      // The arm result is ignored here: a refused entry stays in the store and is tried again on
      // the next restore.
      arm(context, alarmManager, id, epoch, record1.getLabel());
    }
  }

  /*  arms the alarm with setExactAndAllowWhileIdle under the grant, else the approximate set.  */
  private boolean arm(Context context, AlarmManager alarmManager, String id, long epoch,
      String label) {
    // FLAG_UPDATE_CURRENT replaces the extras of an existing intent for the same id, so re-arming
    // with a new label changes the label the receiver gets.
    PendingIntent intent = alarmIntent(context, id, label, PendingIntent.FLAG_UPDATE_CURRENT);
    if (intent == null) return false;
    try {
      if (canScheduleExact(alarmManager)) {
        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, epoch, intent);
      } else {
        alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, epoch, intent);
      }
      return true;
    } catch (SecurityException revoked) {
      try {
        alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, epoch, intent);
        return true;
      } catch (SecurityException ignored) {
        return false;
      }
    }
  }

  /*  builds the fire PendingIntent carrying the reminder id and label.  */
  private PendingIntent alarmIntent(Context context, String id, String label, int updateFlags) {
    String action = "md.myne.reminders.FIRE";
    // Encoding the id into the data gives each reminder a distinct PendingIntent despite the
    // shared request code 0. Without it, every reminder would replace the same alarm.
    Uri data = Uri.parse("myne-reminder://" + Uri.encode(id));
    String extraId = "md.myne.reminders.id";
    String extraLabel = "md.myne.reminders.label";
    Intent intent = new Intent(context, ReminderReceiver.class)
        .setAction(action)
        .setData(data)
        .putExtra(extraId, id)
        .putExtra(extraLabel, label);
    // FLAG_IMMUTABLE is always added, so the caller's flag only chooses between create-or-update
    // and lookup-only.
    return PendingIntent.getBroadcast(context, 0, intent, updateFlags | PendingIntent.FLAG_IMMUTABLE);
  }

  /*  the system alarm service, or null when it is unavailable.  */
  private AlarmManager alarmManager(Context context) {
    Object service = context.getSystemService(Context.ALARM_SERVICE);
    return service instanceof AlarmManager ? (AlarmManager) service : null;
  }

  /*  reads the live exact-alarm grant, always true before Android 12.  */
  private boolean canScheduleExact(AlarmManager alarmManager) {
    // Before Android 12 (API 31) there is no exact-alarm grant to check, so exact is assumed.
    return Build.VERSION.SDK_INT < Build.VERSION_CODES.S
        || alarmManager.canScheduleExactAlarms();
  }

  /*  converts floating yyyy-MM-ddTHH:mm local text to epoch millis, null for anything malformed.  */
  public Long localEpochMillis(String at) {
    // Splitting on the separator T must give exactly two elements. The date part must
    // then give three for - and the time part two for :, and any other count returns null.
    List<String> halves = StringsKt.split(at, new String[] { "T" }, false, 0);
    if (halves.size() != 2) return null;
    List<String> dateParts = StringsKt.split(halves.get(0), new String[] { "-" }, false, 0);
    List<String> timeParts = StringsKt.split(halves.get(1), new String[] { ":" }, false, 0);
    if (dateParts.size() != 3 || timeParts.size() != 2) return null;
    // Each field must be exactly its width in ASCII digits, so a one-digit month such as 1 fails
    // where 01 passes.
    Integer year = digits(dateParts.get(0), 4);
    Integer month = digits(dateParts.get(1), 2);
    Integer day = digits(dateParts.get(2), 2);
    Integer hour = digits(timeParts.get(0), 2);
    Integer minute = digits(timeParts.get(1), 2);
    if (year == null || month == null || day == null || hour == null || minute == null) return null;
    // These checks only bound each field; day 31 in a 30-day month still passes here and is left
    // to the calendar.
    if (month < 1 || month > 12 || day < 1 || day > 31 || hour < 0 || hour > 23
        || minute < 0 || minute > 59) return null;
    // Using the current default zone makes the text floating: the same string yields a different
    // epoch after a time-zone change, and restore recomputes it from the stored text.
    Calendar calendar = new GregorianCalendar(TimeZone.getDefault(), Locale.ROOT);
    // clear zeroes the milliseconds and every other field left from the calendar's creation time,
    // so the result lands on a whole minute.
    calendar.clear();
    calendar.setLenient(false);
    calendar.set(year, month - 1, day, hour, minute, 0);
    try {
      // With leniency off, getTimeInMillis throws IllegalArgumentException for an impossible date
      // such as 31 April, which becomes null here.
      return calendar.getTimeInMillis();
    } catch (IllegalArgumentException rejected) {
      return null;
    }
  }

  /*  parses an all-digit numeric field, null when it is not exactly that width of decimal digits.  */
  private Integer digits(String text, int width) {
    // Only characters from 0 to 9 pass, because : is the code point right after 9; signs and
    // spaces are rejected.
    if (text.length() != width) return null;
    for (int i = 0; i < text.length(); ++i) {
      char character = text.charAt(i);
      if ('0' > character || character >= ':') return null;
    }
    int length = text.length();
    if (length == 0) return null;
    /*  accumulates in the negative range so that Integer.MIN_VALUE fits without overflow.  */
    int limit = -Integer.MAX_VALUE;
    boolean negative;
    int index;
    char first = text.charAt(0);
    if (first < '0') {
      index = 1;
      if (length == 1) return null;
      if (first == '+') {
        negative = false;
      } else if (first == '-') {
        limit = Integer.MIN_VALUE;
        negative = true;
      } else {
        return null;
      }
    } else {
      negative = false;
      index = 0;
    }
    /*  -59652323 is -Integer.MAX_VALUE / 36.  */
    int limitBeforeMultiply = -59652323;
    // With at most four digits the overflow guards are never reached. For example, 0930
    // accumulates as 0, -9, -93 and -930 and is negated to 930.
    int result = 0;
    for (; index < length; index++) {
      int digit = Character.digit((int) text.charAt(index), 10);
      if (digit < 0) return null;
      if (result < limitBeforeMultiply) {
        if (limitBeforeMultiply != -59652323) return null;
        limitBeforeMultiply = limit / 10;
        if (result < limitBeforeMultiply) return null;
      }
      int shifted = result * 10;
      if (shifted < limit + digit) return null;
      result = shifted - digit;
    }
    return negative ? result : -result;
  }
}
