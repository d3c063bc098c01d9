/*
 * Bridges reminder notifications between the WebView and Android: commands schedule, cancel and
 * list reminders through ReminderAlarms and ReminderStore, and report or request the notification
 * and exact-alarm permissions. The notification status in currentPermission combines the runtime
 * permission state with whether notifications are enabled at all. Taps reach JavaScript only after
 * setTapHandler stores a Channel in tapChannel. From then on, deliverTap forwards the reminder id
 * from the launch intent or from later intents passed to onNewIntent. Alarms are restored on load
 * and again on every resume, so restore runs many times over the plugin's life.
 */
package md.myne.reminders;

import static md.myne.reminders.RemindersPluginKt.POST_ALIAS;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebView;

import app.tauri.PermissionState;
import app.tauri.annotation.Command;
import app.tauri.annotation.Permission;
import app.tauri.annotation.PermissionCallback;
import app.tauri.annotation.TauriPlugin;
import app.tauri.plugin.Channel;
import app.tauri.plugin.Invoke;
import app.tauri.plugin.JSArray;
import app.tauri.plugin.JSObject;
import app.tauri.plugin.Plugin;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

import unnamed.NotificationAccess;
import unnamed.NotificationSupport;
import unnamed.UnexpectedCaseException;

/**
 * Local reminder notifications: schedules and cancels reminder alarms, reports the notification
 * and exact-alarm permission state, and routes notification taps to the WebView over a Tauri
 * `Channel`.
 */
@TauriPlugin(
    permissions = {
        @Permission(
            strings = { "android.permission.POST_NOTIFICATIONS" },
            alias = POST_ALIAS
        )
    }
)
public final class RemindersPlugin extends Plugin {

    // Context for the notification manager, the alarms, the reminder store and the launch intent;
    // it is the same object handed to the superclass.
    private final Activity activity;
    // Null until setTapHandler runs, and replaced on each later call, so only the most recently
    // registered channel receives taps.
    private Channel tapChannel;

    public RemindersPlugin(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    /// Notification permission as "granted", "denied", "not-determined" or "unavailable".
    /// A granted permission still counts as denied while notifications are switched off.
    private String currentPermission() {
        // Whether notifications are enabled for the app, read first because every API level uses
        // it.
        boolean granted = NotificationSupport.areEnabled(new NotificationAccess(activity).notificationManager);
        // Below API 33 there is no runtime prompt, so the enabled flag alone decides between
        // granted and denied.
        if (Build.VERSION.SDK_INT < 33) {
            return granted ? "granted" : "denied";
        }
        PermissionState state = getPermissionState(POST_ALIAS);
        // A missing state for the alias is reported as unavailable rather than treated as an
        // error.
        if (state == null) return "unavailable";
        switch (state) {
            case GRANTED:
                // Disabled notifications still overrule a granted permission: on API 34 with the
                // permission granted but notifications switched off, the answer is denied.
                return granted ? "granted" : "denied";
            // DENIED and PROMPT_WITH_RATIONALE are both reported as denied; only PROMPT maps to
            // not-determined.
            case DENIED:
            case PROMPT_WITH_RATIONALE:
                return "denied";
            case PROMPT:
                return "not-determined";
            default:
                // Any other PermissionState value stops with UnexpectedCaseException instead of
                // producing a status string.
                throw new UnexpectedCaseException();
        }
    }

    /// Sends the reminder id of a tapped notification to the tap channel. The extra is removed
    /// first, so each intent delivers its tap at most once.
    private void deliverTap(Intent intent) {
        if (intent == null) return;
        String id = intent.getStringExtra("md.myne.reminders.id");
        // Intents without the reminder id extra are ignored.
        if (id == null) return;
        
        // fire once
        intent.removeExtra("md.myne.reminders.id");
        JSObject ev = new JSObject();
        ev.put("id", id);
        // Read once into a local so that the null check and the send act on the same channel.
        Channel channel = tapChannel;
        if (channel != null) {
            channel.send(ev);
        }
    }
    
    /// Creates the notification channel and restores the scheduled alarms.
    @Override
    public void load(WebView webView) {
        super.load(webView);
        ReminderChannel.INSTANCE.ensure(activity);
        ReminderAlarms.INSTANCE.restore(activity);
    }
    
    // restore the scheduled alarms again whenever the app comes back to the foreground
    @Override
    public void onResume() {
        super.onResume();
        ReminderAlarms.INSTANCE.restore(activity);
    }

    // Intents that arrive while the activity already exists come through here; the intent that
    // launched the activity is handled by setTapHandler instead.
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        deliverTap(intent);
    }

