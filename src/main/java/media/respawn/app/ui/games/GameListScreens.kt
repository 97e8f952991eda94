/*
 * Builds two game sub-screens: the list of games similar to one game, and that game's news feed.
 * GameSimilarScreen gets a per-slug page from the catalogue, starts its detail and similar loads,
 * and passes the collected states to GameSimilarContent. GameSimilarContent chooses between the
 * skeleton, the rows, or a failure view based on the load state. ScreenFailed turns a not-found
 * error into an empty state with no retry. GameNewsScreen points a per-slug feed repository at the
 * game's own feed and reads the game title from catalogue detail that it does not start itself.
 */
package media.respawn.app.ui.games

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import media.respawn.app.R
import media.respawn.app.ui.components.EmptyState
import media.respawn.app.ui.components.RespawnTopAppBar
import media.respawn.app.ui.components.SkeletonContainer
import media.respawn.app.ui.components.TopBarNavigation
import media.respawn.app.ui.feed.FeedPane
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.participation.NoTestRows
import media.respawn.app.ui.taxonomy.LoadFailedState
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.api.models.GameCard
import media.respawn.shared.api.models.PostCard
import media.respawn.shared.api.models.SimilarGames
import media.respawn.shared.feed.FeedQuery
import media.respawn.shared.net.ApiErrorCode
import media.respawn.shared.net.ApiResult
import media.respawn.shared.taxonomy.CatalogLoad

/** Stable test anchor on the similar-games list. */
const val GAME_SIMILAR_TAG = "game-similar"

/**
 * The similar-games destination. The game whose neighbours these are is named in
 * the bar; an empty list is shown as the empty state.
 */
@Composable
fun GameSimilarScreen(
    slug: String,
    environment: GamesEnvironment,
    onBack: () -> Unit,
    onOpenGame: (String) -> Unit,
) {
    // Keyed on environment and slug, so opening a different game builds a new page and the effect
    // below runs again for it.
    val page = remember(environment, slug) { environment.catalog.game(slug) }
    // Both loads start here: similar feeds the body, and detail is started only so the bar can
    // show the game's title.
    LaunchedEffect(page) {
        page.detail.start()
        page.similar.start()
    }
    val similar by page.similar.state.collectAsState()
    val detail by page.detail.state.collectAsState()
    // LazyListState.Saver lets the scroll position survive recreation; the key does not include
    // the slug, so the state is not reset by slug alone.
    val state = rememberSaveable(saver = LazyListState.Saver) { LazyListState() }
    // Only a Loaded detail supplies a title, and its value may be null, so Loading, Failed or a
    // null value all leave the bar with no subtitle.
    GameSimilarContent(
        gameTitle = detail.let { if (it is CatalogLoad.Loaded) it.value?.title else null },
        similar = similar,
        listState = state,
        onBack = onBack,
        onOpenGame = onOpenGame,
        onRetry = page::retry,
    )
}

/**
 * The similar-games body. [gameTitle] names the game in the bar.
 */
@Composable
internal fun GameSimilarContent(
    gameTitle: String?,
    similar: CatalogLoad<SimilarGames>,
    listState: LazyListState,
    onBack: () -> Unit,
    onOpenGame: (String) -> Unit,
    onRetry: () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(RespawnTheme.colors.background),
    ) {
        RespawnTopAppBar(
            title = stringResource(R.string.game_similar),
            navigation =
                TopBarNavigation(
                    icon = RespawnIcons.arrowLeft,
                    contentDescription = stringResource(R.string.action_back),
                    onClick = onBack,
                ),
            subtitle = gameTitle,
        )

        // The when covers all four load states, so a Loaded result with zero items still reaches
        // GameRows, which shows the empty state.
        when (similar) {
            is CatalogLoad.Loaded ->
                GameRows(
                    games = similar.value.items,
                    listState = listState,
                    onOpenGame = onOpenGame,
                )

            is CatalogLoad.Failed ->
                ScreenFailed(
                    failure = similar.failure,
                    title = stringResource(R.string.game_similar_failed),
                    onRetry = onRetry,
                )

            // Loading and NotLoaded look the same: a skeleton with a content description and an
            // empty body.
            CatalogLoad.Loading, CatalogLoad.NotLoaded ->
                SkeletonContainer(
                    contentDescription = stringResource(R.string.game_catalog_loading),
                    modifier = Modifier.padding(RespawnSpacing.gutter),
                ) {
                }
        }
    }
}

