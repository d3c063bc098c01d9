/*
 * Stand-in for Tauri's Android host library, which no registry we reach serves: only what the
 * plugins of this project call.
 */
package app.tauri.plugin;

import org.json.JSONArray;

/** A JSON array handed to the front end. */
public class JSArray extends JSONArray {
}
