package media.respawn.shared.comments

import media.respawn.shared.api.CommentStateId
import media.respawn.shared.api.models.Comment
import media.respawn.shared.api.models.CommentThread
import media.respawn.shared.api.models.CommentViewer

/** The thread's own comment, without its loaded replies. */
fun CommentThread.withoutReplies() = Comment(
    id,
    parentId,
    state,
    author,
    content,
    attachment,
    createdAt,
    editedAt,
    stats,
    revision,
    viewer,
    repliesCount,
)

/**
 * Depth-first: a branch is checked before its replies, so the first match in tree order wins.
 * Returns null when the id is absent at every depth.
 */
internal fun List<CommentBranch>.find(id: String): CommentBranch? {
    for (branch in this) {
        if (branch.id == id) return branch
        branch.replies.find(id)?.let { return it }
    }
    return null
}

/**
 * Every level is rebuilt, matching or not; a matched branch is passed whole to change, and its own
 * replies are not searched further.
 */
internal fun List<CommentBranch>.updated(
    id: String,
    change: (CommentBranch) -> CommentBranch,
): List<CommentBranch> = map { branch ->
    if (branch.id == id) change(branch)
    else branch.copy(replies = branch.replies.updated(id, change))
}

internal fun List<CommentBranch>.without(id: String): List<CommentBranch> {
    val out = ArrayList<CommentBranch>()
    for (branch in this) {
        when {
            // Dropping the branch here also drops its whole reply subtree.
            branch.id == id -> Unit
            // find scans the full subtree, so removal reaches any depth. Example: a parent with
            // repliesCount 3 losing a direct reply shows 2; a count of 0 stays 0.
            branch.replies.find(id) != null -> {
                val replies = branch.replies.without(id)
                // Only lower the replies count when a direct reply was removed here.
                val lossesOne = replies.size < branch.replies.size
                out += branch.copy(
                    comment =
                        if (lossesOne) {
                            branch.comment.copy(
                                repliesCount = (branch.comment.repliesCount - 1).coerceAtLeast(0),
                            )
                        } else {
                            branch.comment
                        },
                    replies = replies,
                )
            }
            else -> out += branch
        }
    }
    return out
}

/**
 * A deleted placeholder that keeps the comment's place in the tree: the
 * author, content and attachment are cleared and the viewer's relationship
 * is reset.
 */
internal fun Comment.stub(): Comment =
    copy(
        state = CommentStateId.Deleted.raw,
        author = null,
        content = "",
        attachment = null,
        viewer = viewer?.let {
            // Only a present viewer is reset; a null viewer stays null.
            CommentViewer(null, null, false, false)
        },
    )

/** Every branch, at any depth, whose replies failed to load. */
internal fun List<CommentBranch>.failedReplies(): List<CommentBranch> =
    flatMap { branch ->
        (if (branch.repliesFailure != null) listOf(branch) else emptyList()) +
            branch.replies.failedReplies()
    }