    /// Result of the OS prompt: answers with the current state.
    @PermissionCallback
    private void permissionRequestCallback(Invoke invoke) {
        // The state is read again after the prompt instead of relying on the prompt's own answer,
        // so notifications that are switched off still yield denied.
        invoke.resolve(new JSObject().put("status", currentPermission()));
    }

    @Command
    public void cancel(Invoke invoke) {
        CancelArgs args = invoke.parseArgs(CancelArgs.class);
        ReminderAlarms.INSTANCE.cancel(activity, args.getId());
        invoke.resolve();
    }

    @Command
    public void cancelAll(Invoke invoke) {
        ReminderAlarms.INSTANCE.cancelAll(activity);
        invoke.resolve();
    }

    @Command
    public void exactAlarmStatus(Invoke invoke) {
        // The status string from ReminderAlarms.exactness is passed through unchanged.
        invoke.resolve(new JSObject().put("status", ReminderAlarms.INSTANCE.exactness(activity)));
    }

    @Command
    public void listPending(Invoke invoke) {
        JSONArray pending = new JSArray();
        // Each stored entry becomes one object with id, at and label, the id being its map key; an
        // empty store yields an empty pending array.
        for (Map.Entry<String, ReminderStore.Entry> row : new ReminderStore(activity).entries().entrySet()) {
            pending.put(new JSObject()
                .put("id", row.getKey())
                .put("at", row.getValue().getAt())
                .put("label", row.getValue().getLabel()));
        }
        invoke.resolve(new JSObject().put("pending", pending));
    }

    @Command
    public void permissionStatus(Invoke invoke) {
        invoke.resolve(new JSObject().put("status", currentPermission()));
    }

    /// Opens the exact-alarm settings screen for this app. Below API 31 there is nothing to request.
    @Command
    public void requestExactAlarm(Invoke invoke) {
        if (Build.VERSION.SDK_INT < 31) {
            invoke.resolve();
            return;
        }
        // The package URI points the settings screen at this app's own entry.
        Intent intent = new Intent("android.settings.REQUEST_SCHEDULE_EXACT_ALARM")
            .setData(Uri.parse("package:" + activity.getPackageName()));
        try {
            activity.startActivity(intent);
            invoke.resolve();
        } catch (ActivityNotFoundException e) {
            // Without a matching settings activity, startActivity throws; the exception is caught
            // and passed on with a message instead of escaping the command.
            invoke.reject("this device has no exact-alarm settings screen", e);
        }
    }

    /// On API 33 and up `POST_NOTIFICATIONS` is a runtime permission and this shows the prompt;
    /// below that the current state is the whole answer.
    @Command
    public void requestPermission(Invoke invoke) {
        // Below API 33 nothing is prompted, and the answer is the same as permissionStatus.
        if (Build.VERSION.SDK_INT < 33) {
            invoke.resolve(new JSObject().put("status", currentPermission()));
            return;
        }
        // The callback is found by its method name given as a string, so renaming
        // permissionRequestCallback breaks this request.
        requestPermissionForAlias(POST_ALIAS, invoke, "permissionRequestCallback");
    }

    /// Schedules one reminder, rejecting with the reason when it cannot be scheduled.
    @Command
    public void schedule(Invoke invoke) throws JSONException {
        ScheduleArgs args = invoke.parseArgs(ScheduleArgs.class);
        // An empty id is turned away before ReminderAlarms is called, so this command never
        // schedules an alarm under an empty id.
        if (args.getId().isEmpty()) {
            invoke.reject("reminder id is empty");
            return;
        }
        ReminderAlarms.Result result =
            ReminderAlarms.INSTANCE.schedule(activity, args.getId(), args.getAt(), args.getLabel());
        switch (result) {
            case OK:
                invoke.resolve();
                return;
            // The message quotes the raw input; for example, an at of tomorrow yields "reminder
            // instant is not local YYYY-MM-DDTHH:MM: tomorrow".
            case INVALID_INSTANT:
                invoke.reject("reminder instant is not local YYYY-MM-DDTHH:MM: " + args.getAt());
                return;
            case NO_ALARM_SERVICE:
                invoke.reject("alarm service unavailable");
                return;
            case REFUSED:
                invoke.reject("the platform refused the alarm");
                return;
            default:
                // A Result value not listed above ends in UnexpectedCaseException.
                throw new UnexpectedCaseException();
        }
    }

    /// Registers the channel that receives tap events, then delivers a tap still pending on the
    /// activity's intent, such as the one that launched the app.
    @Command
    public void setTapHandler(Invoke invoke) {
        SetTapHandlerArgs args = invoke.parseArgs(SetTapHandlerArgs.class);
        // Stored before deliverTap so that a tap still pending on the launch intent goes to the
        // new channel.
        tapChannel = args.getHandler();
        deliverTap(activity.getIntent());
        invoke.resolve();
    }
}
