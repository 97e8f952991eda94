package media.respawn.shared.auth

import android.content.Context
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import media.respawn.shared.store.KeystoreSealedFile

/**
 * A [PendingOAuthStore] that keeps the pending OAuth record sealed on-device in a
 * [KeystoreSealedFile], under its own [keyAlias] and [fileName].
 */
class KeystorePendingOAuthStore(
    context: Context,
    keyAlias: String = DEFAULT_KEY_ALIAS,
    fileName: String = DEFAULT_FILE_NAME,
    ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
) : PendingOAuthStore {

    /**
     * All reads, writes and clears go through this one sealed file, so a record is always stored
     * under the fixed AAD, whatever alias or file name is passed.
     */
    private val sealed = KeystoreSealedFile(context, keyAlias, fileName, AAD, ioDispatcher)

    /**
     * Lost becomes Unreadable rather than Absent, keeping the reason's name and cause, so callers
     * can tell a damaged record from one never written.
     */
    override suspend fun read(): StoredPendingOAuth = when (val read = sealed.read()) {
        is KeystoreSealedFile.Read.Present -> StoredPendingOAuth.Present(read.bytes)
        KeystoreSealedFile.Read.Absent -> StoredPendingOAuth.Absent
        is KeystoreSealedFile.Read.Lost -> StoredPendingOAuth.Unreadable(read.reason.name, read.cause)
    }

    override suspend fun write(record: ByteArray) = sealed.write(record)

    override suspend fun clear() = sealed.clear()

    public companion object {
        /** The Keystore alias this store's key lives under by default. */
        public const val DEFAULT_KEY_ALIAS: String = "media.respawn.oauth-pending"

        /** The file the sealed record lives in by default. */
        public const val DEFAULT_FILE_NAME: String = "oauth-pending.bin"

        /** The associated data that binds sealed records to this store. */
        private const val AAD = "media.respawn.oauth-pending.v1"
    }
}
