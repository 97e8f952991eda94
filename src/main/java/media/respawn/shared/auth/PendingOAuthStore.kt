package media.respawn.shared.auth

/**
 * The persistent home for an in-flight hand-off flow's record. The bytes hold a
 * flow's secrets, so an implementation must keep them out of logs and out of
 * reach of other apps.
 */
public interface PendingOAuthStore {
    /** Whatever is stored now. */
    public suspend fun read(): StoredPendingOAuth

    /** Store [record]. */
    public suspend fun write(record: ByteArray)

    /** Forget the stored value. */
    public suspend fun clear()
}
