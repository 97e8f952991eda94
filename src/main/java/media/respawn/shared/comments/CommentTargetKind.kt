/*
 * Maps a raw target-kind string to a typed kind. fromRaw looks the string up among the known kinds
 * by exact match and otherwise wraps it in Unknown, and the two extension properties apply that
 * lookup to the kind of an API target.
 */
package media.respawn.shared.comments

import media.respawn.shared.api.models.CommentTarget
import media.respawn.shared.api.models.UserCommentTarget

/**
 * The kind of a comment target. [Post] and [Test] are the known kinds; [Unknown] keeps any other
 * raw value.
 */
public sealed interface CommentTargetKind {
    public val raw: String

    public data object Post : CommentTargetKind {
        override val raw: String = "post"

        override fun toString(): String = "Post"
    }

    public data object Test : CommentTargetKind {
        override val raw: String = "test"

        override fun toString(): String = "Test"
    }

    public data class Unknown(override val raw: String) : CommentTargetKind

    public companion object {
        public val known: List<CommentTargetKind> = listOf(Post, Test)

        /**
         * Matching is case-sensitive, so "Post" yields Unknown("Post"), not Post.
         */
        public fun fromRaw(raw: String): CommentTargetKind = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}

public val CommentTarget.kindId: CommentTargetKind
    get() = CommentTargetKind.fromRaw(kind)

public val UserCommentTarget.kindId: CommentTargetKind
    get() = CommentTargetKind.fromRaw(kind)
