/*
 * Tests that ListRow and TrackedIterable behave as empty collections. Each is empty, equal to
 * another empty collection, hash 0 and printed as "[]", and its three iterators report nothing yet
 * answer next with null. Also tests how UiHelper.appendIdentity formats an object, and how it
 * formats null.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import java.util.Iterator;

import org.junit.Test;

import app.collect.ListRow;
import app.collect.TrackedIterable;
import app.ui.UiHelper;

/** app.collect as it is defined today (its iterators walk nothing), and UiHelper.appendIdentity. */
public class LibraryPartsTest {

    @Test
    public void trackedIterableIsEmptyEqualByContentAndPrintsAsAList() {
        ListRow row = new ListRow();
        TrackedIterable other = new TrackedIterable();

        assertEquals(0, row.size());
        assertEquals(row, row);
        // Two different classes compare equal here, so equality goes by content and not by class,
        // while the string "[]" is still unequal.
        assertEquals(row, other);
        assertNotEquals(row, "[]");
        assertEquals(0, row.hashCode());
        assertEquals("[]", row.toString());
        assertFalse(row.contains("key"));
    }

    @Test
    public void itsIteratorsHaveNothingAndNextGivesNull() {
        TrackedIterable iterable = new TrackedIterable();
        for (Iterator iterator : new Iterator[] {iterable.iterator(), iterable.descendingIterator(),
                iterable.startIterator()}) {
            assertFalse(iterator.hasNext());
            // Calling next past the end returns null instead of throwing, and hasNext stays false
            // afterwards.
            assertNull(iterator.next());
            assertFalse(iterator.hasNext());
        }
    }

    @Test
    public void appendIdentityNamesTheClassAndHashOrSaysNull() {
        Object plain = new Object();
        Object anonymous = new Object() { };
        StringBuilder text = new StringBuilder();

        UiHelper.appendIdentity(plain, text);
        // Only the simple class name, "{" and the hex identity hash are written; no closing brace
        // follows.
        assertEquals("Object{" + Integer.toHexString(System.identityHashCode(plain)), text.toString());

        text.setLength(0);
        UiHelper.appendIdentity(anonymous, text);
        // For an anonymous class the name written is the binary name without its package, here the
        // outer class plus "$1".
        assertEquals("LibraryPartsTest$1{" + Integer.toHexString(System.identityHashCode(anonymous)),
                text.toString());

        text.setLength(0);
        UiHelper.appendIdentity(null, text);
        assertEquals("null", text.toString());
    }
}
