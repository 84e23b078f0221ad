package app.cache.init

import android.content.Context
import app.core.StorageHelper
import java.io.File

/**
 * Keeps the core JS on disk: the current core, and the one it replaced, which a rollback restores.
 */
class RollbackHandler(context: Context) : StorageHelper {
    private val dir = File(context.filesDir, "hyprmx_core")
    private val current = File(dir, "core.js")
    private val previous = File(dir, "core_previous.js")

    override fun initialize() {
        dir.mkdirs()
    }

    /** Throws FileNotFoundException when no core has been stored. */
    override fun loadCoreJs(): String = current.inputStream().use { it.readBytes().toString(Charsets.UTF_8) }

    override fun saveCoreJs(coreJs: String): Boolean = runCatching {
        if (current.exists() && current.readText() != coreJs) current.copyTo(previous, overwrite = true)
        current.writeText(coreJs)
    }.isSuccess

    /** False when there is no earlier core to go back to. */
    override fun purgeFailedUpgrade(): Boolean = previous.exists() && previous.renameTo(current)
}
