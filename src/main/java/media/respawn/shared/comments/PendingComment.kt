/*
 * Serializable pairing of a string key with a comment draft.
 */
package media.respawn.shared.comments

import kotlinx.serialization.Serializable

@Serializable
public data class PendingComment(
    public val key: String,
    public val draft: CommentDraft,
)
