package media.respawn.shared.auth

/** What a [PendingOAuthStore] holds. */
sealed interface StoredPendingOAuth {
    /** Nothing is stored. */
    data object Absent : StoredPendingOAuth

    /** The stored [record]. It holds a flow's secrets, so [toString] gives only its size. */
    class Present(val record: ByteArray) : StoredPendingOAuth {
        override fun toString(): String = "Present(${record.size} bytes)"
    }

    /** Something is stored but cannot be read; [reason] names why. */
    data class Unreadable(val reason: String, val cause: Throwable?) : StoredPendingOAuth
}
