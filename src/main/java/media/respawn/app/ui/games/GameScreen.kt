/*
 * Renders the game detail page for one slug as a Compose screen. GameScreen gets a page object
 * from the catalog, starts it, and collects its detail and price-history states; it then hands
 * them to the stateless GameContent. GameContent picks the skeleton, the failure panel or the
 * loaded list by the detail's CatalogLoad state. The loaded list is a LazyColumn built by
 * gameItems, whose fixed item order decides when the top bar shows the title. Optional sections
 * such as AI analysis, requirements, screenshots, trailer, series, similar games and news appear
 * only when the detail carries data for them.
 */
package media.respawn.app.ui.games

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import coil3.compose.AsyncImagePainter
import media.respawn.app.R
import media.respawn.app.ui.article.ArticleHost
import media.respawn.app.ui.article.blockEnvironmentOf
import media.respawn.app.ui.article.rememberArticleHost
import media.respawn.app.ui.article.blocks.LocalBlockEnvironment
import media.respawn.app.ui.article.blocks.VideoEmbedView
import media.respawn.app.ui.components.PostRowCard
import media.respawn.app.ui.components.RespawnIconButton
import media.respawn.app.ui.components.RespawnTag
import media.respawn.app.ui.components.EmptyState
import media.respawn.app.ui.components.Skeleton
import media.respawn.app.ui.components.SkeletonContainer
import media.respawn.app.ui.components.TagStyle
import media.respawn.app.ui.feed.cardCover
import media.respawn.app.ui.feed.postCardUi
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.taxonomy.LoadFailedState
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.app.ui.video.WithVideoHost
import media.respawn.shared.api.GameTrailerPlatformId
import media.respawn.shared.api.platformId
import media.respawn.shared.api.models.GameDetail
import media.respawn.shared.api.models.GamePriceHistory
import media.respawn.shared.api.models.GameTrailer
import media.respawn.shared.api.models.VideoEmbedBlock
import media.respawn.shared.games.GameFacetRef
import media.respawn.shared.games.GameFilter
import media.respawn.shared.games.GameFilterKind
import media.respawn.shared.games.releaseYear
import media.respawn.shared.net.ApiErrorCode
import media.respawn.shared.net.ApiResult
import media.respawn.shared.taxonomy.CatalogLoad

/** Subtree tag marking the game page. */
const val GAME_SCREEN_TAG: String = "game-screen"

/** Hero cover slot. */
private val CoverSlot = 360.dp

/** One screenshot-strip thumbnail. */
private val ScreenshotWidth = 224.dp

/** Slim related-news cover. */
private val NewsCoverWidth = 96.dp

/**
 * The game page for [slug]: builds the page per slug and environment, starts it, and renders
 * its detail and price history.
 */
@Suppress("LongMethod")
@Composable
fun GameScreen(
    slug: String,
    environment: GamesEnvironment,
    navigation: GameNavigation,
    subscribe: @Composable (gameId: String, modifier: Modifier) -> Unit,
) {
    // Keyed on both slug and environment, so opening another game or swapping the environment
    // builds a fresh page; recompositions with the same keys reuse the existing one.
    val page = remember(slug, environment) { environment.catalog.game(slug) }
    // Keyed on the page, so start runs once per page instance; a new page restarts it, and leaving
    // the screen cancels the effect's coroutine.
    LaunchedEffect(page) { page.start() }
    val detail by page.detail.state.collectAsState()
    val prices by page.prices.state.collectAsState()
    val host = rememberArticleHost()
    // Saved with LazyListState.Saver, so the scroll position survives configuration changes and
    // state restoration, not just recomposition.
    val listState = rememberSaveable(saver = LazyListState.Saver) { LazyListState() }
    // Passed down only to the price-history card.
    val today = rememberCatalogToday()
    // All state is resolved here, so GameContent stays stateless and can be driven directly with
    // fixed CatalogLoad values.
    GameContent(
        detail = detail,
        subscribe = subscribe,
        prices = prices,
        today = today,
        listState = listState,
        navigation = navigation,
        host = host,
        onRetry = page::retry,
    )
}

/**
 * The game page body, rendered from the given [detail] state: a top bar whose title appears
 * once the in-content head has scrolled out of view, then the page, its failure panel, or a
 * skeleton while loading.
 */
