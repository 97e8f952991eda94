/*
 * Persists a session token, push tag and user id, each in its own sealed file, and reports
 * unreadable files to separate loss listeners. Token reads go through a process-wide cache keyed
 * by file name and guarded by one shared mutex, so only the first read per file name touches disk.
 * A lost token also clears the push tag and user id files, caches null and then notifies the token
 * listener. Push tag and user id reads skip the cache and lock. write and clear hold the lock and
 * clear the dependent files before touching the token.
 */
package media.respawn.shared.store

import android.content.Context
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import media.respawn.shared.net.SessionTokenStore

/**
 * Durable session-token storage backed by Android Keystore sealed files.
 *
 * The session token, push tag and user id each live in their own sealed file.
 * Wire [SessionLossListener] so a lost file is reported to the session owner.
 */
class KeystoreSessionTokenStore(
    context: Context,
    private val lossListener: SessionLossListener,
    private val pushTagLossListener: SessionLossListener,
    private val userIdLossListener: SessionLossListener,
    keyAlias: String = DEFAULT_KEY_ALIAS,
    private val fileName: String = DEFAULT_FILE_NAME,
    pushTagKeyAlias: String = DEFAULT_PUSH_TAG_KEY_ALIAS,
    pushTagFileName: String = DEFAULT_PUSH_TAG_FILE_NAME,
    userIdKeyAlias: String = DEFAULT_USER_ID_KEY_ALIAS,
    userIdFileName: String = DEFAULT_USER_ID_FILE_NAME,
    ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
) : SessionTokenStore {
    /**
     * Wrapping the nullable token lets a cached null, meaning known absent, differ from a missing
     * map entry, meaning not yet read.
     */
    private class TokenRead(val token: String?)

    private val sealed = KeystoreSealedFile(
        context = context,
        keyAlias = keyAlias,
        fileName = fileName,
        aad = AAD,
        ioDispatcher = ioDispatcher,
    )

    private val sealedPushTag = KeystoreSealedFile(
        context = context,
        keyAlias = pushTagKeyAlias,
        fileName = pushTagFileName,
        aad = PUSH_TAG_AAD,
        ioDispatcher = ioDispatcher,
    )

    private val sealedUserId = KeystoreSealedFile(
        context = context,
        keyAlias = userIdKeyAlias,
        fileName = userIdFileName,
        aad = USER_ID_AAD,
        ioDispatcher = ioDispatcher,
    )

    /**
     * Present and Absent return from token() inside the inline withLock, which releases the mutex.
     * Only the Lost value leaves the block as `lost`. A cached entry, even null, is served until
     * write, clear or forgetTokensRead changes it.
     */
    override suspend fun token(): String? {
        val lost = tokensLock.withLock {
            tokensRead[fileName]?.let { return it.token }

            when (val read = sealed.read()) {
                is KeystoreSealedFile.Read.Present -> {
                    // Malformed UTF-8 throws CharacterCodingException here rather than
                    // substituting characters, and nothing is cached, so the next call reads the
                    // file again.
                    val decoded = read.bytes.decodeToString(throwOnInvalidSequence = true)
                    tokensRead[fileName] = TokenRead(decoded)
                    return decoded
                }

                KeystoreSealedFile.Read.Absent -> {
                    tokensRead[fileName] = TokenRead(null)
                    return null
                }

                is KeystoreSealedFile.Read.Lost -> {
                    // A lost token also clears the retained push tag and user id.
                    sealedPushTag.clear()
                    sealedUserId.clear()
                    val tokenLoss = TokenRead(null)
                    // Caching null means later token() calls return null without reading the file
                    // or notifying the listener again.
                    tokensRead[fileName] = tokenLoss
                    read
                }
            }
        }
        // The loss is reported after the lock is released.
        lossListener.onSessionLost(lost.reason, lost.cause)
        return null
    }

    suspend fun pushTag(): String? = readOwned(sealedPushTag, pushTagLossListener)

    suspend fun userId(): String? = readOwned(sealedUserId, userIdLossListener)

    /**
     * Seals a fresh login result: the session token, push tag and user id are
     * written together under the token lock.
     */
    suspend fun write(token: String, pushTag: String, userId: String) {
        // Empty values are rejected with IllegalArgumentException before the lock is taken, so no
        // file is cleared.
        require(token.isNotEmpty()) { "Session token must not be empty" }
        require(pushTag.isNotEmpty()) { "Push tag must not be empty" }
        require(userId.isNotEmpty()) { "User id must not be empty" }
        tokensLock.withLock {
            // Dropping the cache entry first means that if a later step throws, the next token()
            // reads whatever is on disk.
            tokensRead.remove(fileName)
            sealedPushTag.clear()
            sealedUserId.clear()
            sealed.write(token.encodeToByteArray())
            // The cache is updated as soon as the token file is written, before the push tag and
            // user id writes.
            tokensRead[fileName] = TokenRead(token)
            sealedPushTag.write(pushTag.encodeToByteArray())
            sealedUserId.write(userId.encodeToByteArray())
        }
    }

    /**
     * This takes neither tokensLock nor the cache, so it can run alongside token reads and writes.
     */
    suspend fun writePushTag(pushTag: String) {
        require(pushTag.isNotEmpty()) { "Push tag must not be empty" }
        sealedPushTag.write(pushTag.encodeToByteArray())
    }

    suspend fun writeUserId(userId: String) {
        require(userId.isNotEmpty()) { "User id must not be empty" }
        sealedUserId.write(userId.encodeToByteArray())
    }

    suspend fun clear() = tokensLock.withLock {
        tokensRead.remove(fileName)
        sealedPushTag.clear()
        sealedUserId.clear()
        sealed.clear()
        val tokenClear = TokenRead(null)
        // The cached null lets later token() calls return null without a disk read.
        tokensRead[fileName] = tokenClear
    }

    /**
     * Each call reads the file, without cache or lock, so a Lost file notifies the given listener
     * on every call.
     */
    private suspend fun readOwned(
        file: KeystoreSealedFile,
        lossListener: SessionLossListener,
    ): String? =
        when (val read = file.read()) {
            is KeystoreSealedFile.Read.Present ->
                read.bytes.decodeToString(throwOnInvalidSequence = true)

            KeystoreSealedFile.Read.Absent -> null

            is KeystoreSealedFile.Read.Lost -> {
                lossListener.onSessionLost(read.reason, read.cause)
                null
            }
        }

    companion object {
        /**
         * Living in the companion, this mutex serializes token reads, writes and clears across all
         * instances in the process.
         */
        private val tokensLock: Mutex = Mutex()

        // Token reads cached per file name, shared by all instances in the process.
        private val tokensRead: MutableMap<String, TokenRead> = mutableMapOf()

        /**
         * Forgets the token reads cached by this process.
         */
        internal suspend fun forgetTokensRead() = tokensLock.withLock { tokensRead.clear() }

        /**
         * Each of the three files gets its own key alias and file name by default.
         */
        const val DEFAULT_KEY_ALIAS: String = "media.respawn.session-token"
        const val DEFAULT_FILE_NAME: String = "session-token.bin"
        const val DEFAULT_PUSH_TAG_KEY_ALIAS: String = "media.respawn.session-push-tag"
        const val DEFAULT_PUSH_TAG_FILE_NAME: String = "session-push-tag.bin"
        const val DEFAULT_USER_ID_KEY_ALIAS: String = "media.respawn.session-user-id"
        const val DEFAULT_USER_ID_FILE_NAME: String = "session-user-id.bin"
        private const val AAD: String = "media.respawn.session-token.v1"
        private const val PUSH_TAG_AAD: String = "media.respawn.session-push-tag.v1"
        private const val USER_ID_AAD: String = "media.respawn.session-user-id.v1"
    }
}
