/*
 * Map entry whose getKey, getValue and setValue all return null.
 */
package app.collect;

import java.util.Map;

final class EntryNode implements Map.Entry {
  public Object getKey() {
    return null;
  }

  public Object getValue() {
    return null;
  }

  public Object setValue(Object value) {
    return null;
  }
}