@Suppress("LongMethod")
@Composable
fun GameContent(
    detail: CatalogLoad<GameDetail>,
    subscribe: @Composable (gameId: String, modifier: Modifier) -> Unit,
    prices: CatalogLoad<GamePriceHistory>,
    today: String,
    listState: LazyListState,
    navigation: GameNavigation,
    host: ArticleHost,
    onRetry: () -> Unit,
) {
    // Null for every state but Loaded, which hides both the bar title and the share button until
    // data arrives.
    val game = (detail as? CatalogLoad.Loaded)?.value

    // Collapse the title into the top bar once the in-content head has scrolled out of view.
    val showBarTitle by remember(listState) {
        // Relies on gameItems putting the cover at index 0 and the head at index 1. Index 1 still
        // shows the head, so the bar title stays hidden. Index 2 (scores) means the head is fully
        // off screen, so the title appears. derivedStateOf recomposes readers only when the
        // boolean flips, not on every scroll frame.
        derivedStateOf { listState.firstVisibleItemIndex > 1 }
    }

    // The top bar sits outside the list, so it stays fixed while the content scrolls under it.
    Column(modifier = Modifier.fillMaxSize().background(RespawnTheme.colors.background)) {
        GameTopBar(
            title = if (game != null && showBarTitle) game.title else null,
            onBack = navigation.onBack,
            onShare = game?.let { { host.share(it.title, it.url) } },
        )
        // The branches cover all four CatalogLoad states, and only Loaded builds the list, so
        // listState is tied to a LazyColumn only after data arrives.
        when (detail) {
            is CatalogLoad.Loaded -> {
                val blockEnvironment =
                    remember(detail.value.url, host) {
                        // Article blocks are given the page URL and host, and any destination they
                        // request is routed to navigation.onOpenSite; the callback's second
                        // argument is ignored. The value is remembered per URL and host so that
                        // blocks are not handed a new environment on each recomposition.
                        blockEnvironmentOf(detail.value.url, host) { destination, _ ->
                            navigation.onOpenSite(destination)
                        }
                    }
                // Provides the block environment to everything composed inside the list.
                CompositionLocalProvider(LocalBlockEnvironment provides blockEnvironment) {
                    // The viewport modifier from WithVideoHost goes on the LazyColumn itself, so
                    // the video host measures against the scrolling viewport.
                    WithVideoHost { viewportModifier ->
                        LazyColumn(
                            state = listState,
                            modifier =
                                Modifier.fillMaxSize().then(viewportModifier).testTag(GAME_SCREEN_TAG),
                            contentPadding = PaddingValues(bottom = RespawnSpacing.s8),
                        ) {
                            gameItems(
                                game = detail.value,
                                prices = prices,
                                today = today,
                                navigation = navigation,
                                host = host,
                                onRetry = onRetry,
                                subscribe = subscribe,
                            )
                        }
                    }
                }
            }
            is CatalogLoad.Failed -> GameFailed(detail.failure, onRetry)
            // Not-loaded and loading look the same, so the first frame before start takes effect
            // does not flash a different layout.
            CatalogLoad.Loading,
            CatalogLoad.NotLoaded,
            -> GameSkeleton()
        }
    }
}

/** Flat top bar on the screen background: back, the collapsing title, and optional share. */
@Composable
private fun GameTopBar(title: String?, onBack: () -> Unit, onShare: (() -> Unit)?) {
    // Insets are applied only for the top and horizontal sides, because the bar sits at the top
    // and the list below handles its own bottom padding.
    Row(
        modifier =
            Modifier.fillMaxWidth()
                .background(RespawnTheme.colors.background)
                .windowInsetsPadding(WindowInsets.safeDrawing.only(WindowInsetsSides.Top + WindowInsetsSides.Horizontal))
                .heightIn(min = 56.dp)
                .padding(horizontal = RespawnSpacing.s1),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        RespawnIconButton(icon = RespawnIcons.arrowLeft, contentDescription = stringResource(R.string.action_back), onClick = onBack)
        // The weighted box fills the middle even when the title is null, so the share button stays
        // pinned to the end.
        Box(modifier = Modifier.weight(1f).padding(start = RespawnSpacing.s1)) {
            if (title != null) {
                // A single line with ellipsis and no soft wrap, so long titles never make the bar
                // taller than its 56 dp minimum.
                Text(title, style = MaterialTheme.typography.titleLarge, color = RespawnTheme.colors.textPrimary, maxLines = 1, overflow = TextOverflow.Ellipsis, softWrap = false)
            }
        }
        // Share is offered only once a game is loaded, because the caller passes null otherwise.
        if (onShare != null) {
            RespawnIconButton(icon = RespawnIcons.share, contentDescription = stringResource(R.string.game_share), onClick = onShare)
        }
    }
}