/** The list itself, or the empty state when the wire returns no neighbours. */
@Composable
private fun GameRows(
    games: List<GameCard>,
    listState: LazyListState,
    onOpenGame: (String) -> Unit,
) {
    // With no items the screen shows the empty state and returns early, so the LazyColumn and its
    // test tag are never composed.
    if (games.isEmpty()) {
        EmptyState(
            title = stringResource(R.string.game_similar_empty),
            icon = RespawnIcons.gamepad,
            modifier = Modifier.padding(RespawnSpacing.gutter),
        )
        return
    }

    LazyColumn(
        modifier =
            Modifier
                .fillMaxSize()
                .testTag(GAME_SIMILAR_TAG),
        state = listState,
        contentPadding = PaddingValues(bottom = RespawnSpacing.s6),
    ) {
        // Rows are keyed by game id so each row keeps its item state when the list changes;
        // LazyColumn needs these keys to be unique. With three games, the rows at index 1 and 2
        // get a divider above them and the first row gets none.
        itemsIndexed(games, key = { _, game -> game.id }) { index, game ->
            GameRow(
                game = game,
                onClick = { onOpenGame(game.slug) },
                modifier = Modifier.padding(horizontal = RespawnSpacing.gutter),
                dividerAbove = index > 0,
            )
        }
    }
}

/**
 * A failed screen load.
 *
 * A missing game reads as absence ([EmptyState]) with no retry; any other
 * failure goes to [LoadFailedState] with one.
 */
@Composable
private fun ScreenFailed(
    failure: ApiResult.Failure,
    title: String,
    onRetry: () -> Unit,
) {
    // The vertical scroll keeps centred failure content reachable when it is taller than the
    // screen.
    Box(
        modifier =
            Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = RespawnSpacing.gutter),
        contentAlignment = Alignment.Center,
    ) {
        // Only an ApiResult.Error whose code is NOT_FOUND counts as missing; every other failure,
        // including failures that are not Error, goes to the retryable state.
        val missing = failure is ApiResult.Error && failure.error.code == ApiErrorCode.NOT_FOUND
        if (missing) {
            EmptyState(
                title = stringResource(R.string.game_not_found),
                icon = RespawnIcons.gamepad,
                body = stringResource(R.string.game_not_found_body),
            )
        } else {
            LoadFailedState(title = title, failure = failure, onRetry = onRetry)
        }
    }
}

/**
 * A game's news: the posts of the game's own feed ([FeedQuery.Game]).
 */
@Composable
fun GameNewsScreen(
    slug: String,
    environment: GamesEnvironment,
    onBack: () -> Unit,
    onOpenPost: (PostCard) -> Unit,
) {
    // The repository is looked up per slug from the environment's news map and kept until
    // environment or slug changes.
    val repository = remember(environment, slug) { environment.news[slug] }
    // The game's own feed query is selected once for each remembered repository.
    LaunchedEffect(repository) { repository.select(FeedQuery.Game(slug)) }

    val feed by repository.state.collectAsState()
    // The bar names the game from the detail the catalogue already holds;
    // it is not started here.
    val detail =
        remember(environment, slug) { environment.catalog.game(slug).detail }
    // If the catalogue has not loaded this game's detail, the subtitle stays absent.
    val detailState by detail.state.collectAsState()
    // Keyed on feed.listId, so when the feed reports a new list id, a fresh LazyListState is
    // created and scrolling starts at the top.
    val state = rememberSaveable(feed.listId, saver = LazyListState.Saver) { LazyListState() }

    Column(
        modifier =
            Modifier
                .fillMaxSize()
                .background(RespawnTheme.colors.background),
    ) {
        RespawnTopAppBar(
            title = stringResource(R.string.game_news),
            navigation =
                TopBarNavigation(
                    icon = RespawnIcons.arrowLeft,
                    contentDescription = stringResource(R.string.action_back),
                    onClick = onBack,
                ),
            subtitle = detailState.let { if (it is CatalogLoad.Loaded) it.value?.title else null },
        )

        // Refresh, load-more and retry are bound straight to the repository; weight(1f) gives the
        // pane all the column height left below the bar.
        FeedPane(
            feed,
            state,
            null,
            stringResource(R.string.game_news_empty),
            repository::refresh,
            repository::loadMore,
            repository::retry,
            onOpenPost,
            {},
            NoTestRows,
            {},
            Modifier.weight(1f),
            false,
        )
    }
}
