/*
 * Checks under Robolectric that the main window already has FLAG_SECURE once the plugins are
 * loaded, and that the screenguard setSecure command resolves with an empty object, clears the
 * flag when enabled is false and sets it again when enabled is true.
 */
package md.myne.screenguard;

import static md.myne.example.CommandFileExample.launcherIntent;
import static org.junit.Assert.assertEquals;

import android.view.WindowManager;

import md.myne.example.CommandFileExample.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreenGuardTest {
  @Test
  public void loadSecuresTheWindowAndSetSecureSwitchesIt() {
    Session session = new Session(launcherIntent());
    int secure = WindowManager.LayoutParams.FLAG_SECURE;
    // Masking with the flag keeps only that bit, so the check holds whatever other window flags
    // are set.
    assertEquals(secure, session.activity.getWindow().getAttributes().flags & secure);
    session.run("screenguard setSecure {\"enabled\":false}");
    assertEquals("screenguard setSecure resolved {}", session.last());
    assertEquals(0, session.activity.getWindow().getAttributes().flags & secure);
    session.run("screenguard setSecure {\"enabled\":true}");
    assertEquals(secure, session.activity.getWindow().getAttributes().flags & secure);
  }
}