/** The page rows, in display order. */
@Suppress("LongParameterList")
private fun LazyListScope.gameItems(
    game: GameDetail,
    prices: CatalogLoad<GamePriceHistory>,
    today: String,
    navigation: GameNavigation,
    host: ArticleHost,
    onRetry: () -> Unit,
    subscribe: @Composable (gameId: String, modifier: Modifier) -> Unit,
) {
    // Each padded row extends pad with its own top padding, so the gutter and the vertical spacing
    // stack on one modifier.
    val gutter = RespawnSpacing.gutter
    val pad = Modifier.padding(horizontal = gutter)
    // Stable string keys let the list keep scroll position and item state when optional rows below
    // appear or disappear. Cover and head must stay first, because the bar-title threshold counts
    // item indexes.
    item("cover") { GameHero(game) }
    item("head") { GameHead(game, pad) }
    item("scores") { GameScores(game, pad.padding(top = 14.dp)) }
    item("facts") { GameFacts(game, pad.padding(top = 10.dp)) }
    item("buy") { GameBuy(game, host, pad.padding(top = RespawnSpacing.s3)) }
    // The subscribe slot comes from the caller and receives the game id and the padded modifier to
    // lay out with.
    item("subscribe") { subscribe(game.id, pad.padding(top = RespawnSpacing.s3)) }
    item("about") { GameAbout(game, navigation, pad.padding(top = RespawnSpacing.s4)) }
    // The price card always gets a row, even while prices are loading or failed, and it shares the
    // page's retry callback.
    item("prices") { PriceHistoryCard(prices, game, today, onRetry, pad.padding(top = RespawnSpacing.s4)) }
    // Each optional row is added only when its data is present.
    game.ai?.let { item("ai") { AiAnalysisCard(it, pad.padding(top = RespawnSpacing.s3)) } }
    game.systemRequirements?.let { item("requirements") { SystemRequirementsSection(it, pad.padding(top = RespawnSpacing.s2)) } }
    // Screenshots take no gutter padding because the shelf runs edge to edge; its title pads
    // itself instead.
    if (game.screenshots.isNotEmpty()) {
        item("screenshots") { Screenshots(game.screenshots) }
    }
    game.trailer?.let { item("trailer") { Trailer(it, host, pad) } }
    if (game.series != null) item("series") { SeriesShelf(game, navigation) }
    if (game.similar.isNotEmpty()) item("similar") { SimilarShelf(game, navigation) }
    // Checks the total rather than the list of items, so the section appears whenever the backend
    // reports any related news.
    if (game.news.total > 0) newsItems(game, navigation)
    // Links always close the page, after any optional sections.
    item("links") { GameLinks(game, host, pad.padding(top = RespawnSpacing.s4)) }
}

/** The landscape cover in a 16∶9 box, its bottom gradient fading the art into the screen background. */
@Composable
private fun GameHero(detail: GameDetail) {
    // The gradient ends in the same colour as the screen background, so the cover blends into the
    // page with no visible edge.
    val bg = RespawnTheme.colors.background
    Box(
        modifier = Modifier.fillMaxWidth().aspectRatio(16f / 9f),
        contentAlignment = Alignment.TopStart,
    ) {
        // The cover fills the 16:9 box, whose height follows the screen width.
        GameCover(
            logo = detail.logo,
            slotWidth = CoverSlot,
            modifier = Modifier.matchParentSize(),
        )
        // Fade the cover into the screen background.
        Box(
            modifier =
                Modifier.matchParentSize()
                    .background(Brush.verticalGradient(0.55f to Color.Transparent, 1f to bg)),
        )
    }
}

