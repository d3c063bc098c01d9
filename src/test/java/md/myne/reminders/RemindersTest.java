/*
 * Tests the reminders plugin through sessions on the launcher intent and reads the results back
 * from the alarm and notification manager shadows. The tests cover scheduling at a local date and
 * time and its validation, cancelling, the exact-alarm and notification permission status, what a
 * fired alarm posts, how tapped reminder ids reach the registered channel, and re-arming stored
 * reminders on load and resume. The managers belong to the application, so every session in a test
 * sees the same ones.
 */
package md.myne.reminders;

import static md.myne.example.CommandFileExample.launcherIntent;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import java.util.GregorianCalendar;
import java.util.List;

import md.myne.example.CommandFileExample.Session;
import md.myne.mobile.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class RemindersTest {
  private static final String POST = "android.permission.POST_NOTIFICATIONS";
  private final Application app = RuntimeEnvironment.getApplication();
  private final Session session = new Session(launcherIntent());

  private ShadowAlarmManager alarms() {
    return shadowOf(app.getSystemService(AlarmManager.class));
  }

  private ShadowNotificationManager notifications() {
    return shadowOf(app.getSystemService(NotificationManager.class));
  }

  /**
   * Schedules a reminder at 2090-03-04T05:06 local time under the given id and label.
   */
  private void schedule(String id, String label) {
    session.run("reminders schedule {\"id\":\"" + id + "\",\"at\":\"2090-03-04T05:06\",\"label\":\"" + label + "\"}");
  }

  /**
   * Fires every scheduled alarm by sending its PendingIntent, then idles the main looper so the
   * broadcasts are handled.
   */
  private void fireAll() throws Exception {
    for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) alarm.operation.send();
    shadowOf(Looper.getMainLooper()).idle();
  }

  private String pending() {
    session.run("reminders listPending");
    return session.last();
  }

  @Test
  public void scheduleArmsTheLocalInstantAndListPendingShowsIt() {
    schedule("r1", "Tea");
    assertEquals("reminders schedule resolved {}", session.last());
    // Calendar months count from 0, so month 2 is March; the alarm is due at 05:06 on 4 March 2090
    // in the default time zone, the wall-clock time the string gives.
    assertEquals(new GregorianCalendar(2090, 2, 4, 5, 6).getTimeInMillis(),
        alarms().peekNextScheduledAlarm().triggerAtTime);
    assertEquals("reminders listPending resolved {\"pending\":[{\"id\":\"r1\",\"at\":\"2090-03-04T05:06\",\"label\":\"Tea\"}]}",
        pending());
  }

  @Test
  public void malformedOrImpossibleInstantsAreRejectedQuotingTheInput() {
    // Each input breaks the pattern or the calendar: a one-digit month, 30 February, a space in
    // place of T, month 13, and a signed year.
    for (String at : new String[] {"2090-3-04T05:06", "2090-02-30T05:06", "2090-03-04 05:06", "2090-13-04T05:06", "+090-03-04T05:06"}) {
      session.run("reminders schedule {\"id\":\"r1\",\"at\":\"" + at + "\"}");
      assertEquals("reminders schedule rejected reminder instant is not local YYYY-MM-DDTHH:MM: " + at, session.last());
    }
    assertTrue(alarms().getScheduledAlarms().isEmpty());
    assertEquals("reminders listPending resolved {\"pending\":[]}", pending());
  }

  @Test
  public void anEmptyOrMissingIdIsRejected() {
    session.run("reminders schedule {\"id\":\"\",\"at\":\"2090-03-04T05:06\"}");
    assertEquals("reminders schedule rejected reminder id is empty", session.last());
    // An absent id is answered with Kotlin's message for a lateinit property read before being
    // set, not with the empty-id message.
    session.run("reminders schedule {\"at\":\"2090-03-04T05:06\"}");
    assertEquals("reminders schedule rejected lateinit property id has not been initialized", session.last());
    assertTrue(alarms().getScheduledAlarms().isEmpty());
  }

  @Test
  public void cancelRemovesAlarmRecordAndShownNotification() throws Exception {
    schedule("r1", "Tea");
    // Firing shows a notification for r1, and scheduling r1 again re-arms it, so the cancel must
    // remove the alarm, the stored record and the shown notification together.
    fireAll();
    schedule("r1", "Tea again");
    session.run("reminders cancel {\"id\":\"r1\"}");
    assertTrue(alarms().getScheduledAlarms().isEmpty());
    assertEquals(0, notifications().size());
    assertEquals("reminders listPending resolved {\"pending\":[]}", pending());
  }

  @Test
  public void cancelAllRemovesEveryReminder() {
    schedule("r1", "Tea");
    schedule("r2", "Walk");
    session.run("reminders cancelAll");
    assertTrue(alarms().getScheduledAlarms().isEmpty());
    assertEquals("reminders listPending resolved {\"pending\":[]}", pending());
  }

  @Test
  public void exactAlarmStatusFollowsTheGrantAndTheRequestOpensItsSettings() {
    // Without the exact-alarm grant the status is approximate; the shadow's static switch turns it
    // to exact.
    session.run("reminders exactAlarmStatus");
    assertEquals("reminders exactAlarmStatus resolved {\"status\":\"approximate\"}", session.last());
    ShadowAlarmManager.setCanScheduleExactAlarms(true);
    session.run("reminders exactAlarmStatus");
    assertEquals("reminders exactAlarmStatus resolved {\"status\":\"exact\"}", session.last());
    session.run("reminders requestExactAlarm");
    Intent settings = shadowOf(session.activity).getNextStartedActivity();
    // The request opens the system screen for this permission, addressed to this app by a package:
    // URI.
    assertEquals("android.settings.REQUEST_SCHEDULE_EXACT_ALARM", settings.getAction());
    assertEquals("package:md.myne.mobile", settings.getDataString());
  }

  /**
   * Requests the notification permission and answers the prompt with result, 0 for granted and -1
   * for denied; on a grant the app gets the permission first, so its state agrees with the answer
   * delivered.
   */
  private void answerPrompt(int result) {
    session.run("reminders requestPermission");
    PermissionsRequest request = shadowOf(session.activity).getLastRequestedPermission();
    assertArrayEquals(new String[] {POST}, request.requestedPermissions);
    if (result == 0) shadowOf(app).grantPermissions(POST);
    session.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {result});
  }

  @Test
  public void aGrantedPromptAnswersGrantedUntilNotificationsAreSwitchedOff() {
    session.run("reminders permissionStatus");
    assertEquals("reminders permissionStatus resolved {\"status\":\"not-determined\"}", session.last());
    answerPrompt(0);
    assertEquals("reminders requestPermission resolved {\"status\":\"granted\"}", session.last());
    // The permission is still granted, but once the app's notifications are switched off the
    // status reads denied.
    notifications().setNotificationsEnabled(false);
    session.run("reminders permissionStatus");
    assertEquals("reminders permissionStatus resolved {\"status\":\"denied\"}", session.last());
  }

  @Test
  public void aRefusedPromptAnswersDenied() {
    answerPrompt(-1);
    assertEquals("reminders requestPermission resolved {\"status\":\"denied\"}", session.last());
  }

  @Test
  public void aFiredReminderDropsItsRecordAndPostsANotificationThatRelaunchesWithItsId() throws Exception {
    schedule("r1", "Tea");
    schedule("r2", "Walk");
    // Both alarms fire, so both records are dropped and two notifications are posted.
    fireAll();
    assertEquals("reminders listPending resolved {\"pending\":[]}", pending());
    // Each notification is tagged with its reminder id and carries notification id 1.
    Notification tea = notifications().getNotification("r1", 1);
    assertEquals("Tea", tea.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    assertEquals("Myne — reminder", tea.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    // The tap launches MainActivity with the reminder id as an extra, the same extra the
    // tap-channel test launches with.
    Intent tap = shadowOf(tea.contentIntent).getSavedIntent();
    assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
    assertEquals("r1", tap.getStringExtra("md.myne.reminders.id"));
    assertEquals(2, notifications().size());
  }

  @Test
  public void tappedIdsReachTheTapChannelOnceEach() {
    // The activity starts as if from a tapped notification for r1.
    Session tapped = new Session(launcherIntent().putExtra("md.myne.reminders.id", "r1"));
    tapped.run("reminders setTapHandler {\"handler\":7}");
    tapped.run("reminders setTapHandler {\"handler\":8}");
    Intent later = launcherIntent().putExtra("md.myne.reminders.id", "r2");
    tapped.controller.newIntent(later);
    tapped.controller.newIntent(later);
    // r1 reaches channel 7 before the setTapHandler answer and is not sent again to channel 8; the
    // repeated r2 intent is delivered once, to handler 8, the latest one set.
    assertEquals(List.of("channel 7 {\"id\":\"r1\"}", "reminders setTapHandler resolved {}",
        "reminders setTapHandler resolved {}", "channel 8 {\"id\":\"r2\"}"), tapped.out);
  }

  @Test
  public void loadAndResumeCreateTheChannelAndRearmFutureRemindersOnly() {
    // Reminders are written straight to the store, one past and one future, before any session
    // loads the plugin.
    ReminderStore store = new ReminderStore(app);
    store.put("past", "2001-01-01T00:00", "");
    store.put("future", "2090-01-01T00:00", "Later");
    Session restarted = new Session(launcherIntent());
    assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("md.myne.reminders"));
    // On load, only the future reminder is armed and listed.
    assertEquals(1, alarms().getScheduledAlarms().size());
    restarted.run("reminders listPending");
    assertEquals("reminders listPending resolved {\"pending\":[{\"id\":\"future\",\"at\":\"2090-01-01T00:00\",\"label\":\"Later\"}]}",
        restarted.last());
    store.put("later", "2091-01-01T00:00", "");
    // A reminder stored after load gets armed when the activity pauses and resumes.
    restarted.controller.pause().resume();
    assertEquals(2, alarms().getScheduledAlarms().size());
  }
}
