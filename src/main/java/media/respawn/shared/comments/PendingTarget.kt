/*
 * Serializable form of a comments target, reduced to an API input kind and a reference string.
 */
package media.respawn.shared.comments

import kotlinx.serialization.Serializable

import media.respawn.shared.api.models.CommentTargetInputKind

@Serializable
public data class PendingTarget(
    public val kind: CommentTargetInputKind,
    public val ref: String,
) {
    public companion object {
        /**
         * Maps Post to POST and Test to TEST, carrying over ref; this when has no else branch, so
         * a new CommentsTarget subtype needs its own branch here.
         */
        public fun of(target: CommentsTarget): PendingTarget = when (target) {
            is CommentsTarget.Post -> PendingTarget(CommentTargetInputKind.POST, target.ref)
            is CommentsTarget.Test -> PendingTarget(CommentTargetInputKind.TEST, target.ref)
        }
    }
}
