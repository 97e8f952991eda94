package media.respawn.app.ui.offline

import android.widget.Toast

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Immutable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.LocalContext

import media.respawn.app.R
import media.respawn.shared.bookmarks.BookmarkShelf
import media.respawn.shared.offline.OfflineArticles

/**
 * What the offline UI needs from the process, bundled so it travels as one
 * value through the tree instead of each screen growing the same parameters.
 */
@Immutable
internal class OfflineEnvironment(
    val library: OfflineArticles,
    val bookmarks: BookmarkShelf,
)

/**
 * Surface a failed bookmark save as a toast and clear the failure.
 *
 * A null [postId] matches any failure; otherwise only a failure for that
 * post is shown.
 */
@Composable
internal fun BookmarkFailureToast(
    bookmarks: BookmarkShelf,
    postId: String?,
) {
    val context = LocalContext.current
    val failure by bookmarks.failure.collectAsState()

    /**
     * The effect restarts whenever failure changes; a null value shows nothing.
     */
    LaunchedEffect(failure) {
        val failed = failure ?: return@LaunchedEffect
        // A failure for another post is left uncleared here, so a toast for that post can still
        // show it.
        if (postId != null && failed.postId != postId) return@LaunchedEffect
        Toast.makeText(context, R.string.bookmark_failed, Toast.LENGTH_SHORT).show()
        // Only a matching failure is cleared, and only after its toast is shown.
        bookmarks.dismissFailure()
    }
}
