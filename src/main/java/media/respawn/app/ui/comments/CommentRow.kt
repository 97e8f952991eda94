package media.respawn.app.ui.comments

import media.respawn.shared.api.models.Comment
import media.respawn.shared.net.ApiResult

/** One row of the flattened comment list, with a key a lazy list can use. */
sealed interface CommentRow {
    /** `comment:` plus the comment id, or `replies:` plus the id of the comment the slot hangs off. */
    val key: String
    /** Display depth, clamped to [MAX_INDENT_DEPTH]. */
    val indent: Int

    data class Item(
        val comment: Comment,
        override val indent: Int,
        /** Whether this comment is the highlighted one. */
        val highlighted: Boolean,
    ) : CommentRow {
        override val key: String get() = "comment:${comment.id}"
    }

    /**
     * Placed after the branch's loaded replies, one level deeper than its parent.
     */
    data class MoreReplies(
        val parentId: String,
        override val indent: Int,
        /** How many replies the branch already holds. */
        val shown: Int,
        /** `total - shown` (floored at 0): the replies not loaded yet. */
        val remaining: Int,
        /** A reply page is in flight for this branch. */
        val loading: Boolean,
        val failure: ApiResult.Failure?,
    ) : CommentRow {
        /**
         * The prefix keeps this key apart from the parent comment's own key, which is built from
         * the same id, since lazy list keys must be unique.
         */
        override val key: String get() = "replies:$parentId"
    }
}
