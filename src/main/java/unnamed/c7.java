/*
 * An insertion-ordered set made with room for a given number of items.
 */
package unnamed;

import java.util.LinkedHashSet;

public final class c7 extends LinkedHashSet<Object> {
  public c7(int capacity) {
    super(capacity);
  }
}
