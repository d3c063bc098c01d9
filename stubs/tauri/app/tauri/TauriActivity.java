/*
 * Stand-in for Tauri's Android host library, which no registry we reach serves: only what the
 * plugins of this project call.
 */
package app.tauri;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import app.tauri.plugin.PluginManager;

/** The host activity: it shows the WebView and hands its events to the loaded plugins. */
public class TauriActivity extends Activity {
  private PluginManager pluginManager;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    WebView webView = new WebView(this);
    setContentView(webView);
    pluginManager = new PluginManager(webView);
  }

  public PluginManager getPluginManager() {
    return pluginManager;
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    pluginManager.onNewIntent(intent);
  }

  @Override
  protected void onResume() {
    super.onResume();
    pluginManager.onResume();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    pluginManager.onResult(requestCode, resultCode, data);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {
    super.onRequestPermissionsResult(requestCode, permissions, results);
    pluginManager.onResult(requestCode, 0, null);
  }
}
