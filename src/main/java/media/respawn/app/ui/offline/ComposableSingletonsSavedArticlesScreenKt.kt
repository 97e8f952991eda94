/*
 * Holds shared composable lambdas for the saved-articles screen: list item bodies for section
 * headers, the guest hint and the bottom spacer, a snackbar renderer, and several preview states.
 * Each preview calls SavedArticlesContent with five arguments, in this order: a fixed
 * SavedContent, a ShelfState, a default OfflineQuota, previewActions and a SnackbarHostState held
 * with remember so it survives recomposition. The previews differ only in their data. They cover
 * signed out versus signed in (the first ShelfState argument), a failed bookmark sync, a mix of
 * offline statuses and sources, and a pending undo snackbar. In the preview with every status, the
 * SavedContent total of 3664000 equals the sum of the five article sizes (2400000 + 64000 + 0 +
 * 1200000 + 0). The single-article previews likewise pass 1200000 both as the article size and as
 * the total.
 */
package media.respawn.app.ui.offline

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.windowInsetsBottomHeight
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarData
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import java.io.IOException

import media.respawn.app.R
import media.respawn.app.ui.components.RespawnSnackbar
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.bookmarks.BookmarkSync
import media.respawn.shared.net.ApiResult
import media.respawn.shared.offline.MissingPictures
import media.respawn.shared.offline.OfflineFailure
import media.respawn.shared.offline.OfflineQuota
import media.respawn.shared.offline.OfflineSource
import media.respawn.shared.offline.OfflineStatus

/**
 * Every member is a val, so each lambda is built once when the object is first used and then
 * reused. Call sites get the same instance on every recomposition instead of a new lambda each
 * time.
 */
internal object ComposableSingletonsSavedArticlesScreenKt {
    /**
     * Bookmarks section header for a lazy list; the LazyItemScope receiver lets it be passed
     * directly as an item's content. Its text is read from resources, so it follows the current
     * locale.
     */
    val bookmarksHeader: @Composable LazyItemScope.() -> Unit = {
        SectionHeader(stringResource(R.string.bookmarks_section))
    }

