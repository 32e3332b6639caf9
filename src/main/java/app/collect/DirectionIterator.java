/*
 * BaseIterator subtype that keeps a fixed direction value beside the nodes given to its parent.
 */
package app.collect;

final class DirectionIterator extends BaseIterator {
  // 0 for ascending, 1 for descending
  public final int direction;

  public DirectionIterator(EntryNode startNode, EntryNode endNode, int direction) {
    super(startNode, endNode);
    this.direction = direction;
  }
}
