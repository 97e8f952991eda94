/*
 * Renders the search screen in Compose previews from fixed sample data, with no network or view
 * model behind it. The top-level values build tags, posts, games, tests, authors and ready
 * SearchOverview objects. Each preview function picks one SearchPhase, plus an optional tab and
 * recent queries, and passes it to PreviewSearch. PreviewSearch wraps SearchContent with a
 * matching SearchState and no-op callbacks. All sample values are read-only vals, so previews
 * cannot affect one another.
 */
package media.respawn.app.ui.search

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue

import io.ktor.http.HttpStatusCode

import java.io.IOException

import media.respawn.app.ui.article.blocks.ArticlePreviewSurface
import media.respawn.app.ui.components.ScreenPreviews
import media.respawn.app.ui.feed.previewCategories
import media.respawn.app.ui.feed.previewCover
import media.respawn.app.ui.feed.previewPost
import media.respawn.shared.api.models.PostCard
import media.respawn.shared.api.models.SearchAuthor
import media.respawn.shared.api.models.SearchGame
import media.respawn.shared.api.models.SearchTest
import media.respawn.shared.api.models.Tag
import media.respawn.shared.net.ApiError
import media.respawn.shared.net.ApiErrorCode
import media.respawn.shared.net.ApiResult
import media.respawn.shared.search.SearchOverview
import media.respawn.shared.search.SearchPhase
import media.respawn.shared.search.SearchState
import media.respawn.shared.search.SectionResults

/**
 * Builds the tags from their index, so index 2, "Скидки и халява", gets id t2, slug tag-2, path
 * /tag-2 and postsCount 98. The counts run down from 100 for the first tag. The list is internal
 * so other preview files in the module can reuse it.
 */
internal val previewTags: List<Tag> = listOf(
    "Гайды", "Подборки", "Скидки и халява", "Steam", "Киберспорт",
    "Патчи", "PlayStation", "Слухи", "Обзоры",
).mapIndexed { i, name ->
    Tag(
        id = "t$i",
        slug = "tag-$i",
        name = name,
        path = "/tag-$i",
        url = "https://portal.example/tag-$i",
        postsCount = 100 - i,
    )
}

/**
 * Four posts matching "майнкрафт"; only p2 overrides the comment count (12), and the others keep
 * the previewPost default.
 */
private val previewPosts: List<PostCard> = listOf(
    previewPost("p1", "Как получить незерит в Майнкрафте", "Мария Петрова", "Видеоигры", "2024-10-22T09:00:00Z"),
    previewPost("p2", "Команда на сохранение вещей при смерти в Майнкрафт", "Мария Петрова", "Видеоигры", "2025-07-29T09:00:00Z", comments = 12),
    previewPost("p3", "Сколько стоит сервер Майнкрафт: разбор тарифов", "Мария Петрова", "Видеоигры", "2025-06-02T09:00:00Z"),
    previewPost("p4", "Лучшие моды для Майнкрафта", "Мария Петрова", "Видеоигры", "2025-05-12T09:00:00Z"),
)

/**
 * The second game has a null cover, so a game without an image appears next to one using
 * previewCover.
 */
private val previewGames: List<SearchGame> = listOf(
    SearchGame("g1", "minecraft", "Minecraft", "/games/minecraft", "https://portal.example/games/minecraft", previewCover),
    SearchGame("g2", "minecraft-story-mode", "Minecraft: Story Mode", "/games/minecraft-story-mode", "https://portal.example/games/minecraft-story-mode", null),
)

private val previewTests: List<SearchTest> = listOf(
    SearchTest(
        id = "q1",
        slug = "ugaday-biom",
        title = "Угадай биом Майнкрафта по короткому описанию",
        path = "/tests/games/ugaday-biom",
        url = "https://portal.example/tests/games/ugaday-biom",
        cover = previewCover,
    ),
)

private val previewAuthors: List<SearchAuthor> = listOf(
    SearchAuthor("a1", "Мария Петрова", "maria", "/profile/maria", "https://portal.example/profile/maria", null, 12),
)

/**
 * Keeps only p1, so the posts-tab previews pair one card with a loading flag or a failure.
 */
private val shortPosts: List<PostCard> = previewPosts.take(1)

/**
 * Every section is empty and complete and postsTotal is 0, which gives the nothing-found state.
 * Its query is reused as the field input so the text field and the state agree.
 */
private val emptyOverview: SearchOverview = SearchOverview(
    query = "Сайлент Хил 2 рима",
    postsTotal = 0,
    posts = complete(emptyList()),
    games = complete(emptyList()),
    tests = complete(emptyList()),
    authors = complete(emptyList()),
)

private val previewNavigation = SearchNavigation(
    onBack = {},
    onOpenPost = {},
    onOpenCategory = {},
    onOpenTag = {},
    onOpenGame = {},
    onOpenTest = {},
    onOpenAuthor = {},
    onOpenAllTags = {},
)

/**
 * Wraps items as a finished section: the third argument (loading) is false and the failure is
 * null. The second flag is true here, whereas previewOverview passes false for posts.
 */
private fun <T> complete(items: List<T>): SectionResults<T> =
    SectionResults(items, true, false, null, 0L)

/**
 * Only the posts section varies between callers; games, tests and authors always come from
 * complete(). postsTotal is fixed at 412 whatever number of posts is passed in.
 */
