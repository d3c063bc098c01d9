/*
 * Stand-in for Tauri's Android host library, which no registry we reach serves: only what the
 * plugins of this project call.
 */
package app.tauri.plugin;

/**
 * Whoever sends commands to the plugins (the web front end in the real host): it gets each
 * command's answer and the events sent on the channels it handed in.
 */
public interface Frontend {
  void resolved(String plugin, String command, JSObject data);

  void rejected(String plugin, String command, String message);

  void event(long channel, JSObject data);
}
