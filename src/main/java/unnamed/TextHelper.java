/*
 * Drops a prefix from text when it starts with it.
 */
package unnamed;

import kotlin.text.StringsKt;

public final class TextHelper {
  private TextHelper() { }

  public static String removePrefix(String text, CharSequence prefix) {
    return StringsKt.removePrefix(text, prefix);
  }
}
