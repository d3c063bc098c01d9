/*
 * Kotlin's null and lateinit checks, for the argument classes and the zip writer.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class RuntimeChecks {
  private RuntimeChecks() { }

  /*  throws Kotlin's failure for a required property read before it was set.  */
  public static void throwUninitialized(String name) {
    Intrinsics.throwUninitializedPropertyAccessException(name);
  }

  /*  null-safe equality.  */
  public static boolean areEqual(Object first, Object second) {
    return Intrinsics.areEqual(first, second);
  }
}
