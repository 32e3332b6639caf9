/*
 * Iterable that keeps an element count and records each iterator it hands out as a key in a
 * WeakHashMap, so the record does not keep those iterators alive. equals, hashCode and toString
 * all walk iterator(), so each call also registers one more iterator. equals checks the counts
 * first and only then compares elements pairwise, with null equal only to null.
 */
package app.collect;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

public class TrackedIterable implements Iterable {
  private int count;
  // Iterators handed out, held weakly
  private WeakHashMap entries;

  public final boolean equals(Object o) {
    if(o == this) return true;
    if(!(o instanceof TrackedIterable)) return false;
    TrackedIterable other = (TrackedIterable)o;
    if(count != other.count) return false;
    Iterator mine = iterator();
    Iterator theirs = other.iterator();
    while (mine.hasNext() && theirs.hasNext()) {
      Object object = mine.next();
      Object otherObject = theirs.next();
      if (!((object == null) ? (otherObject == null) : (object.equals(otherObject)))) {
        return false;
      }
    }
    // After the loop, one iterator may still have elements; the collections are equal only if both
    // ran out together.
    return !(mine.hasNext() || theirs.hasNext());
  }

  public final int hashCode() {
    int hashCode = 0;
    Iterator iter = iterator();
    while (iter.hasNext()) {
      // Every element must be a Map.Entry or the cast throws ClassCastException; summing the entry
      // hashes makes the result independent of order.
      Map.Entry entry = (Map.Entry)iter.next(); 
      hashCode += entry.hashCode();
    }
    return hashCode;
  }

  public final String toString() {
    StringBuilder result = new StringBuilder("[");
    Iterator iter = iterator();
    while (iter.hasNext()) {
      Map.Entry entry = (Map.Entry)iter.next(); 
      result.append(entry.toString());
      // The separator goes only between elements, so one entry gives "[e]" and an empty collection
      // gives "[]".
      if (iter.hasNext()) {
        result.append(", ");
      }
    }
    return result.append("]").toString();
  }

  public final int size() {
    return count;
  }

  public TrackedIterable() {
    entries = new WeakHashMap(); 
    count = 0;
  }

  public final Map.Entry firstEntry() {
    return null;
  }
  public final Iterator iterator() {
    DirectionIterator iterator = new DirectionIterator(null, null, 0);
    // As a weak key, the iterator can be collected once the caller drops it, and its entry then
    // leaves the map.
    entries.put(iterator, Boolean.FALSE);
    return iterator;
  }
  public final Map.Entry lastEntry() {
    return null;
  }
  public final Iterator descendingIterator() {
    DirectionIterator iterator = new DirectionIterator(null, null, 1);
    entries.put(iterator, Boolean.FALSE);
    return iterator;
  }
  public final StartIterator startIterator() {
    StartIterator iterator = new StartIterator(this);
    entries.put(iterator, Boolean.FALSE);
    return iterator;
  }
}
