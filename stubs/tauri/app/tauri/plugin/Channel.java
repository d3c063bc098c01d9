/*
 * Stand-in for Tauri's Android host library, which no registry we reach serves: only what the
 * plugins of this project call.
 */
package app.tauri.plugin;

/** A channel that the front end handed to a command by its id; what is sent on it goes back there. */
public class Channel {
  private final long id;
  private final Frontend frontend;

  public Channel(long id, Frontend frontend) {
    this.id = id;
    this.frontend = frontend;
  }

  public void send(JSObject data) {
    frontend.event(id, data);
  }
}
