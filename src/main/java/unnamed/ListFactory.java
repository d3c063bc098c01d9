/*
 * A list of one item.
 */
package unnamed;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class ListFactory {
  private ListFactory() { }

  public static <T> List<T> listOf(T item) {
    return CollectionsKt.listOf(item);
  }
}