private fun previewOverview(
    postsLoading: Boolean = false,
    postsFailure: ApiResult.Failure? = null,
    posts: List<PostCard> = previewPosts,
): SearchOverview = SearchOverview(
    query = "майнкрафт",
    postsTotal = 412,
    posts = SectionResults(posts, false, postsLoading, postsFailure, 0L),
    games = complete(previewGames),
    tests = complete(previewTests),
    authors = complete(previewAuthors),
)

/**
 * Renders [SearchContent] with a fixed state and no-op callbacks.
 */
@Composable
private fun PreviewSearch(
    input: String,
    phase: SearchPhase,
    tab: SearchTab = SearchTab.All,
    recent: List<String> = emptyList(),
) {
    // TextRange(input.length) is a collapsed selection, so the cursor sits at the end of the text,
    // at 9 for "майнкрафт".
    ArticlePreviewSurface {
        // The FocusRequester is remembered so the same instance survives recomposition. Categories
        // are cut to the first four.
        SearchContent(
            field = TextFieldValue(input, TextRange(input.length)),
            onFieldChange = {},
            onSubmit = {},
            focusRequester = remember { FocusRequester() },
            state = SearchState(input = input, phase = phase),
            recent = recent,
            popularTags = previewTags,
            categories = previewCategories.take(4),
            tab = tab,
            onSelectTab = {},
            onLoadMore = {},
            onRetry = {},
            onRecent = {},
            onForgetRecent = {},
            onClearRecent = {},
            navigation = previewNavigation,
        )
    }
}

@ScreenPreviews
@Composable
private fun SearchSuggestionsPreview() {
    // Empty input in the Idle phase, with four recent queries for the recent-search list.
    PreviewSearch(
        input = "",
        phase = SearchPhase.Idle,
        recent = listOf(
            "незерит майнкрафт",
            "Clair Obscur",
            "как снизить пинг",
            "промокоды genshin",
        ),
    )
}

@ScreenPreviews
@Composable
private fun SearchResultsPreview() {
    // The default overview, with every section filled and posts not loading, on the default All
    // tab.
    PreviewSearch(input = "майнкрафт", phase = SearchPhase.Found(previewOverview()))
}

@ScreenPreviews
@Composable
private fun SearchPostsTabPreview() {
    // Posts tab with the posts section still loading and holding one card.
    PreviewSearch(
        input = "майнкрафт",
        phase = SearchPhase.Found(previewOverview(postsLoading = true, posts = shortPosts)),
        tab = SearchTab.Posts,
    )
}

@ScreenPreviews
@Composable
private fun SearchPostsOfflinePreview() {
    // The posts section carries a NetworkFailure while the other sections stay complete, so the
    // failure covers only that section.
    PreviewSearch(
        input = "майнкрафт",
        phase = SearchPhase.Found(
            previewOverview(
                posts = shortPosts,
                postsFailure = ApiResult.NetworkFailure(IOException("offline")),
            ),
        ),
        tab = SearchTab.Posts,
    )
}

@ScreenPreviews
@Composable
private fun SearchNothingFoundPreview() {
    PreviewSearch(input = emptyOverview.query, phase = SearchPhase.Found(emptyOverview))
}

@ScreenPreviews
@Composable
private fun SearchTooShortPreview() {
    // A one-letter input paired with the TooShort phase.
    PreviewSearch(input = "м", phase = SearchPhase.TooShort)
}

@ScreenPreviews
@Composable
private fun SearchLoadingPreview() {
    // shown is null, so there are no earlier results to show during this first search.
    PreviewSearch(
        input = "майнкрафт",
        phase = SearchPhase.Searching(query = "майнкрафт", shown = null, rateLimited = false),
    )
}

@ScreenPreviews
@Composable
private fun SearchRateLimitedPreview() {
    // The shown overview keeps the earlier query "майнкрафт" while the new query is "майнкрафт 2",
    // so old results sit beside a rate-limited search.
    PreviewSearch(
        input = "майнкрафт 2",
        phase = SearchPhase.Searching(
            query = "майнкрафт 2",
            shown = previewOverview(),
            rateLimited = true,
        ),
    )
}

@ScreenPreviews
@Composable
private fun SearchOfflinePreview() {
    // The whole search failed with a NetworkFailure, unlike the section-level failure in
    // SearchPostsOfflinePreview.
    PreviewSearch(
        input = "майнкрафт",
        phase = SearchPhase.Failed(
            query = "майнкрафт",
            failure = ApiResult.NetworkFailure(IOException("offline")),
        ),
    )
}

@ScreenPreviews
@Composable
private fun SearchServerErrorPreview() {
    // The status is 500, taken from HttpStatusCode.InternalServerError.value, with
    // ApiErrorCode.INTERNAL; the remaining positional fields are left empty or null.
    val error = ApiError(
        HttpStatusCode.InternalServerError.value,
        ApiErrorCode.INTERNAL,
        "INTERNAL",
        "",
        emptyList(),
        null,
    )
    // Failed with ApiResult.Error instead of NetworkFailure, giving the server-error variant of
    // the failed phase.
    PreviewSearch(
        input = "майнкрафт",
        phase = SearchPhase.Failed(
            query = "майнкрафт",
            failure = ApiResult.Error(error),
        ),
    )
}
