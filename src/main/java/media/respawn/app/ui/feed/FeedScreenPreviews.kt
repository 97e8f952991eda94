/*
 * Builds fixed sample data for the feed screen and renders it in Compose previews across several
 * load, failure and sign-in states. previewPost creates sample posts, which are collected into
 * previewEntries. previewState wraps a list of entries with a query, a loading stage and a failure
 * to form a FeedState. PreviewFeed hands that state to FeedContent inside ArticlePreviewSurface,
 * passing no-op callbacks. A second group of helpers builds latest comments dated against the
 * fixed instant previewNow and shows them through LatestCommentsBlock. The last preview places one
 * post card above a test slot card rendered for a guest and for a signed-in user.
 */
package media.respawn.app.ui.feed

import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import io.ktor.http.HttpStatusCode
import java.io.IOException
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Instant
import media.respawn.app.ui.article.blocks.ArticlePreviewSurface
import media.respawn.app.ui.components.ComponentPreviews
import media.respawn.app.ui.components.PostCard
import media.respawn.app.ui.components.PreviewSurface
import media.respawn.app.ui.components.ScreenPreviews
import media.respawn.app.ui.participation.FixedTestRows
import media.respawn.shared.api.PostVoteId
import media.respawn.shared.api.ReactionId
import media.respawn.shared.api.models.ArticleCategory
import media.respawn.shared.api.models.ArticleTag
import media.respawn.shared.api.models.Category
import media.respawn.shared.api.models.CommentAuthor
import media.respawn.shared.api.models.CommentTarget
import media.respawn.shared.api.models.FeedPeriod
import media.respawn.shared.api.models.FeedTestCard
import media.respawn.shared.api.models.FeedTestSlot
import media.respawn.shared.api.models.LatestComment
import media.respawn.shared.api.models.PostCard
import media.respawn.shared.api.models.PostCardAuthor
import media.respawn.shared.api.models.PostCardStats
import media.respawn.shared.api.models.PostReactionCount
import media.respawn.shared.api.models.PostViewer
import media.respawn.shared.api.models.ResolvedMedia
import media.respawn.shared.api.models.TestCardStats
import media.respawn.shared.comments.LatestCommentsLoad
import media.respawn.shared.feed.FeedEntry
import media.respawn.shared.feed.FeedFailure
import media.respawn.shared.feed.FeedLoadStage
import media.respawn.shared.feed.FeedQuery
import media.respawn.shared.feed.FeedState
import media.respawn.shared.net.ApiError
import media.respawn.shared.net.ApiErrorCode
import media.respawn.shared.net.ApiResult
import media.respawn.shared.participation.PostChoice

/**
 * Превью ленты: состояния ленты, секция последних комментариев и карточки постов
 * и тест-слота.
 */

val previewCover = ResolvedMedia(
    url = "https://media.example.invalid/cover.webp",
    width = 1280,
    height = 720,
    null,
    emptyList(),
    null,
)

// Выбор участия, который видит вошедший пользователь в тест-слоте превью.
private val previewTestChoices: Map<String, PostChoice> =
    mapOf("quiz1" to PostChoice(vote = PostVoteId.Up, reaction = ReactionId.Fire))

/**
 * Each category's id, slug, path and url come from its index in mapIndexed. For example, "Аниме"
 * sits at index 2, so it gets id "c2", slug "category-2" and path "/category-2". Every category
 * reports the same postsCount of 100.
 */
val previewCategories: List<Category> = listOf(
    "Видеоигры", "Кино и сериалы", "Аниме", "Технологии/гаджеты", "Блогеры/Селебрити", "Разное",
).mapIndexed { index, name ->
    Category(
        id = "c$index",
        slug = "category-$index",
        name = name,
        path = "/category-$index",
        url = "https://news.example/category-$index",
        description = null,
        icon = null,
        color = null,
        postsCount = 100,
    )
}

/**
 * The id drives the path, the url and the author ids. For example, id "hero1" yields path
 * "/news/hero1-slug", author id "u-hero1" and username "userhero1". The date string must be an
 * ISO-8601 instant, or Instant.parse throws. A null tag becomes an empty tag list through
 * listOfNotNull. Every post shares previewCover, slug "slug", category id "c" and a reading time
 * of 3.
 */
