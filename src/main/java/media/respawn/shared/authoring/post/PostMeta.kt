package media.respawn.shared.authoring.post

import media.respawn.shared.api.models.EditorPost
import media.respawn.shared.api.models.EditorPostCapabilities

/**
 * Post facts the editor reads alongside the content: workflow status, any rejection reason,
 * whether the post has a live draft ([hasLiveDraft]), the server [capabilities], and the post's
 * [path].
 */
data class PostMeta(
    val status: String,
    val rejectionReason: String?,
    val hasLiveDraft: Boolean,
    val capabilities: EditorPostCapabilities,
    val path: String?,
) {
    /** Whether the post is published or scheduled. */
    val live: Boolean get() = status == STATUS_PUBLISHED || status == STATUS_SCHEDULED

    companion object {
        /**
         * Status is matched exactly against these two strings, so any other value, including a
         * differently cased one, makes live false.
         */
        private const val STATUS_PUBLISHED = "published"
        private const val STATUS_SCHEDULED = "scheduled"

        /**
         * Copies each field one for one with nothing derived, so live follows whatever status the
         * server sent.
         */
        fun of(post: EditorPost) = PostMeta(
            status = post.status,
            rejectionReason = post.rejectionReason,
            hasLiveDraft = post.hasLiveDraft,
            capabilities = post.capabilities,
            path = post.path,
        )
    }
}
