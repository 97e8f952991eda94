package media.respawn.app.ui.comments

import media.respawn.shared.comments.CommentsRepository
import media.respawn.shared.comments.CommentsTarget
import media.respawn.shared.net.ApiResult

/**
 * The result of resolving a link to a comment thread. Once found, the thread is held in a
 * [CommentThreadHolder].
 */
sealed interface CommentLookupState {
    /** The link is still being resolved. */
    data object Locating : CommentLookupState

    /**
     * The thread was found; [holder] keeps its repository and writer.
     *
     * @param title the title shown for the thread.
     */
    data class Found(
        val target: CommentsTarget,
        val title: String,
        val holder: CommentThreadHolder,
    ) : CommentLookupState {
        /**
         * A getter in the class body, so the repository stays out of the generated equals,
         * hashCode and copy, and is always read from the holder.
         */
        val thread: CommentsRepository get() = holder.thread
    }

    /** The link does not resolve to a comment thread in the app. */
    data class OffApp(val url: String) : CommentLookupState

    /** The lookup failed with [failure]. */
    data class Failed(val failure: ApiResult.Failure) : CommentLookupState
}
