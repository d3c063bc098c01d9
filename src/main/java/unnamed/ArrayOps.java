/*
 * Byte array slicing and joining for the wrapped device key.
 */
package unnamed;

import java.util.Arrays;

import kotlin.collections.ArraysKt;

public final class ArrayOps {
  private ArrayOps() { }

  public static byte[] copyOfRange(byte[] bytes, int from, int to) {
    return Arrays.copyOfRange(bytes, from, to);
  }

  public static byte[] concat(byte[] first, byte[] second) {
    return ArraysKt.plus(first, second);
  }
}
