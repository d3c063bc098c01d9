/*
 * The app's launcher activity: the Tauri host activity, into which the host loads the plugins.
 */
package md.myne.mobile;

import app.tauri.TauriActivity;

public class MainActivity extends TauriActivity {
}
