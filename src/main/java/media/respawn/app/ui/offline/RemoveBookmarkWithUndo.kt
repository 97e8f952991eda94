/*
 * Removes a bookmark by passing every argument unchanged to removeBookmark, including the snackbar
 * host and undo texts.
 */
package media.respawn.app.ui.offline

import androidx.compose.material3.SnackbarHostState

import media.respawn.shared.bookmarks.Bookmark
import media.respawn.shared.bookmarks.BookmarkShelf

internal suspend fun removeBookmarkWithUndo(
    shelf: BookmarkShelf,
    state: SnackbarHostState,
    bookmark: Bookmark,
    title: String,
    category: String,
    texts: BookmarkUndoTexts,
) {
    removeBookmark(shelf, state, bookmark, title, category, texts)
}
