package media.respawn.app.ui.comments

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import media.respawn.shared.comments.CommentsTarget

/** Test tag of the comment thread. */
const val COMMENT_THREAD_TAG = "comment-thread"

private const val HIGHLIGHT_CONTEXT = 0.25f

/** Placeholder rows shown while the thread loads. */
private const val SKELETON_ROWS = 4

/**
 * The thread for one comment id: looks the id up and opens the found target's thread, hands
 * off-app comments to the web, and offers a retry when the lookup fails.
 */
@Composable
fun CommentScreen(id: String, environment: CommentsEnvironment, navigation: CommentsNavigation) {
    // A new lookup is made only when the environment or id changes.
    val lookup = remember(environment, id) { environment.comments.get(id) }
    val anew = rememberOpenedAnew()
    // Runs once per lookup: a fresh open looks the id up again, otherwise the lookup only starts.
    LaunchedEffect(lookup) { if (anew) lookup.lookUpAnew() else lookup.start() }
    when (val current = lookup.state.collectAsState().value) {
        CommentLookupState.Locating -> LookupPane(navigation.onBack) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
        }
        is CommentLookupState.Found -> {
            val hub = current.holder
            // Keyed on the holder, so the thread starts once per found target rather than on every
            // recomposition; a new holder starts its own thread.
            LaunchedEffect(hub) { current.thread.start() }
            ThreadPane(current.holder, current.title, environment, navigation)
        }
        // Off the app the web shows it. Mark the hand-off consumed before opening, so a
        // re-render cannot open it twice.
        is CommentLookupState.OffApp -> {
            // Saveable, so the consumed flag survives activity recreation and the web page is not
            // opened again after restore.
            val handled = rememberSaveable { mutableStateOf(false) }
            LaunchedEffect(current.url) {
                if (!handled.value) {
                    handled.value = true
                    navigation.onOpenWeb(current.url)
                    navigation.onBack()
                }
            }
            LookupPane(navigation.onBack) {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
            }
        }
        is CommentLookupState.Failed -> LookupPane(navigation.onBack) {
            // Remembered per lookup, so the retry callback keeps one reference across
            // recompositions.
            CommentFailed(current.failure, remember(lookup) { lookup::lookUpAnew })
        }
    }
}

/**
 * Shows the thread of [target] under [title]. On a fresh open the thread reloads, otherwise
 * it starts.
 */
@Composable
fun CommentThreadScreen(
    target: CommentsTarget,
    title: String,
    environment: CommentsEnvironment,
    navigation: CommentsNavigation,
) {
    val holder = remember(environment, target) { environment.threads.get(target) }
    val anew = rememberOpenedAnew()
    // Runs once per holder: a fresh open reloads the thread, otherwise it only starts.
    LaunchedEffect(holder) { if (anew) holder.thread.reload() else holder.thread.start() }
    ThreadPane(holder, title, environment, navigation)
}

/**
 * Built once, on first use; it has no paths, so it draws nothing.
 */
private val NoIcon: ImageVector by lazy {
    ImageVector.Builder("NoIcon", 24.dp, 24.dp, 24f, 24f).build()
}
