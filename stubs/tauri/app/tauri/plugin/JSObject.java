/*
 * Stand-in for Tauri's Android host library, which no registry we reach serves: only what the
 * plugins of this project call.
 */
package app.tauri.plugin;

import org.json.JSONException;
import org.json.JSONObject;

/** A JSON object whose put returns it and throws no checked exception, so puts can be chained. */
public class JSObject extends JSONObject {
  @Override
  public JSObject put(String name, Object value) {
    try {
      super.put(name, value);
    } catch (JSONException e) {
      throw new IllegalArgumentException(e.getMessage(), e);
    }
    return this;
  }

  @Override
  public JSObject put(String name, boolean value) {
    return put(name, (Object) value);
  }

  @Override
  public JSObject put(String name, int value) {
    return put(name, (Object) value);
  }
}
