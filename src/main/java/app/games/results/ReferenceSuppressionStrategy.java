/*
 * Records suppressed throwables for each exception in a cache keyed by weak, identity-based
 * SuppressionKey entries. Each call first purges keys whose throwables were collected, then finds
 * or creates the list for the exception and appends to it.
 */
package app.games.results;

import cache.SuppressionCache;

import java.lang.ref.Reference;
import java.util.List;
import java.util.Objects;
import java.util.Vector;

public final class ReferenceSuppressionStrategy extends SuppressionStrategy {

    public final SuppressionCache suppressionCache = new SuppressionCache();

    @Override
    public final void addSuppressed(Throwable exception, Throwable suppressed) {
        // Checked before the null check, so this rejection comes first.
        if (suppressed == exception) {
            throw new IllegalArgumentException("Self suppression is not allowed.", suppressed);
        }
        Objects.requireNonNull(suppressed, "The suppressed exception cannot be null.");
        SuppressionCache weakMap = this.suppressionCache;
        // Drop entries whose throwables have been garbage collected.
        for (Reference<? extends Throwable> clearedKey = weakMap.queue.poll(); clearedKey != null; clearedKey = weakMap.queue.poll()) {
            weakMap.map.remove(clearedKey);
        }
        // A probe key without a queue is enough for lookup, because equality uses the identity
        // hash and the referent; only stored keys are registered with the queue.
        List list = weakMap.map.get(new SuppressionKey(exception, null));
        if (list == null) {
            list = new Vector(2);
            // If another list was stored for this exception meanwhile, putIfAbsent returns it and
            // that list is used, so additions are not split across lists.
            List existing = weakMap.map.putIfAbsent(new SuppressionKey(exception, weakMap.queue), list);
            if (existing != null) {
                list = existing;
            }
        }

        list.add(suppressed);
    }
}
