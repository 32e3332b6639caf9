/*
 * Iterator base whose hasNext always reports false and whose next calls advance, then returns
 * null.
 */
package app.collect;

import java.util.Iterator;

abstract class BaseIterator implements Iterator {
  BaseIterator(EntryNode startNode, EntryNode endNode) {
  }
  private EntryNode advance() {
    return null;
  }
  public final boolean hasNext() {
    return false;
  }
  public final Object next() {
    advance();
    return null;
  }
}
