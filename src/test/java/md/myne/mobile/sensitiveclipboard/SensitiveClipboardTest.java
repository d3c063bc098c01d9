/*
 * Drives the sensitive clipboard plugin through a session and checks its answers against the real
 * clipboard and the main looper's clock. A plain write stays, a secret is flagged sensitive and
 * then cleared after its delay, a later write drops a pending clear, and an unknown tier is
 * refused.
 */
package md.myne.mobile.sensitiveclipboard;

import static md.myne.example.CommandFileExample.launcherIntent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.os.Looper;

import java.time.Duration;

import md.myne.example.CommandFileExample.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SensitiveClipboardTest {
  private final Session session = new Session(launcherIntent());
  private final ClipboardManager clipboard = session.activity.getSystemService(ClipboardManager.class);

  /**
   * Sends a writeText command built as JSON from the value, the tier name and the expiry in
   * seconds.
   */
  private void write(String value, String tier, int seconds) {
    session.run("sensitiveclipboard writeText {\"value\":\"" + value + "\",\"sensitivity\":\"" + tier
        + "\",\"expireAfterSecs\":" + seconds + "}");
  }

  private String read() {
    session.run("sensitiveclipboard readText");
    return session.last();
  }

  /**
   * Advances the main looper's clock by that many seconds, running whatever posted work falls due
   * in that time.
   */
  private void wait(int seconds) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
  }

  @Test
  public void aPlainWriteReplacesTheClipAndStays() {
    // Nothing has been copied yet, so the answer has no value key.
    assertEquals("sensitiveclipboard readText resolved {}", read());
    write("hello", "plain", 5);
    assertEquals("sensitiveclipboard writeText resolved {}", session.last());
    assertEquals(null, clipboard.getPrimaryClip().getDescription().getExtras());
    // Sixty seconds is far past the five given, so a plain clip ignores its expiry.
    wait(60);
    assertEquals("sensitiveclipboard readText resolved {\"value\":\"hello\"}", read());
  }

  @Test
  public void aSecretIsMarkedSensitiveAndClearedAfterItsDelay() {
    write("hunter2", "secret", 10);
    assertTrue(clipboard.getPrimaryClip().getDescription().getExtras().getBoolean(ClipDescription.EXTRA_IS_SENSITIVE));
    // At 9 s the 10 s delay has not run out; one more second reaches it and empties the clipboard.
    wait(9);
    assertEquals("sensitiveclipboard readText resolved {\"value\":\"hunter2\"}", read());
    wait(1);
    assertEquals("sensitiveclipboard readText resolved {}", read());
  }

  @Test
  public void aLaterWriteCancelsAnEarlierPendingClear() {
    write("hunter2", "secret", 10);
    write("hello", "plain", 10);
    // Twenty seconds covers the secret's 10 s clear, yet hello remains, so the plain write dropped
    // that clear and set none of its own.
    wait(20);
    assertEquals("sensitiveclipboard readText resolved {\"value\":\"hello\"}", read());
  }

  @Test
  public void anUnknownTierIsRejectedAndLeavesTheClip() {
    write("hello", "plain", 10);
    write("hunter2", "public", 10);
    assertEquals("sensitiveclipboard writeText rejected unknown clipboard sensitivity tier", session.last());
    assertEquals("sensitiveclipboard readText resolved {\"value\":\"hello\"}", read());
  }
}
