/*
 * Maps an API comment target to a typed subject by its kind, keeping the target id as the ref.
 */
package media.respawn.shared.comments

import media.respawn.shared.api.models.CommentTarget

/** The subject of a comments flow, identified by a stable ref. */
sealed interface CommentsTarget {
    val ref: String

    data class Post(override val ref: String) : CommentsTarget

    data class Test(override val ref: String) : CommentsTarget

    companion object {
        /**
         * Returns null for an unknown kind, so callers must handle unsupported targets.
         */
        fun of(target: CommentTarget): CommentsTarget? =
            when (target.kindId) {
                CommentTargetKind.Post -> Post(target.id)
                CommentTargetKind.Test -> Test(target.id)
                is CommentTargetKind.Unknown -> null
            }
    }
}
