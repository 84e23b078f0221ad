package app.core;

import java.io.Closeable;

/**
 * Extends Closeable so the session resource can be released with close() or try-with-resources.
 */
public interface CloseableSession extends Closeable {}
