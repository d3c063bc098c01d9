/*
 * Reads and writes the system clipboard for commands from the web layer, doing all clipboard work
 * on the main thread via runOnUiThread. A "secret" write also marks the clip sensitive on newer
 * Android and schedules an automatic clear, while a "plain" write only replaces the clip. All
 * writes share the single pendingClear slot, so each write cancels any clear still waiting from an
 * earlier one.
 */
package md.myne.mobile.sensitiveclipboard;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PersistableBundle;

import app.tauri.annotation.Command;
import app.tauri.annotation.TauriPlugin;
import app.tauri.plugin.Invoke;
import app.tauri.plugin.JSObject;
import app.tauri.plugin.Plugin;

@TauriPlugin
public final class SensitiveClipboardPlugin extends Plugin {
	public static final String PLAIN_TIER = "plain";
	public static final String SECRET_TIER = "secret";
	public static final int API_CLEAR_PRIMARY_CLIP = 28;
	public static final int API_SENSITIVE_AND_AUTOCLEAR = 33;

	private final Activity activity;
	private final Handler mainHandler;
	/**
	 * The clear task waiting on mainHandler, or null; it is read and written only on the main
	 * thread, so no locking is needed.
	 */
	private Runnable pendingClear;

	private ClipboardManager clipboard() {
		Object service = activity.getSystemService(Context.CLIPBOARD_SERVICE);
		return (ClipboardManager) service;
	}

	/**
	 * Below API 28 there is no clearPrimaryClip, so the clip is overwritten with a new plain-text
	 * clip instead.
	 */
	private void clearClipboard() {
		ClipboardManager clipboard = clipboard();
		if (Build.VERSION.SDK_INT >= API_CLEAR_PRIMARY_CLIP) {
			clipboard.clearPrimaryClip();
		} else {
			clipboard.setPrimaryClip(ClipData.newPlainText(null, ""));
		}
	}

	public SensitiveClipboardPlugin(Activity activity) {
		super(activity);
		this.activity = activity;
		this.mainHandler = new Handler(Looper.getMainLooper());
	}

	@Command
	public void readText(Invoke invoke) {
		ReadArgs ignoredArgs = invoke.parseArgs(ReadArgs.class);
		activity.runOnUiThread(() -> {
			try {
				ClipData clip = clipboard().getPrimaryClip();
				String text = null;
				if (clip != null && clip.getItemCount() > 0) {
					CharSequence coerced = clip.getItemAt(0).coerceToText(activity);
					if (coerced != null) {
						text = coerced.toString();
					}
				}
				JSObject response = new JSObject();
				// A missing clip, zero items or empty text all resolve with an object that has no
				// "value" key.
				if (text != null && !text.isEmpty()) {
					response.put("value", text);
				}
				invoke.resolve(response);
			} catch (Exception e) {
				String message = e.getMessage();
				invoke.reject(message != null ? message : "clipboard read failed");
			}
		});
	}

	@Command
	public void writeText(Invoke invoke) {
		WriteArgs args = invoke.parseArgs(WriteArgs.class);
		// The tier is checked before switching threads, so an unknown tier is answered at once and
		// the clipboard is left untouched.
		if (!args.getSensitivity().equals(SECRET_TIER) && !args.getSensitivity().equals(PLAIN_TIER)) {
			invoke.reject("unknown clipboard sensitivity tier");
			return;
		}

		boolean secret = args.getSensitivity().equals(SECRET_TIER);
		activity.runOnUiThread(() -> {
			try {
				ClipboardManager clipboard = clipboard();
				ClipData clip = ClipData.newPlainText(null, args.getValue());
				// flag secret clips as sensitive on Android 13+
				if (secret && Build.VERSION.SDK_INT >= API_SENSITIVE_AND_AUTOCLEAR) {
					PersistableBundle extras = new PersistableBundle();
					extras.putBoolean(ClipDescription.EXTRA_IS_SENSITIVE, true);
					clip.getDescription().setExtras(extras);
				}
				clipboard.setPrimaryClip(clip);

				// cancel any previous auto-clear job; secrets get a fresh one below
				if (pendingClear != null) {
					mainHandler.removeCallbacks(pendingClear);
					pendingClear = null;
				}
				// Example: a secret write with the default 30 seconds posts the clear 30 * 1000 =
				// 30000 ms later; a plain write schedules nothing.
				if (secret) {
					Runnable clearTask = () -> {
						clearClipboard();
						pendingClear = null;
					};
					pendingClear = clearTask;
					mainHandler.postDelayed(clearTask, args.getExpireAfterSecs() * 1000L);
				}
				invoke.resolve();
			} catch (Exception e) {
				String message = e.getMessage();
				invoke.reject(message != null ? message : "clipboard write failed");
			}
		});
	}
}
