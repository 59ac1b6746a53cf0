/*
 * Runs one test over the outline object's helpers: string joiners are merged and rendered, read
 * and write lock views are taken from one StampedLock, an IOException is wrapped with its cause
 * kept, and a per-class constructor cache is read.
 */
package kotlinx.coroutines.time;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.StringJoiner;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.StampedLock;

import kotlinx.coroutines.internal.ClassValueCtorCache$cache$1;
import org.junit.Test;

public class TimeKtApiModelOutlineTest {

    private final TimeKtApiModelOutline outline = TimeKtApiModelOutline.INSTANCE;

    @Test
    public void joinersLocksExceptionsAndCache() throws Exception {
        StringJoiner joiner = outline.createJoiner(", ", "[", "]");
        joiner.add("a");
        StringJoiner other = outline.createJoiner("-", "{", "}");
        other.add("b").add("c");
        // Merging appends other's content "b-c" with its own delimiter but without its braces, so
        // the first joiner renders "[a, b-c]".
        assertSame(joiner, outline.mergeJoiners(joiner, other));
        assertEquals("[a, b-c]", outline.joinerToString(joiner));
        // A joiner with nothing added renders only its prefix and suffix.
        assertEquals("<>", outline.joinerToString(outline.createJoiner(",", "<", ">")));

        StampedLock lock = outline.newStampedLock();
        Lock read = outline.readLockOf(lock);
        read.lock();
        assertTrue(lock.isReadLocked());
        // The read hold must end here; otherwise the write lock below would wait forever.
        read.unlock();
        Lock write = outline.writeLockOf(lock);
        write.lock();
        assertTrue(lock.isWriteLocked());
        write.unlock();

        IOException cause = new IOException("disk");
        assertSame(cause, outline.toUncheckedIOException(cause).getCause());

        ClassValueCtorCache$cache$1 cache = new ClassValueCtorCache$cache$1();
        Constructor<?> ctor = (Constructor<?>) outline.getFromCache(cache, StringBuilder.class);
        assertEquals(StringBuilder.class, ctor.newInstance().getClass());
        // Integer has no public no-argument constructor, so the cache holds null.
        assertNull(outline.getFromCache(cache, Integer.class));
    }
}