fun previewPost(
    id: String,
    title: String,
    author: String,
    category: String,
    date: String,
    score: Int = 0,
    comments: Int = 0,
    tag: String? = null,
    viewer: PostViewer? = null,
    reactions: List<PostReactionCount> = emptyList(),
) = PostCard(
    id = id,
    slug = "slug",
    path = "/news/$id-slug",
    url = "https://news.example/news/$id-slug",
    title = title,
    kicker = null,
    excerpt = null,
    cover = previewCover,
    author = PostCardAuthor("u-$id", author, "user$id", null),
    category = ArticleCategory("c", "news", category),
    tags = listOfNotNull(tag?.let { ArticleTag("t", "tag", it) }),
    publishedAt = Instant.parse(date),
    contentUpdatedAt = null,
    readingTimeMinutes = 3,
    stats = PostCardStats(views = null, score = score, comments = comments, reactions = reactions),
    communityAuthored = false,
    viewer = viewer,
)

/**
 * Mixes one hero, several posts and one test slot. The test id "quiz1" is the key used in
 * previewTestChoices, so a signed-in FixedTestRows has a stored choice for this slot. Later
 * previews derive data from this list: one keeps only its FeedEntry.Post items, and another takes
 * its first Test entry. Reordering or removing entries therefore changes those previews too.
 */
private val previewEntries: List<FeedEntry> = listOf(
    FeedEntry.Hero(
        previewPost(
            id = "hero1",
            title = "Как сняли «Битву бастардов» в «Игре престолов»: 25 дней ради 20 минут хаоса",
            author = "Иван Петров",
            category = "Кино и сериалы",
            date = "2025-08-05T09:00:00Z",
            score = 12,
            tag = "Игра престолов",
        ),
    ),
    FeedEntry.Post(
        previewPost(
            id = "city1",
            title = "50 лучших градостроительных симуляторов на ПК: во что поиграть в 2026 году",
            author = "Мария Смирнова",
            category = "Видеоигры",
            date = "2025-07-28T09:00:00Z",
            comments = 3,
            reactions = listOf(PostReactionCount("FIRE", 5), PostReactionCount("LAUGH", 2)),
        ),
    ),
    FeedEntry.Test(
        FeedTestSlot(
            test = FeedTestCard(
                id = "quiz1",
                slug = "ugaday-biom",
                path = "/tests/games/ugaday-biom",
                url = "https://news.example/tests/games/ugaday-biom",
                title = "Угадай биом Майнкрафта по короткому описанию",
                description = "Сможешь ли ты узнать знакомые места по самым странным описаниям?",
                cover = previewCover,
                questionCount = 7,
                stats = TestCardStats(
                    score = 14,
                    comments = 3,
                    reactions = listOf(PostReactionCount("FIRE", 5), PostReactionCount("LOVE", 2)),
                ),
                viewer = null,
            ),
            surface = "home_inline",
            position = 0,
            afterIndex = 0,
        ),
    ),
    FeedEntry.Post(
        previewPost(
            id = "ping1",
            title = "Как снизить пинг в играх 2026: эффективные способы для стабильного соединения",
            author = "Ольга Соколова",
            category = "Технологии",
            date = "2025-07-14T09:00:00Z",
            score = 1909,
        ),
    ),
    FeedEntry.Post(
        previewPost(
            id = "nost1",
            title = "«Ностромо» в «Чужом» — один из самых страшных кораблей в истории кино",
            author = "Иван Петров",
            category = "Кино и сериалы",
            date = "2025-08-02T09:00:00Z",
            score = 1,
        ),
    ),
)

/**
 * popularPeriod is taken from the query only when the query is FeedQuery.Popular; any other query
 * falls back to WEEK. For example, Popular(TODAY) gives TODAY, while Following gives WEEK. listId
 * and revision are fixed at 1. The defaults describe a full, idle feed: all preview entries, not
 * at the end, not loading and with no failure.
 */
