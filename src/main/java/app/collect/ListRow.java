package app.collect;

import java.util.HashMap;

/** Tracked iterable that also keeps a hash lookup for membership checks. */
public final class ListRow extends TrackedIterable {
  private HashMap map = new HashMap();

  public ListRow() {
    super();
  }

  /**
   * Membership is answered from the hash lookup, never by walking the iterated entries.
   */
  public final boolean contains(Object key) {
    return map.containsKey(key);
  }
}
