package cache;

import java.lang.ref.ReferenceQueue;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import app.games.results.SuppressionKey;

/**
 * The weak-identity map behind ReferenceSuppressionStrategy: suppressed throwables by the throwable
 * they belong to, and the queue that reports collected keys.
 */
public final class SuppressionCache {
    public final ReferenceQueue<Throwable> queue = new ReferenceQueue<>();
    public final ConcurrentHashMap<SuppressionKey, List<Throwable>> map = new ConcurrentHashMap<>();
}
