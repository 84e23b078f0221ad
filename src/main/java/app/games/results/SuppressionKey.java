/*
 * Weak reference to a throwable that acts as a map key by identity. Two keys match when they hold
 * the same object, however the throwable overrides equals.
 */
package app.games.results;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.Objects;

public final class SuppressionKey extends WeakReference<Throwable> {

    public final int identityHash;

    public SuppressionKey(Throwable referent, ReferenceQueue<Throwable> queue) {
        super(referent, queue);
        Objects.requireNonNull(referent, "The referent cannot be null");
        // Cached so hashCode stays the same after the referent is cleared, letting a cleared key
        // still be found and removed.
        this.identityHash = System.identityHashCode(referent);
    }

    @Override
    public final boolean equals(Object other) {
        if (other == null) {
            return false;
        }
        // Exact class match: a subclass instance never equals a SuppressionKey.
        if (other.getClass() != SuppressionKey.class) {
            return false;
        }
        if (this == other) {
            return true;
        }
        SuppressionKey suppressionKey = (SuppressionKey) other;
        if (this.identityHash != suppressionKey.identityHash) {
            return false;
        }
        // Reference identity, not Throwable.equals.
        return get() == suppressionKey.get();
    }

    @Override
    public final int hashCode() {
        return this.identityHash;
    }
}
