package media.respawn.shared.auth

/**
 * Where [AuthRepository] keeps the session: the token, the device push tag and the user id. A null
 * read means nothing is stored.
 */
interface SessionTokenVault {
    suspend fun token(): String?

    /** Stores a new session's token, push tag and user id together. */
    suspend fun write(token: String, pushTag: String, userId: String)

    suspend fun pushTag(): String?

    suspend fun writePushTag(pushTag: String)

    suspend fun userId(): String?

    suspend fun writeUserId(userId: String)

    /** Forgets all three. */
    suspend fun clear()
}
