package media.respawn.shared.authoring

/**
 * Pin state of a post by its author. [canPin] tells whether the pin may be changed.
 */
public data class ProfilePin(
    public val postId: String,
    public val authorId: String,
    public val pinned: Boolean,
    public val canPin: Boolean,
)
