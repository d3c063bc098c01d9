/*
 * Sets and clears FLAG_SECURE on the host activity's window for a Tauri app. load turns the flag
 * on by default. The setSecure command reads its boolean from SetSecureArgs and switches the flag
 * either way. Both changes run on the activity's UI thread, and the command's promise settles only
 * after the change has run.
 */
package md.myne.screenguard;

import android.app.Activity;
import android.view.WindowManager;
import android.webkit.WebView;

import app.tauri.annotation.Command;
import app.tauri.annotation.TauriPlugin;
import app.tauri.plugin.Invoke;
import app.tauri.plugin.Plugin;

// Keeps the window's content out of screenshots, screen recording and the
// Recents snapshot by setting FLAG_SECURE once the plugin loads; `setSecure`
// lets callers turn the flag on or off.
@TauriPlugin
public final class ScreenGuardPlugin extends Plugin {
  private final Activity activity;

  public ScreenGuardPlugin(final Activity activity) {
    super(activity);
    this.activity = activity;
  }

  @Override
  public void load(final WebView webView) {
    super.load(webView);

    // The window belongs to the UI thread, so the flag change is posted there instead of running
    // on the loading thread.
    activity.runOnUiThread(() ->
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE));
  }

  @Command
  public final void setSecure(final Invoke invoke) {
    final var args =
        invoke.parseArgs(SetSecureArgs.class);

    activity.runOnUiThread(() -> {
      try {
        if (args.getEnabled()) {
          activity.getWindow()
              .addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } else {
          activity.getWindow()
              .clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        // Resolving inside the runnable means the caller learns of success only after the flag has
        // actually been changed.
        invoke.resolve();
      } catch (final Exception e) {
        final String message = e.getMessage();
        // A failure with no message is rejected with a fixed fallback text.
        invoke.reject(
            message != null ? message : "setSecure failed"
        );
      }
    });
  }
}