private fun previewState(
    query: FeedQuery = FeedQuery.default,
    entries: List<FeedEntry> = previewEntries,
    endReached: Boolean = false,
    loading: FeedLoadStage? = null,
    failure: FeedFailure? = null,
) = FeedState(
    query = query,
    popularPeriod = (query as? FeedQuery.Popular)?.period ?: FeedPeriod.WEEK,
    entries = entries,
    endReached = endReached,
    loading = loading,
    failure = failure,
    listId = 1L,
    revision = 1L,
)

/**
 * Status 503 comes from Ktor's HttpStatusCode.ServiceUnavailable. It is paired with
 * ApiErrorCode.INTERNAL, no issues and no retry delay. The result is typed as ApiResult.Failure,
 * so it fits directly into FeedFailure for the first-load and refresh error previews.
 */
private fun serverError(): ApiResult.Failure = ApiResult.Error(
    ApiError(
        status = HttpStatusCode.ServiceUnavailable.value,
        code = ApiErrorCode.INTERNAL,
        rawCode = "INTERNAL",
        message = "",
        issues = emptyList(),
        retryAfterSeconds = null,
    ),
)

/**
 * signedIn feeds both FeedContent and the signedIn flag of testRows, so the feed and its test
 * slot always agree on whether a user is signed in. Feed previews always pass an empty loaded
 * comments list.
 */
@Composable
private fun PreviewFeed(
    state: FeedState,
    signedIn: Boolean = true,
) {
    ArticlePreviewSurface {
        // The callbacks are passed positionally as no-op lambdas, with testRows named in between.
        // Kotlin only allows positional arguments after a named one when that named argument sits
        // at its own position. Adding, removing or reordering FeedContent parameters therefore
        // requires updating this call.
        FeedContent(
            state = state,
            categories = previewCategories,
            listState = rememberLazyListState(),
            latestComments = LatestCommentsLoad.Loaded(emptyList()),
            signedIn = signedIn,
            {},
            {},
            {},
            {},
            {},
            {},
            testRows = FixedTestRows(signedIn = signedIn, choices = previewTestChoices),
            {},
            {},
            {},
            {},
            {},
            {},
        )
    }
}

/**
 * Shows the default query with the full preview entries while signed in.
 */
@ScreenPreviews
@Composable
private fun FeedPopularPreview() = PreviewFeed(previewState())

/**
 * The three posts cover three viewer states: an up vote, a down vote, and a FIRE reaction with no
 * vote. endReached is true, so the list is complete.
 */
@ScreenPreviews
@Composable
private fun FeedFollowingPreview() = PreviewFeed(
    previewState(
        query = FeedQuery.Following,
        entries = listOf(
            FeedEntry.Post(
                previewPost(
                    id = "dune1",
                    title = "Костюмы фрименов из «Дюны» создавали по технологиям древних кочевников",
                    author = "Иван Петров",
                    category = "Кино и сериалы",
                    date = "2025-08-02T09:00:00Z",
                    score = 5,
                    viewer = PostViewer(vote = "up", reaction = null, bookmarked = false),
                ),
            ),
            FeedEntry.Post(
                previewPost(
                    id = "fri1",
                    title = "В Японии открыли настоящий лагерь из «Фрирен»",
                    author = "Павел Орлов",
                    category = "Аниме",
                    date = "2025-07-31T09:00:00Z",
                    viewer = PostViewer(vote = "down", reaction = null, bookmarked = false),
                ),
            ),
            FeedEntry.Post(
                previewPost(
                    id = "ping1",
                    title = "Как снизить пинг в играх 2026: эффективные способы для стабильного соединения",
                    author = "Ольга Соколова",
                    category = "Технологии",
                    date = "2025-07-14T09:00:00Z",
                    score = 1909,
                    viewer = PostViewer(vote = null, reaction = "FIRE", bookmarked = false),
                ),
            ),
        ),
        endReached = true,
    ),
)

/**
 * A signed-in Following feed that is empty and has reached its end.
 */
@ScreenPreviews
@Composable
private fun FeedFollowingEmptyPreview() = PreviewFeed(
    previewState(query = FeedQuery.Following, entries = emptyList(), endReached = true),
)

