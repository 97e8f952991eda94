package media.respawn.app.ui.offline

import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds

import kotlinx.coroutines.withTimeoutOrNull

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult

import media.respawn.shared.bookmarks.Bookmark
import media.respawn.shared.bookmarks.BookmarkShelf
import media.respawn.shared.offline.ReadableArticle

/**
 * The window in which a bookmark change can still be undone. The change itself
 * is applied at once; this only bounds how long the undo is offered.
 */
val BOOKMARK_UNDO_WINDOW = 8.seconds

/**
 * Flip one article's bookmark and offer to take it back.
 *
 * The change itself is NOT deferred to the snackbar's dismissal. It is applied
 * immediately, and undo simply calls the inverse, so there are no pending
 * queues to keep in order.
 *
 * Returns once the snackbar has been settled, so the caller can settle its own
 * state afterwards.
 */
internal suspend fun changeBookmark(
    shelf: BookmarkShelf,
    host: SnackbarHostState,
    article: ReadableArticle,
    wasBookmarked: Boolean,
    texts: BookmarkUndoTexts,
    window: Duration = BOOKMARK_UNDO_WINDOW,
) {
    // The undo closure reads the same wasBookmarked flag, so undo always applies the exact inverse
    // of the change made here.
    if (wasBookmarked) {
        shelf.unbookmark(article.article.id)
    } else {
        shelf.bookmark(article)
    }
    offerUndo(
        host,
        message = if (wasBookmarked) texts.removed else texts.added,
        actionLabel = texts.undo,
        window = window,
        undo = {
            if (wasBookmarked) shelf.bookmark(article) else shelf.unbookmark(article.article.id)
        },
    )
}

/**
 * Remove a bookmarked row from the library page and offer to restore it.
 *
 * The bookmark is removed at once; undo puts it back with the [title] and
 * [category] it was shown with.
 */
internal suspend fun removeBookmark(
    shelf: BookmarkShelf,
    host: SnackbarHostState,
    bookmark: Bookmark,
    title: String,
    category: String,
    texts: BookmarkUndoTexts,
    window: Duration = BOOKMARK_UNDO_WINDOW,
) {
    // The removal is applied before the snackbar appears. Undo goes through restore with the shown
    // title and category, because only the post id is available here, not a ReadableArticle.
    shelf.unbookmark(bookmark.postId)
    offerUndo(
        host,
        message = texts.removed,
        actionLabel = texts.undo,
        window = window,
        undo = {
            shelf.restore(
                bookmark.postId,
                title = title,
                category = category,
            )
        },
    )
}

/**
 * Show the undo snackbar and settle it before this returns.
 *
 * The snackbar is shown with an indefinite duration, and `showSnackbar`
 * suspends until it goes away, so without the timeout below the caller could
 * hang. The timeout is not a nicety.
 *
 * Any snackbar already showing is dismissed first, so only the latest change
 * is offered for undo.
 */
private suspend fun offerUndo(
    host: SnackbarHostState,
    message: String,
    actionLabel: String,
    window: Duration,
    undo: () -> Unit,
) {
    // Replace whatever snackbar is showing; its undo is no longer offered.
    host.currentSnackbarData?.dismiss()

    // Without a timeout the indefinite snackbar keeps this coroutine alive
    // until something else dismisses it.
    val result = withTimeoutOrNull(window) {
        // With an indefinite duration, only the window decides when the offer expires; the
        // snackbar's own timing never ends it.
        host.showSnackbar(
            message = message,
            actionLabel = actionLabel,
            duration = SnackbarDuration.Indefinite,
        )
    }
    // A timeout yields null, and a dismissal, including one caused by a newer offerUndo, yields
    // Dismissed. Only an explicit tap on the action reverts the change.
    if (result == SnackbarResult.ActionPerformed) undo()
}
