/*
 * Splits text on any of the delimiters, keeping every part, empty ones included.
 */
package unnamed;

import java.util.List;

import kotlin.text.StringsKt;

public final class z40 {
  private z40() { }

  public static List<String> J(CharSequence text, String[] delimiters) {
    return StringsKt.split(text, delimiters, false, 0);
  }
}