/** First genre, first tag and release-year chips, the title, and the developers · release date line. */
@Composable
private fun GameHead(detail: GameDetail, modifier: Modifier = Modifier) {
    // The chip row shows at most three chips: the first genre, the first tag and the year. An
    // empty list or a missing date just drops its chip.
    val c = RespawnTheme.colors
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        FlowRow(horizontalArrangement = Arrangement.spacedBy(RespawnSpacing.s2)) {
            detail.genres.firstOrNull()?.let { RespawnTag(label = it.name) }
            detail.tags.firstOrNull()?.let { RespawnTag(label = it.name, style = TagStyle.Neutral) }
            detail.releaseDate?.let { RespawnTag(label = releaseYear(it).toString(), style = TagStyle.Neutral) }
        }
        Text(
            text = detail.title,
            style = MaterialTheme.typography.headlineLarge,
            color = c.textPrimary,
            modifier = Modifier.semantics { heading() },
        )
        // A missing release date becomes the unknown-release string, so the meta line is never
        // empty.
        val date = detail.releaseDate?.let { longDate(it) } ?: stringResource(R.string.game_release_unknown)
        val dot = stringResource(R.string.game_meta_separator)
        Text(
            text = (detail.developers.map { it.name } + date).joinToString(dot),
            style = MaterialTheme.typography.labelSmall,
            color = c.textMuted,
        )
    }
}

/** The failed state: a not-found panel for a missing game, else the load-failed panel with retry. */
@Composable
private fun GameFailed(failure: ApiResult.Failure, onRetry: () -> Unit) {
    // Vertical scrolling keeps the panel reachable on short screens or with large fonts, where it
    // could otherwise be clipped.
    Box(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = RespawnSpacing.gutter),
        contentAlignment = Alignment.Center,
    ) {
        // Only an Error whose code is NOT_FOUND counts as a missing game and gets no retry. Every
        // other failure shows the retry panel, because retrying may succeed.
        if (failure is ApiResult.Error && failure.error.code == ApiErrorCode.NOT_FOUND) {
            EmptyState(
                icon = RespawnIcons.gamepad,
                title = stringResource(R.string.game_not_found),
                body = stringResource(R.string.game_not_found_body),
            )
        } else {
            LoadFailedState(title = stringResource(R.string.game_failed), failure = failure, onRetry = onRetry)
        }
    }
}

/**
 * A single cover-height placeholder, announced by the loading description, so screen readers
 * report loading instead of silence.
 */
@Composable
private fun GameSkeleton() {
    SkeletonContainer(contentDescription = stringResource(R.string.game_loading)) {
        Skeleton(
            modifier = Modifier.fillMaxWidth().height(CoverSlot),
            shape = MaterialTheme.shapes.large,
        )
    }
}

/** Horizontal screenshot strip; tapping a shot opens the viewer at it. */
@Composable
private fun Screenshots(shots: List<String>) {
    // Null means the viewer is closed; otherwise it holds the shot index it opened at.
    // rememberSaveable keeps the viewer open across recreation.
    var viewerIndex by rememberSaveable { mutableStateOf<Int?>(null) }
    Column {
        GameSectionTitle(
            title = stringResource(R.string.game_screenshots),
            modifier = Modifier.padding(horizontal = RespawnSpacing.gutter),
        )
        Shelf {
            // The description is 1-based with the total; the third of five shots is formatted with
            // 3 and 5.
            shots.forEachIndexed { index, url ->
                ScreenshotThumbnail(
                    url = url,
                    description = stringResource(R.string.game_screenshot, index + 1, shots.size),
                    onClick = { viewerIndex = index },
                )
            }
        }
    }
    // The viewer is composed outside the column, and its dismiss callback resets the index to
    // null, which removes it.
    viewerIndex?.let { start -> ScreenshotViewer(shots, start) { viewerIndex = null } }
}