/**
 * Shows a guest on Following. signedIn = false also reaches FixedTestRows, and endReached stays
 * false here.
 */
@ScreenPreviews
@Composable
private fun FeedFollowingGuestPreview() = PreviewFeed(
    previewState(query = FeedQuery.Following, entries = emptyList()),
    signedIn = false,
)

/**
 * Keeps only FeedEntry.Post items and drops the first of them, so the list holds posts only, with
 * no test slot. The failure is at the More stage over existing entries, which represents a failed
 * page load while offline.
 */
@ScreenPreviews
@Composable
private fun FeedNewOfflineEndPreview() = PreviewFeed(
    previewState(
        query = FeedQuery.New,
        entries = previewEntries.filterIsInstance<FeedEntry.Post>().drop(1),
        failure = FeedFailure(FeedLoadStage.More, ApiResult.NetworkFailure(IOException("offline"))),
    ),
)

/**
 * A first load in progress with nothing loaded yet.
 */
@ScreenPreviews
@Composable
private fun FeedLoadingPreview() = PreviewFeed(
    previewState(entries = emptyList(), loading = FeedLoadStage.First),
)

/**
 * The first load failed with the 503 error built by serverError.
 */
@ScreenPreviews
@Composable
private fun FeedServerErrorPreview() = PreviewFeed(
    previewState(
        entries = emptyList(),
        failure = FeedFailure(FeedLoadStage.First, serverError()),
    ),
)

/**
 * The first load failed with a network failure instead of a server error.
 */
@ScreenPreviews
@Composable
private fun FeedOfflinePreview() = PreviewFeed(
    previewState(
        entries = emptyList(),
        failure = FeedFailure(FeedLoadStage.First, ApiResult.NetworkFailure(IOException("offline"))),
    ),
)

/**
 * Because the query is Popular(TODAY), previewState also sets popularPeriod to TODAY. Together
 * with no entries and endReached true, this shows an empty popular feed for that period.
 */
@ScreenPreviews
@Composable
private fun FeedEmptyPreview() = PreviewFeed(
    previewState(
        query = FeedQuery.Popular(FeedPeriod.TODAY),
        entries = emptyList(),
        endReached = true,
    ),
)

/**
 * A refresh failed while the full entry list is still present.
 */
@ScreenPreviews
@Composable
private fun FeedRefreshFailedPreview() = PreviewFeed(
    previewState(
        failure = FeedFailure(FeedLoadStage.Refresh, serverError()),
    ),
)

/**
 * Renders the feed and the period sheet one after the other in the same preview, each in its own
 * surface.
 */
@ScreenPreviews
@Composable
private fun FeedPeriodSheetPreview() {
    PreviewFeed(previewState())
    ArticlePreviewSurface {
        // WEEK is the same period previewState falls back to for non-popular queries.
        PeriodSheet(selected = FeedPeriod.WEEK, onSelect = {}, onDismiss = {})
    }
}

/**
 * A fixed clock keeps the comment ages in previews stable. It is passed to LatestCommentsBlock as
 * now and used to date each comment.
 */
private val previewNow: Instant = Instant.parse("2025-09-29T12:00:00Z")

/**
 * createdAt is previewNow minus minutesAgo, so minutesAgo = 18 gives 11:42Z. The author and target
 * ids are prefixed with "u-" and "t-". kind defaults to "post" unless a test comment is being
 * built.
 */
private fun previewComment(
    id: String,
    name: String?,
    username: String,
    content: String,
    minutesAgo: Int,
    kind: String = "post",
    title: String,
) = LatestComment(
    id = id,
    content = content,
    attachment = null,
    createdAt = previewNow.minus(minutesAgo.minutes),
    author = CommentAuthor(
        id = "u-$username",
        username = username,
        name = name,
        avatar = null,
        path = "/profile/$username",
        url = "https://x/profile/$username",
    ),
    target = CommentTarget(
        kind = kind,
        id = "t-$id",
        title = title,
        path = "/news/t-$id",
        url = "https://x/news/t-$id",
    ),
)

