/*
 * Stateless one-line helpers that each forward to a single JDK or library call, covering exception
 * wrapping, cache lookup, string joining, futures, stamped locks and streams, so no call order or
 * shared state is involved.
 */
package kotlinx.coroutines.time

import java.io.IOException
import java.io.UncheckedIOException
import java.util.StringJoiner
import java.util.concurrent.CompletableFuture
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.StampedLock
import java.util.stream.Stream

import kotlinx.coroutines.internal.`ClassValueCtorCache$cache$1`

object TimeKtApiModelOutline {
    fun toUncheckedIOException(e: IOException): UncheckedIOException {
        return UncheckedIOException(e)
    }

    fun getFromCache(cache: `ClassValueCtorCache$cache$1`, clazz: Class<*>): Any? {
        return cache.get(clazz)
    }

    /**
     * With nothing added, the result is just the prefix followed by the suffix.
     */
    fun joinerToString(joiner: StringJoiner): String {
        return joiner.toString()
    }

    fun createJoiner(delimiter: CharSequence, prefix: CharSequence, suffix: CharSequence): StringJoiner {
        return StringJoiner(delimiter, prefix, suffix)
    }

    /**
     * The same joiner is mutated and returned; the other joiner's content is added without its
     * prefix or suffix.
     */
    fun mergeJoiners(joiner: StringJoiner, other: StringJoiner): StringJoiner {
        return joiner.merge(other)
    }

    fun newCompletableFuture(): CompletableFuture<Any?> {
        return CompletableFuture()
    }

    /**
     * Lock views share state with the given StampedLock.
     */
    fun readLockOf(lock: StampedLock): Lock {
        return lock.asReadLock()
    }

    fun newStampedLock(): StampedLock {
        return StampedLock()
    }

    /**
     * An empty array yields an empty stream.
     */
    fun streamOf(values: Array<Any?>): Stream<Any?> {
        return Stream.of(*values)
    }

    fun noOp() {
        // This space is intentionally left blank.
    }

    fun writeLockOf(lock: StampedLock): Lock {
        return lock.asWriteLock()
    }
}
