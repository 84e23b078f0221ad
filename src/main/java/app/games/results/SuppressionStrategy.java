/*
 * Single hook for attaching a suppressed throwable to an exception.
 */
package app.games.results;

public abstract class SuppressionStrategy {
    public abstract void addSuppressed(Throwable exception, Throwable suppressed);
}
