package media.respawn.app.ui.article

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.State

import media.respawn.app.ui.offline.BookmarkUndoTexts
import media.respawn.app.ui.offline.changeBookmark
import media.respawn.shared.bookmarks.BookmarkShelf
import media.respawn.shared.offline.ReadableArticle

/** Toggles the bookmark of [current], offering an undo snackbar with the default duration. */
internal suspend fun articleScreenBookmarkToggle(shelf: BookmarkShelf, snackbars: SnackbarHostState, current: ReadableArticle, undoTexts: BookmarkUndoTexts, bookmarkedState: State<Boolean>) {
    // The state is read at call time, so the toggle acts on the bookmark status shown now rather
    // than an earlier snapshot.
    changeBookmark(shelf, snackbars, current, bookmarkedState.value, undoTexts)
}
