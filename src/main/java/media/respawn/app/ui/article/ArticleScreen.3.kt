package media.respawn.app.ui.article

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import media.respawn.app.R
import media.respawn.app.ui.article.blocks.BlockEnvironment
import media.respawn.app.ui.article.blocks.LocalBlockEnvironment
import media.respawn.app.ui.components.RespawnTopAppBar
import media.respawn.app.ui.components.TopBarNavigation
import media.respawn.app.ui.feed.ReportShownItems
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.app.ui.video.LocalOfflineCopy
import media.respawn.app.ui.video.LocalVideoHost
import media.respawn.app.ui.video.rememberVideoHost
import media.respawn.shared.api.models.Article
import media.respawn.shared.offline.ReadableArticle
import media.respawn.shared.offline.SavedArticle
import media.respawn.shared.offline.withSavedPictures

@Composable
fun ArticleContent(
    load: ArticleLoad,
    saved: SavedArticle?,
    pictures: Map<String, String> = emptyMap(),
    environment: (Article) -> BlockEnvironment,
    onBack: () -> Unit,
    onRetry: () -> Unit,
    bookmarked: Boolean,
    onToggleBookmark: () -> Unit,
    snackbars: SnackbarHostState,
    onShare: (Article) -> Unit,
    onOpenOnSite: (Article) -> Unit,
    onEdit: () -> Unit,
    onReport: () -> Unit,
    onOpenFeed: () -> Unit,
    onOpenAuthor: (String) -> Unit,
    onOpenCategory: (String) -> Unit,
    onOpenTag: (String) -> Unit,
    onOpenComments: (Article) -> Unit,
    part: ArticlePart,
    partActions: ArticlePartActions,
    afterword: ArticleAfterword,
    afterwordActions: AfterwordActions,
    onAfterwordShown: (Any) -> Unit,
) {
    // This is created above the `when`, so scroll position and the shown-item reporting survive a
    // switch between loading, failed and loaded states.
    val state = rememberLazyListState()
    // Only the afterword items are reported as shown.
    val onShown = remember(onAfterwordShown) {
        { key: Any ->
            if (key == "afterword-next" || key == "afterword-test") {
                // Any other key is dropped, so the rest of the list is never forwarded to
                // onAfterwordShown.
                onAfterwordShown(key)
            }
            Unit
        }
    }
    ReportShownItems(state, onShown)
    // derivedStateOf makes this recompose only when the flag flips, not on every scroll. It stays
    // false while item 0 is partly scrolled off, and turns true once item 1 is the first visible.
    val scrolled by remember { derivedStateOf { state.firstVisibleItemIndex > 0 } }
    // The loaded article, if any; the top bar uses it for its title and actions.
    val loadedArticle = (load as? ArticleLoad.Loaded)?.article

    // The full screen surface, with the snackbar pinned at the bottom above the
    // navigation bar.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(RespawnTheme.colors.background),
        contentAlignment = Alignment.TopStart,
    ) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The title shows in the top bar only once the list has scrolled.
            val title = if (scrolled) {
                // Before a load completes this is empty even when scrolled.
                loadedArticle?.title.orEmpty()
            } else {
                ""
            }
            RespawnTopAppBar(
                title = title,
                navigation = TopBarNavigation(
                    icon = RespawnIcons.arrowLeft,
                    contentDescription = stringResource(R.string.action_back),
                    onClick = onBack,
                ),
                scrolled = scrolled,
                actions = {
                    // Bookmark, share, edit, open-on-site and report actions.
                    articleTopBarActions(
                        article = loadedArticle,
                        bookmarked = bookmarked,
                        onToggleBookmark = onToggleBookmark,
                        onShare = onShare,
                        onEdit = onEdit,
                        onOpenOnSite = onOpenOnSite,
                        onReport = onReport,
                        scope = this,
                    )
                },
            )

            when (load) {
                // Loading and failed states get no block environment or video host locals.
                ArticleLoad.Loading -> ArticleSkeleton()
                is ArticleLoad.Failed -> ArticleError(
                    failure = load.failure,
                    onRetry = onRetry,
                    onOpenFeed = onOpenFeed,
                )
                is ArticleLoad.Loaded -> {
                    // Environment, displayed article and source are recomputed
                    // only when their inputs change.
                    val offline = load.readable as? ReadableArticle.Offline
                    // The `environment` lambda is not a key, so passing a new lambda alone does
                    // not rebuild the environment; only a different article does.
                    val blockEnvironment = remember(load.article) { environment(load.article) }
                    // A new pictures map re-applies saved pictures to the same article.
                    val displayed = remember(load.article, pictures) {
                        load.article.withSavedPictures(pictures)
                    }
                    // This is keyed on the environment too, so a rebuilt environment with a
                    // different articleUrl recomputes the source.
                    val sourceUrl = remember(load.article, blockEnvironment) {
                        articleSourceOf(load.article.sourceUrl, blockEnvironment.articleUrl)
                    }
                    // The host is created only in the loaded branch, so it is dropped and rebuilt
                    // whenever the screen leaves and re-enters that state.
                    val videos = rememberVideoHost()
                    CompositionLocalProvider(
                        LocalBlockEnvironment provides blockEnvironment,
                        LocalVideoHost provides videos,
                        LocalOfflineCopy provides (offline != null),
                    ) {
                        // `article` receives the saved copy, while `displayed` is the loaded
                        // article with saved pictures applied.
                        articleContentBody(
                            host = videos,
                            state = state,
                            offline = offline,
                            onRetry = onRetry,
                            displayed = displayed,
                            article = saved,
                            onOpenAuthor = onOpenAuthor,
                            onOpenCategory = onOpenCategory,
                            onOpenTag = onOpenTag,
                            part = part,
                            partActions = partActions,
                            load = load,
                            environment = blockEnvironment,
                            sourceUrl = sourceUrl,
                            onShare = onShare,
                            onOpenComments = onOpenComments,
                            afterword = afterword,
                            afterwordActions = afterwordActions,
                        )
                    }
                }
            }
        }

        // This is declared after the Column in the Box, so snackbars draw over the article
        // content.
        SnackbarHost(
            hostState = snackbars,
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .windowInsetsPadding(WindowInsets.navigationBars)
                .padding(horizontal = RespawnSpacing.gutter, vertical = RespawnSpacing.s3),
            snackbar = { data -> Snackbar(data) },
        )
    }
}
