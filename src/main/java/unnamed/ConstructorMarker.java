/*
 * Marks the constructor overload that Kotlin companions are made with.
 */
package unnamed;

public final class ConstructorMarker {
  private ConstructorMarker() { }
}
