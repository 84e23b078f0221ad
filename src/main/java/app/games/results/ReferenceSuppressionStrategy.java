package app.games.results;

import cache.SuppressionCache;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.util.List;
import java.util.Objects;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

public final class ReferenceSuppressionStrategy extends SuppressionStrategy {

    public final SuppressionCache suppressionCache = new SuppressionCache();

    @Override
    public final void addSuppressed(Throwable t, Throwable suppressed) {
        // This check runs before the null check, so passing null for both throws
        // IllegalArgumentException.
        if (suppressed == t) {
            throw new IllegalArgumentException("Self suppression is not allowed.", suppressed);
        }
        Objects.requireNonNull(suppressed, "The suppressed exception cannot be null.");
        // Lists are keyed by throwable identity. When a throwable is collected, its key is
        // enqueued and removed below.
        SuppressionCache weakMap = this.suppressionCache;
        // Drop entries whose throwables have been garbage collected.
        for (Reference<? extends Throwable> poll = ((ReferenceQueue) weakMap.queue).poll(); poll != null; poll = ((ReferenceQueue) weakMap.queue).poll()) {
            ((ConcurrentHashMap) weakMap.map).remove(poll);
        }
        // This lookup key has no queue, so it is never enqueued. It only has to match by identity
        // and hash.
        List list = (List) ((ConcurrentHashMap) weakMap.map).get(new SuppressionKey(t, null));
        if (list == null) {
            list = new Vector(2);
            // Only stored keys register with the queue. If another thread inserted first, its list
            // is used so no addition is lost.
            List existing = (List) ((ConcurrentHashMap) weakMap.map).putIfAbsent(new SuppressionKey(t, (ReferenceQueue) weakMap.queue), list);
            if (existing != null) {
                list = existing;
            }
        }
        List suppressedList = list;

        // Vector's add is synchronized, so concurrent calls for the same throwable append to one
        // list.
        suppressedList.add(suppressed);
    }
}
