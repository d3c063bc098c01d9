/*
 * Stand-in for Tauri's Android host library, which no registry we reach serves: only what the
 * plugins of this project call.
 */
package app.tauri.plugin;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.webkit.WebView;

import app.tauri.PermissionState;
import app.tauri.annotation.ActivityCallback;
import app.tauri.annotation.Permission;
import app.tauri.annotation.PermissionCallback;
import app.tauri.annotation.TauriPlugin;

import unnamed.ActivityOutcome;

/** The base of every plugin: its life-cycle hooks and the host services it asks for. */
public class Plugin {
  private final Activity activity;
  PluginManager manager;

  public Plugin(Activity activity) {
    this.activity = activity;
  }

  public void load(WebView webView) {
  }

  public void onResume() {
  }

  public void onNewIntent(Intent intent) {
  }

  /**
   * GRANTED when the activity holds every permission of the alias, DENIED when it does not and
   * they were already asked for, PROMPT before that; null for an alias the plugin does not declare.
   */
  public PermissionState getPermissionState(String alias) {
    String[] permissions = permissions(alias);
    if (permissions == null) return null;
    for (String permission : permissions) {
      if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
        return asked().getBoolean(permission, false) ? PermissionState.DENIED : PermissionState.PROMPT;
      }
    }
    return PermissionState.GRANTED;
  }

  /** Asks for the alias's permissions; their result calls the named @PermissionCallback. */
  public void requestPermissionForAlias(String alias, Invoke invoke, String callbackName) {
    String[] permissions = permissions(alias);
    if (permissions == null) {
      invoke.reject("no permission alias " + alias);
      return;
    }
    int requestCode = manager.expect((resultCode, data) -> {
      SharedPreferences.Editor editor = asked().edit();
      for (String permission : permissions) editor.putBoolean(permission, true);
      editor.apply();
      PluginManager.call(this, PermissionCallback.class, callbackName, invoke, invoke);
    });
    activity.requestPermissions(permissions, requestCode);
  }

  /** Starts the intent for a result, which calls the named @ActivityCallback. */
  public void startActivityForResult(Invoke invoke, Intent intent, String callbackName) {
    int requestCode = manager.expect((resultCode, data) -> PluginManager.call(
        this, ActivityCallback.class, callbackName, invoke, invoke, new ActivityOutcome(resultCode, data)));
    activity.startActivityForResult(intent, requestCode);
  }

  private String[] permissions(String alias) {
    TauriPlugin plugin = getClass().getAnnotation(TauriPlugin.class);
    if (plugin == null) return null;
    for (Permission permission : plugin.permissions()) {
      if (permission.alias().equals(alias)) return permission.strings();
    }
    return null;
  }

  private SharedPreferences asked() {
    return activity.getSharedPreferences("app.tauri.permissions", Activity.MODE_PRIVATE);
  }
}
