package media.respawn.app.ui.comments

import media.respawn.shared.comments.CommentBranch

/**
 * Flatten [branches] into rows, depth first: each comment, then its loaded replies, then a
 * more-replies slot where one is needed. Indentation stops at [MAX_INDENT_DEPTH].
 */
internal fun commentRows(branches: List<CommentBranch>, highlighted: String?): List<CommentRow> =
    buildList {
        branches.forEach { addBranch(this, it, depth = 0, highlighted) }
    }

private fun addBranch(
    rows: MutableList<CommentRow>,
    branch: CommentBranch,
    depth: Int,
    highlighted: String?,
) {
    val indent = depth.coerceAtMost(MAX_INDENT_DEPTH)
    rows += CommentRow.Item(branch.comment, indent, highlighted = branch.id == highlighted)
    branch.replies.forEach { addBranch(rows, it, depth + 1, highlighted) }
    // The slot shows while more replies exist, while a reply page is loading, or after it failed.
    if (branch.moreReplies || branch.repliesLoading || branch.repliesFailure != null) {
        // Aligned with the replies: a parent at depth 2 puts the slot at 3, and any parent at
        // depth 3 or deeper puts it at 4.
        val slotIndent = (depth + 1).coerceAtMost(MAX_INDENT_DEPTH)
        // With repliesCount 10 and 3 loaded, remaining is 7. If more are loaded than counted, it
        // stays at 0.
        rows += CommentRow.MoreReplies(
            parentId = branch.id,
            indent = slotIndent,
            shown = branch.replies.size,
            remaining = (branch.comment.repliesCount - branch.replies.size).coerceAtLeast(0),
            loading = branch.repliesLoading,
            failure = branch.repliesFailure,
        )
    }
}

/** Where indentation stops. */
internal const val MAX_INDENT_DEPTH = 4