/** One 16∶9 screenshot thumbnail; a failed load shows an alert icon. */
@Composable
private fun ScreenshotThumbnail(url: String, description: String, onClick: () -> Unit) {
    val c = RespawnTheme.colors
    // Keyed on the URL, so a recycled thumbnail showing another shot starts without the alert.
    var failed by remember(url) { mutableStateOf(false) }
    Box(
        modifier =
            Modifier.width(ScreenshotWidth).aspectRatio(16f / 9f).clip(MaterialTheme.shapes.medium)
                .background(c.contrast).clickable(role = Role.Button, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // onState sets the flag from every state change, so a later non-error state clears the
        // alert icon again.
        AsyncImage(
            model = url,
            contentDescription = description,
            modifier = Modifier.matchParentSize(),
            contentScale = ContentScale.Crop,
            onState = { failed = it is AsyncImagePainter.State.Error },
        )
        if (failed) {
            Icon(RespawnIcons.alert, stringResource(R.string.article_image_failed), Modifier.size(24.dp), tint = c.textMuted)
        }
    }
}

/** The trailer block: the shared [VideoEmbedView] for a recognised embed, else a link out. */
@Composable
private fun Trailer(trailer: GameTrailer, host: ArticleHost, modifier: Modifier = Modifier) {
    Column(modifier) {
        GameSectionTitle(title = stringResource(R.string.game_trailer))
        // Only Youtube and Rutube get an inline embed; any other platform becomes an outbound link
        // naming the platform.
        when (trailer.platformId) {
            GameTrailerPlatformId.Youtube,
            GameTrailerPlatformId.Rutube,
            ->
                VideoEmbedView(
                    remember(trailer) {
                        // Built once per trailer so the embed view gets a stable block across
                        // recompositions; the arguments follow VideoEmbedBlock's positional order.
                        VideoEmbedBlock(
                            trailer.platform,
                            trailer.videoId,
                            null,
                            "",
                            trailer.embedUrl,
                            trailer.externalUrl,
                            trailer.previewUrl,
                        )
                    },
                )
            is GameTrailerPlatformId.Unknown ->
                ExternalLinkRow(title = stringResource(R.string.game_trailer_on, trailer.platform)) { host.openInBrowser(trailer.externalUrl) }
        }
    }
}

/**
 * The series shelf: the series' games plus the current one, newest release first. The current
 * game is highlighted and its tile does nothing on tap.
 */
@Composable
private fun SeriesShelf(detail: GameDetail, navigation: GameNavigation) {
    // Without a series nothing is drawn; gameItems also adds this row only when a series is
    // present.
    val series = detail.series ?: return
    // Pairs each card with an is-current flag and adds the current game as a card. Sorting is by
    // the release-date string, descending, and a missing date becomes an empty string, which sorts
    // last. The sort is stable, so the current game, added last, follows series games that have
    // the same date.
    val shelf =
        (detail.seriesGames.map { it to false } + (detail.asCard() to true))
            .sortedByDescending { (card) -> card.releaseDate.orEmpty() }
    Column {
        GameSectionTitle(
            title = stringResource(R.string.game_series, series.name),
            action = stringResource(R.string.game_series_all),
            onAction = {
                val facet = GameFacetRef(GameFilterKind.Series, series.slug)
                navigation.onOpenCatalog(GameFilter.of(facet), facet)
            },
            modifier = Modifier.padding(horizontal = RespawnSpacing.gutter),
        )
        Shelf {
            shelf.forEach { (card, isCurrent) ->
                GameCardTile(
                    game = card,
                    onClick = { if (!isCurrent) navigation.onOpenGame(card.slug) },
                    current = isCurrent,
                )
            }
        }
    }
}

/** The similar-games shelf, in the detail's order. */
@Composable
private fun SimilarShelf(detail: GameDetail, navigation: GameNavigation) {
    Column {
        GameSectionTitle(
            title = stringResource(R.string.game_similar),
            action = stringResource(R.string.game_all),
            onAction = { navigation.onOpenSimilar(detail.slug) },
            modifier = Modifier.padding(horizontal = RespawnSpacing.gutter),
        )
        Shelf {
            // Each tile navigates by slug, which builds a new game page through GameScreen's keyed
            // remember.
            detail.similar.forEach { card -> GameCardTile(game = card, onClick = { navigation.onOpenGame(card.slug) }) }
        }
    }
}

/** The related-news section: a title and slim rows; the count earns "All N". */
private fun androidx.compose.foundation.lazy.LazyListScope.newsItems(
    game: GameDetail,
    navigation: GameNavigation,
) {
    // The title's "All N" uses the reported total, which can exceed the number of rows listed
    // below it.
    item("news-title") {
        GameSectionTitle(
            title = stringResource(R.string.game_news),
            action = stringResource(R.string.game_news_all, game.news.total),
            onAction = { navigation.onOpenNews(game.slug) },
            modifier = Modifier.padding(horizontal = RespawnSpacing.gutter),
        )
    }
    for (card in game.news.items) {
        // Keys are prefixed so they cannot clash with the fixed section keys; LazyColumn needs
        // each key to be unique, so the news ids must not repeat.
        item("news:${card.id}") {
            PostRowCard(
                post = postCardUi(card),
                cover = cardCover(card.cover, NewsCoverWidth),
                onClick = { navigation.onOpenPost(card) },
                modifier = Modifier.padding(horizontal = RespawnSpacing.gutter, vertical = 6.dp),
            )
        }
    }
}
