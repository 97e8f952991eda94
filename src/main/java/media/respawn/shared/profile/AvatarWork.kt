package media.respawn.shared.profile

/**
 * The avatar-work sub-state: whether an avatar change is in flight and, while an upload runs, how far
 * through it the bytes are.
 */
sealed interface AvatarWork {
    /** No avatar change in flight. */
    data object Idle : AvatarWork

    /** Uploading the picked bytes, with the progress so far. */
    data class Uploading(val sentBytes: Long, val totalBytes: Long) : AvatarWork

    /** Removing the avatar. */
    data object Removing : AvatarWork
}
