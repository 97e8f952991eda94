package media.respawn.shared.store

import android.content.Context
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import media.respawn.shared.net.InstallIdStore

/**
 * Android implementation of [InstallIdStore] in no-backup storage.
 */
public class AndroidInstallIdStore(
    context: Context,
    fileName: String = DEFAULT_FILE_NAME,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
) : InstallIdStore {
    /**
     * Only the application context is kept, so a long-lived store does not hold on to an Activity.
     */
    private val file = NoBackupFile(context.applicationContext, fileName)

    /**
     * Reads the current installation id file if present; invalid UTF-8 throws.
     */
    override suspend fun read(): String? = withContext(ioDispatcher) {
        lock.withLock {
            // A null from readOrNull is returned as null, not decoded.
            file.readOrNull()?.decodeToString(throwOnInvalidSequence = true)
        }
    }

    /**
     * Writes the installation id.
     */
    override suspend fun write(id: String) {
        withContext(ioDispatcher) {
            lock.withLock {
                file.write(id.encodeToByteArray())
            }
        }
    }

    /**
     * The lock lives in the companion, so instances with different file names also wait on each
     * other.
     */
    public companion object {
        /** Default installation id file name. */
        public const val DEFAULT_FILE_NAME: String = "install-id"

        // Shared across all instances so reads and writes of the file never overlap.
        private val lock = Mutex()
    }
}
