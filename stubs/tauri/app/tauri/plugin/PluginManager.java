/*
 * Stand-in for Tauri's Android host library, which no registry we reach serves: only what the
 * plugins of this project call.
 */
package app.tauri.plugin;

import android.content.Intent;
import android.webkit.WebView;

import app.tauri.annotation.Command;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/** Holds the loaded plugins, sends commands to them by name and hands them the activity's events. */
public final class PluginManager {
  /** A result the host waits for: an activity's, or a permission request's (code 0, no data). */
  interface Pending {
    void arrived(int resultCode, Intent data);
  }

  private final WebView webView;
  private final Map<String, Plugin> plugins = new LinkedHashMap<>();
  private final Map<Integer, Pending> pending = new HashMap<>();
  private int lastRequestCode;

  public PluginManager(WebView webView) {
    this.webView = webView;
  }

  public void load(String name, Plugin plugin) {
    plugin.manager = this;
    plugins.put(name, plugin);
    plugin.load(webView);
  }

  /** Runs the plugin's @Command method of that name; its answer goes to the frontend. */
  public void run(String plugin, String command, String args, Frontend frontend) {
    Invoke invoke = new Invoke(plugin, command, args, frontend);
    Plugin target = plugins.get(plugin);
    if (target == null) {
      invoke.reject("no plugin " + plugin);
    } else {
      call(target, Command.class, command, invoke, invoke);
    }
  }

  public void onNewIntent(Intent intent) {
    for (Plugin plugin : plugins.values()) plugin.onNewIntent(intent);
  }

  public void onResume() {
    for (Plugin plugin : plugins.values()) plugin.onResume();
  }

  public void onResult(int requestCode, int resultCode, Intent data) {
    Pending waiting = pending.remove(requestCode);
    if (waiting != null) waiting.arrived(resultCode, data);
  }

  int expect(Pending waiting) {
    pending.put(++lastRequestCode, waiting);
    return lastRequestCode;
  }

  /** Calls the plugin's method of that name and kind; what it throws rejects the invoke. */
  static void call(Plugin plugin, Class<? extends Annotation> kind, String name, Invoke invoke,
      Object... args) {
    for (Method method : plugin.getClass().getDeclaredMethods()) {
      if (!method.getName().equals(name) || !method.isAnnotationPresent(kind)) continue;
      try {
        method.setAccessible(true);
        method.invoke(plugin, args);
      } catch (InvocationTargetException e) {
        Throwable cause = e.getCause();
        invoke.reject(cause.getMessage() != null ? cause.getMessage() : cause.toString());
      } catch (IllegalAccessException e) {
        invoke.reject(e.toString());
      }
      return;
    }
    invoke.reject("no " + kind.getSimpleName() + " " + name);
  }
}
