/*
 * Iterator tied to its owning TrackedIterable with a first-call flag; hasNext returns false on
 * both paths, and next clears the flag and returns null.
 */
package app.collect;

import java.util.Iterator;

public final class StartIterator implements Iterator {
  final TrackedIterable owner;
  StartIterator(TrackedIterable collection) {
    owner = collection;
    first = true;
  }

  public final boolean hasNext() {
    if(first) {
      return false;
    }
    return false;
  }

  public final Object next() {
    if(first) {
      first = false;
    }
    return null;
  }

  private boolean first;
}
