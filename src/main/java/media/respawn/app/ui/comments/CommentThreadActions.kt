package media.respawn.app.ui.comments

import media.respawn.shared.comments.CommentSort

/**
 * [CommentItemActions] plus the thread-level callbacks the top bar and footer need, grouped rather
 * than passed flat.
 */
class CommentThreadActions(
    val onBack: () -> Unit,
    val onSort: (CommentSort) -> Unit,
    val onLoadMore: () -> Unit,
    val onLoadReplies: (parentId: String) -> Unit,
    val onRetry: () -> Unit,
    val item: CommentItemActions,
)
