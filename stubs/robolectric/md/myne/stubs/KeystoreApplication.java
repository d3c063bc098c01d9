/*
 * Stand-in for the platform's start of an app process, named in robolectric.properties: it
 * installs the Android Keystore provider, as the platform does before the app's code runs.
 */
package md.myne.stubs;

import android.app.Application;

import java.security.Security;

public class KeystoreApplication extends Application {
  @Override
  public void onCreate() {
    super.onCreate();
    Security.removeProvider("AndroidKeyStore");
    Security.addProvider(new AndroidKeyStoreProvider());
  }
}
