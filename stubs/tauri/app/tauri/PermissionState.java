/*
 * Stand-in for Tauri's Android host library, which no registry we reach serves: only what the
 * plugins of this project call.
 */
package app.tauri;

/** Where a permission alias stands. */
public enum PermissionState {
  GRANTED,
  DENIED,
  PROMPT,
  PROMPT_WITH_RATIONALE
}