    /**
     * Hint placed in the bookmarks section, shown in the theme's secondary text color at bodySmall
     * size. Judging by its use in guestPreview, it fits the signed-out state, where ShelfState's
     * first argument is false and the bookmark list is empty.
     */
    val guestBookmarksHint: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = stringResource(R.string.bookmarks_guest),
            color = RespawnTheme.colors.textSecondary,
            style = MaterialTheme.typography.bodySmall,
        )
    }

    // Keeps the last list item clear of the navigation bar.
    val navigationBarSpacer: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.windowInsetsBottomHeight(WindowInsets.navigationBars))
    }

    /**
     * Header for the recent-articles section, which is the second SavedContent list. In
     * everyStatusPreview, that list holds the articles whose source is OfflineSource.Recent, while
     * the bookmarks list holds the Explicit ones.
     */
    val recentHeader: @Composable LazyItemScope.() -> Unit = {
        SectionHeader(stringResource(R.string.offline_section_recent))
    }

    /**
     * Has the shape of the snackbar slot that Material3's SnackbarHost expects. It draws each
     * SnackbarData with RespawnSnackbar, so the message and the action label come from the data
     * passed into showSnackbar.
     */
    val snackbar: @Composable (SnackbarData) -> Unit = {
        RespawnSnackbar(it)
    }

    // Guest: signed out, nothing saved.
    val guestPreview: @Composable () -> Unit = {
        SavedArticlesContent(
            SavedContent(emptyList(), emptyList(), 0L),
            ShelfState(false, BookmarkSync.Idle, 0),
            OfflineQuota(),
            previewActions,
            remember { SnackbarHostState() },
        )
    }

    // Signed in, nothing saved.
    val signedInEmptyPreview: @Composable () -> Unit = {
        SavedArticlesContent(
            SavedContent(emptyList(), emptyList(), 0L),
            ShelfState(true, BookmarkSync.Idle, 0),
            OfflineQuota(),
            previewActions,
            remember { SnackbarHostState() },
        )
    }

    // Bookmark sync failed for lack of network.
    val syncFailedPreview: @Composable () -> Unit = {
        SavedArticlesContent(
            SavedContent(
                listOf(
                    previewBookmark(
                        previewArticle(
                            "a",
                            "Как получить незерит в Майнкрафте",
                            "Видеоигры",
                            OfflineStatus.Ready,
                            OfflineSource.Explicit,
                            1200000L,
                        ),
                    ),
                ),
                emptyList(),
                1200000L,
            ),
            ShelfState(true, BookmarkSync.Failed(ApiResult.NetworkFailure(IOException("offline"))), 2),
            OfflineQuota(),
            previewActions,
            remember { SnackbarHostState() },
        )
    }

    // Bookmarks and recent articles in every offline status.
    val everyStatusPreview: @Composable () -> Unit = {
        SavedArticlesContent(
            SavedContent(
                listOf(
                    previewBookmark(
                        previewArticle(
                            "a",
                            "Как снизить пинг в играх 2026: эффективные способы для стабильного соединения",
                            "Технологии",
                            OfflineStatus.Ready,
                            OfflineSource.Explicit,
                            2400000L,
                        ),
                    ),
                    previewBookmark(
                        previewArticle(
                            "b",
                            "Как пройти It Takes Two на 100%: секреты, боссы и мини-игры",
                            "Видеоигры",
                            OfflineStatus.Partial(MissingPictures.Downloading),
                            OfflineSource.Explicit,
                            64000L,
                        ),
                    ),
                    previewBookmark(
                        previewArticle(
                            "c",
                            "Топ-20 лучших сериалов Netflix",
                            "Кино и сериалы",
                            OfflineStatus.NeedsNetwork,
                            OfflineSource.Explicit,
                            0L,
                        ),
                    ),
                    previewBookmark(
                        null,
                        "g",
                        "Съёмки битвы в «Доме Дракона»",
                        true,
                    ),
                ),
                listOf(
                    previewArticle(
                        "d",
                        "«Ностромо» в «Чужом» — один из самых страшных кораблей в истории кино",
                        "Кино и сериалы",
                        OfflineStatus.Ready,
                        OfflineSource.Recent,
                        1200000L,
                    ),
                    previewArticle(
                        "e",
                        "Как получить незерит в Майнкрафте",
                        "Видеоигры",
                        OfflineStatus.Failed(OfflineFailure.NoSpace),
                        OfflineSource.Recent,
                        0L,
                    ),
                ),
                3664000L,
            ),
            ShelfState(true, BookmarkSync.Idle, 0),
            OfflineQuota(),
            previewActions,
            remember { SnackbarHostState() },
        )
    }

    // Shows the undo snackbar that follows removing a bookmark.
    val undoSnackbarPreview: @Composable () -> Unit = {
        val snackbars = remember { SnackbarHostState() }
        val removed = stringResource(R.string.snackbar_unbookmarked)
        val undo = stringResource(R.string.action_undo)
        LaunchedEffect(removed) {
            // showSnackbar suspends until the snackbar is dismissed or its action is pressed.
            // Indefinite duration keeps it on screen so the preview stays visible. Because
            // LaunchedEffect is keyed on the resolved message, the snackbar is shown again only if
            // that string changes, such as after a locale switch, and not on every recomposition.
            snackbars.showSnackbar(removed, undo, duration = SnackbarDuration.Indefinite)
        }
        SavedArticlesContent(
            SavedContent(
                listOf(
                    previewBookmark(
                        previewArticle(
                            "a",
                            "Как получить незерит в Майнкрафте",
                            "Видеоигры",
                            OfflineStatus.Ready,
                            OfflineSource.Explicit,
                            1200000L,
                        ),
                    ),
                ),
                emptyList(),
                1200000L,
            ),
            ShelfState(true, BookmarkSync.Idle, 0),
            OfflineQuota(),
            previewActions,
            snackbars,
        )
    }
}
