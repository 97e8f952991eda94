package media.respawn.app.ui.article

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.layoutBounds
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import media.respawn.app.R
import media.respawn.app.ui.article.blocks.BlockEnvironment
import media.respawn.app.ui.article.blocks.LinkTarget
import media.respawn.app.ui.article.blocks.articleBlocks
import media.respawn.app.ui.components.RespawnIconButton
import media.respawn.app.ui.components.RespawnIconToggleButton
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.video.VideoHost
import media.respawn.shared.api.models.Article
import media.respawn.shared.article.SiteDestination
import media.respawn.shared.offline.OfflineSource
import media.respawn.shared.offline.ReadableArticle
import media.respawn.shared.offline.SavedArticle

/** Top-bar icon actions, shown only when an article is available. */
@Composable
private fun RowScope.ArticleTopBarActions(
    article: Article?,
    bookmarked: Boolean,
    onBookmark: () -> Unit,
    onShare: (Article) -> Unit,
    onMenuOne: () -> Unit,
    onMenuTwo: (Article) -> Unit,
    onMenuThree: () -> Unit,
) {
    // With no article, none of the three actions appear. Inside this branch the article is
    // non-null, so the lambdas capture it without null checks.
    if (article != null) {
        RespawnIconToggleButton(
            icon = RespawnIcons.bookmark,
            contentDescription = stringResource(R.string.action_bookmark),
            checked = bookmarked,
            onCheckedChange = { onBookmark() },
        )
        RespawnIconButton(
            icon = RespawnIcons.share,
            contentDescription = stringResource(R.string.article_share),
            onClick = { onShare(article) },
        )
        ArticleMenu(
            onFirst = onMenuOne,
            onSecond = { onMenuTwo(article) },
            onThird = onMenuThree,
        )
    }
}

/** The scrolling article body: header, blocks, poll, tags, games, source, rating, afterword and insets. */
@Suppress("LongParameterList")
@Composable
private fun ArticleBody(
    host: VideoHost,
    state: LazyListState,
    offline: ReadableArticle.Offline?,
    onOfflineCopy: () -> Unit,
    article: Article,
    saved: SavedArticle?,
    onAuthorClick: (String) -> Unit,
    onSeriesClick: (String) -> Unit,
    onTagSelected: (String) -> Unit,
    part: ArticlePart,
    actions: ArticlePartActions,
    load: ArticleLoad,
    environment: BlockEnvironment,
    source: ArticleSource?,
    onRate: (Int) -> Unit,
    onReport: (String) -> Unit,
    afterword: ArticleAfterword,
    authorActions: AfterwordActions,
) {
    LazyColumn(
        // Laid out against the video host's viewport bounds.
        modifier = Modifier.fillMaxSize().layoutBounds(host.viewport).testTag("article"),
        state = state,
        contentPadding = PaddingValues(bottom = RespawnSpacing.s8),
    ) {
        item(contentType = "header") {
            Column {
                // The banner sits above the header in the same item, so it scrolls away with it.
                if (offline != null) OfflineCopyBanner(offline, onOfflineCopy)
                // Offline status is shown only for explicitly saved articles.
                ArticleHeader(
                    article = article,
                    offlineStatus = saved?.status.takeIf { saved?.source == OfflineSource.Explicit },
                    onAuthorClick = onAuthorClick,
                    onSeriesClick = onSeriesClick,
                    onTagSelected = onTagSelected,
                )
            }
        }
        // Item order here is the on-screen order: the header first, then the body blocks, then the
        // poll, tags, games and source.
        articleBlocks(article.body.blocks)
        article.poll?.let { poll ->
            item(key = "article-poll", contentType = "poll") {
                ArticlePoll(
                    poll = poll,
                    part = part.poll,
                    signedIn = part.signedIn,
                    actions = actions,
                    modifier =
                        Modifier.padding(horizontal = RespawnSpacing.gutter)
                            .padding(top = RespawnSpacing.s5),
                )
            }
        }
        // The cast requires load to be ArticleLoad.Loaded; any other state throws
        // ClassCastException. The cast also smart-casts load, so load.article below needs no
        // second cast.
        if ((load as ArticleLoad.Loaded).article.tags.isNotEmpty()) {
            item(key = "article-tags", contentType = "tags") {
                ArticleTags(
                    load.article.tags,
                    onTagSelected,
                    Modifier.padding(horizontal = RespawnSpacing.gutter)
                        .padding(top = RespawnSpacing.s5)
                        .testTag("article-tags"),
                )
            }
        }
        if (article.games.isNotEmpty()) {
            item(key = "article-games", contentType = "games") {
                // Game slugs are routed as in-app site destinations through the block environment,
                // not opened directly.
                ArticleGames(
                    games = article.games,
                    onOpen = { slug ->
                        environment.onLink(LinkTarget.InApp(SiteDestination.Game(slug)))
                    },
                    modifier =
                        Modifier.padding(horizontal = RespawnSpacing.gutter)
                            .padding(top = RespawnSpacing.s5)
                            .testTag("article-games"),
                )
            }
        }
        // The source item is left out entirely when source is null, and so takes no top padding.
        if (source != null) {
            item(key = "article-source", contentType = "source") {
                // The item scope is passed through so the item can use scope-only modifiers.
                ArticleSourceItem(source, environment, this)
            }
        }
        // The rating item is always added, whatever the poll, tags or games hold.
        item(key = "article-rating", contentType = "rating") {
            ArticleRatingItem(load, part, actions, onRate, onReport, this)
        }
        articleAfterword(afterword, authorActions)
        // Trailing spacer that clears the navigation bar.
        item(contentType = "insets") { Spacer(Modifier.navigationBarsPadding()) }
    }
}
