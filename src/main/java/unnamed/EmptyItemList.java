/*
 * The shared empty list.
 */
package unnamed;

import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * Holds one shared empty raw List for callers to reuse.
 */
public final class EmptyItemList {
  public static final List INSTANCE = CollectionsKt.emptyList();

  private EmptyItemList() { }
}
