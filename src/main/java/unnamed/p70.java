/*
 * The value that PdfExportPlugin's print callbacks return.
 */
package unnamed;

import kotlin.Unit;

public final class p70 {
  public static final Unit a = Unit.INSTANCE;

  private p70() { }
}