/**
 * The ages of 3, 18 and 47 minutes place these comments at 11:57Z, 11:42Z and 11:13Z against
 * previewNow.
 */
private val previewLatestComments: List<LatestComment> = listOf(
    previewComment(
        id = "c1",
        name = "Sample Reader",
        username = "samplereader",
        content = "Он спокойно продаётся в вк плей, если пошаманить с регионом, то ещё и в стиме." +
            " Правда, цена кусается.",
        minutesAgo = 3,
        title = "Как снизить пинг в играх 2026: эффективные способы для стабильного соединения",
    ),
    // Без отображаемого имени: показывается только username.
    previewComment(
        id = "c2",
        name = null,
        username = "reader23",
        content = "Всего 9 сезонов, откуда 10 взялся?",
        minutesAgo = 18,
        title = "«Ностромо» в «Чужом» — один из самых страшных кораблей в истории кино",
    ),
    // Комментарий к тесту с пустым текстом.
    previewComment(
        id = "c3",
        name = "QUIZ PLAYER",
        username = "quizplayer",
        content = "",
        minutesAgo = 47,
        kind = "test",
        title = "Угадай биом Майнкрафта по короткому описанию",
    ),
)

/**
 * Wraps LatestCommentsBlock in PreviewSurface with the fixed now and no-op open and retry
 * callbacks, so each preview below varies only the load state.
 */
@Composable
private fun PreviewLatestComments(load: LatestCommentsLoad) = PreviewSurface {
    LatestCommentsBlock(
        load = load,
        onOpenComment = {},
        onRetry = {},
        now = previewNow,
    )
}

/**
 * Loaded with the three sample comments.
 */
@ComponentPreviews
@Composable
private fun LatestCommentsLoadedPreview() =
    PreviewLatestComments(LatestCommentsLoad.Loaded(previewLatestComments))

@ComponentPreviews
@Composable
private fun LatestCommentsLoadingPreview() =
    PreviewLatestComments(LatestCommentsLoad.Loading)

/**
 * Failed with a network failure, as when offline.
 */
@ComponentPreviews
@Composable
private fun LatestCommentsOfflinePreview() =
    PreviewLatestComments(
        LatestCommentsLoad.Failed(
            ApiResult.NetworkFailure(IOException("offline")),
        ),
    )

/** Карточка поста с реакциями и тест-слот для гостя и для вошедшего пользователя. */
@ComponentPreviews
@Composable
private fun CardsWithReactionsPreview() {
    // The viewer has voted up and reacted FIRE on a post with FIRE and LAUGH counts. This shows
    // the card with an active choice.
    val post = previewPost(
        id = "react1",
        title = "50 лучших градостроительных симуляторов на ПК: во что поиграть в 2026 году",
        author = "Мария Смирнова",
        category = "Видеоигры",
        date = "2025-07-28T09:00:00Z",
        score = 12,
        comments = 3,
        viewer = PostViewer(vote = "up", reaction = "FIRE", bookmarked = false),
        reactions = listOf(PostReactionCount("FIRE", 5), PostReactionCount("LAUGH", 2)),
    )
    // Takes the test card of the first Test entry in previewEntries, which is "quiz1", and removes
    // its cover. first() throws NoSuchElementException if previewEntries ever holds no Test entry.
    val card = previewEntries.filterIsInstance<FeedEntry.Test>().first().slot.test
        .copy(cover = null) // без обложки
    PreviewSurface {
        // postCardUi converts the PostCard model into the form PostCard expects.
        PostCard(
            post = postCardUi(post),
            onClick = {},
        )
        // The guest row is built without any choices.
        val guestRow = FixedTestRows(signedIn = false).row(card.id, card.title, card.stats)
        TestSlotCard(test = card, row = guestRow, onClick = {})
        // The signed-in row receives previewTestChoices, and card.id "quiz1" is the key present in
        // that map.
        val signedInRow = FixedTestRows(signedIn = true, choices = previewTestChoices)
            .row(card.id, card.title, card.stats)
        TestSlotCard(test = card, row = signedInRow, onClick = {})
    }
}
