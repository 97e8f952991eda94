package media.respawn.shared.comments

/**
 * Persisted slot for a serialized [PendingComment].
 */
public interface PendingCommentStore {
    /**
     * Null stands for an empty slot when read and when written.
     */
    public suspend fun read(): String?
    public suspend fun write(text: String?)
}
