package core

/**
 * Result of loading the core JavaScript.
 */
sealed class CoreLoadResult {

    /**
     * Failed load; the error message is not kept.
     */
    class Failure(error: String) : CoreLoadResult()

    /**
     * Successful load.
     * @property newCoreJS the loaded core JavaScript.
     */
    class Success(val newCoreJS: String) : CoreLoadResult()
}
