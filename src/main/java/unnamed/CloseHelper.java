/*
 * Closes a stream or cursor at the end of its use: a failure to close is thrown when the use
 * succeeded, and added to the use's failure as suppressed when it did not.
 */
package unnamed;

import java.io.Closeable;
import java.io.IOException;

import kotlin.io.CloseableKt;

public final class CloseHelper {
  private CloseHelper() { }

  public static void closeFinally(Closeable closeable, Throwable cause) throws IOException {
    CloseableKt.closeFinally(closeable, cause);
  }
}
