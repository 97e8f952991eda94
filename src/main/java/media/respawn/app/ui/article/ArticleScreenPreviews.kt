/*
 * Builds fixed sample data (an article, a poll, a next post, an afterword, a saved copy and a set
 * of games) and renders article screen states from it in Compose preview functions marked with
 * @ScreenPreviews. Most full-screen previews go through PreviewArticle, which puts ArticleContent
 * inside ArticlePreviewSurface with no-op callbacks and changes only the load state, saved copy
 * and snackbar text. The helpers error, loaded and previewSaved turn the fixtures into ArticleLoad
 * and SavedArticle values. The afterword, participation and attribution previews call their
 * section composables directly inside a LazyColumn. previewArticle, guestPart and noActions are
 * shared across many of these previews.
 */
package media.respawn.app.ui.article

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import io.ktor.http.HttpStatusCode

import java.io.IOException

import kotlin.time.Instant

import media.respawn.app.R
import media.respawn.app.ui.article.blocks.ArticlePreviewSurface
import media.respawn.app.ui.article.blocks.LocalBlockEnvironment
import media.respawn.app.ui.components.ScreenPreviews
import media.respawn.app.ui.participation.FixedTestRows
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.api.PostVoteId
import media.respawn.shared.api.ReactionId
import media.respawn.shared.api.models.Article
import media.respawn.shared.api.models.ArticleAuthor
import media.respawn.shared.api.models.ArticleCategory
import media.respawn.shared.api.models.ArticleGame
import media.respawn.shared.api.models.ArticleStats
import media.respawn.shared.api.models.ArticleTag
import media.respawn.shared.api.models.Block
import media.respawn.shared.api.models.BlocksDocument
import media.respawn.shared.api.models.BoldMark
import media.respawn.shared.api.models.FeedTestCard
import media.respawn.shared.api.models.HeadingBlock
import media.respawn.shared.api.models.MediaVideo
import media.respawn.shared.api.models.NextPost
import media.respawn.shared.api.models.ParagraphBlock
import media.respawn.shared.api.models.Poll
import media.respawn.shared.api.models.PollOption
import media.respawn.shared.api.models.PostCard
import media.respawn.shared.api.models.PostCardAuthor
import media.respawn.shared.api.models.PostCardStats
import media.respawn.shared.api.models.PostReactionCount
import media.respawn.shared.api.models.RelatedPostLink
import media.respawn.shared.api.models.RelatedPosts
import media.respawn.shared.api.models.ResolvedMedia
import media.respawn.shared.api.models.TestCardStats
import media.respawn.shared.api.models.TestSlotPlacement
import media.respawn.shared.api.models.TextInline
import media.respawn.shared.article.FetchedArticle
import media.respawn.shared.net.ApiError
import media.respawn.shared.net.ApiErrorCode
import media.respawn.shared.net.ApiResult
import media.respawn.shared.offline.OfflineSource
import media.respawn.shared.offline.OfflineStatus
import media.respawn.shared.offline.ReadableArticle
import media.respawn.shared.offline.SavedArticle
import media.respawn.shared.participation.PollVotes
import media.respawn.shared.participation.PostChoice
import media.respawn.shared.participation.PostVotes
import media.respawn.shared.participation.ReactionTally

/**
 * Shared article fixture used by most previews below. Its cover has no video, and the offline
 * video-cover preview copies it to add one. Its reaction counts are FIRE 9, LOVE 4 and THINKING 2.
 */
private val previewArticle = Article(
    "abcde", "kak-snizit-ping",
    "/tech/abcde-kak-snizit-ping",
    "https://site.example/tech/abcde-kak-snizit-ping",
    "Как снизить пинг в играх 2026: эффективные способы для стабильного соединения",
    null, null, null,
    ResolvedMedia(
        "https://media.example.invalid/cover.webp",
        1280, 720, null, emptyList(), null,
    ),
    ArticleAuthor(
        "u", "Анна Соколова", "anna_preview",
        null, null,
    ),
    ArticleCategory(
        "c", "tech", "Технологии/гаджеты",
    ),
    listOf(
        ArticleTag(
            "t", "guides", "Гайды",
        ),
    ),
    emptyList(), Instant.parse("2025-07-14T09:10:00Z"),
    null, 12,
    ArticleStats(
        null, 24, 1,
        listOf(
            PostReactionCount(
                "FIRE", 9,
            ),
            PostReactionCount(
                "LOVE", 4,
            ),
            PostReactionCount(
                "THINKING", 2,
            ),
        ),
    ),
    true, null,
    null, null, null,
    BlocksDocument(
        1,
        buildList<Block> {
            // The paragraph has three text runs. Only the middle run carries BoldMark, so the bold
            // span sits in the middle of the sentence.
            add(
                ParagraphBlock(
                    listOf(
                        TextInline(
                            "Пинг — это время, за которое данные проходят путь от ", emptyList(),
                        ),
                        TextInline(
                            "твоего устройства", listOf(
                                BoldMark,
                            ),
                        ),
                        TextInline(" до игрового сервера и обратно.", emptyList()),
                    ),
                ),
            )
            add(
                HeadingBlock(
                    2, listOf(TextInline("Что такое пинг в играх", emptyList())),
                ),
            )
        },
    ),
)

/**
 * The option counts 57 + 146 + 76 + 38 add up to 317, which matches the total passed just before
 * the list.
 */
private val previewPoll = Poll(
    "poll1", "Какой у вас пинг в онлайн-играх?",
    false, false, 317,
    listOf(
        PollOption("o1", "До 20 мс", null, 57),
        PollOption("o2", "20–50 мс", null, 146),
        PollOption("o3", "50–80 мс", null, 76),
        PollOption("o4", "Больше 80 мс", null, 38),
    ),
)

@ScreenPreviews
@Composable
private fun ArticleLoadedPreview() {
    // loaded wraps the article as an online copy. The afterword is left at its default of
    // ArticleAfterword.loading.
    PreviewArticle(loaded(previewArticle))
}

@ScreenPreviews
@Composable
private fun ArticleLoadingPreview() {
    PreviewArticle(load = ArticleLoad.Loading)
}

/**
 * Takes the numeric status from status.value and the message from code.name. For example, NotFound
 * with NOT_FOUND gives ApiError(404, NOT_FOUND, "NOT_FOUND", "", emptyList(), null). The status
 * and the code are chosen separately, so the server-error preview pairs 503 with INTERNAL.
 */
private fun error(status: HttpStatusCode, code: ApiErrorCode): ArticleLoad =
    ArticleLoad.Failed(
        ApiResult.Error(
            ApiError(
                status.value, code,
                code.name, "",
                emptyList(),
                null,
            ),
        ),
    )

@ScreenPreviews
@Composable
private fun ArticleNotFoundPreview() {
    PreviewArticle(error(HttpStatusCode.NotFound, ApiErrorCode.NOT_FOUND))
}

@ScreenPreviews
@Composable
private fun ArticleGonePreview() {
    PreviewArticle(error(HttpStatusCode.Gone, ApiErrorCode.GONE))
}

@ScreenPreviews
@Composable
private fun ArticleOfflinePreview() {
    // Uses NetworkFailure instead of ApiResult.Error, so this state has no HTTP status and no
    // ApiError, only the IOException.
    PreviewArticle(ArticleLoad.Failed(ApiResult.NetworkFailure(IOException("offline"))))
}

@ScreenPreviews
@Composable
private fun ArticleServerErrorPreview() {
    PreviewArticle(error(HttpStatusCode.ServiceUnavailable, ApiErrorCode.INTERNAL))
}

/**
 * Used only as the NextPost inside previewAfterword. Its stats are zero and its reaction list is
 * empty.
 */
private val previewNext = PostCard(
    "apple", "apple-glasses",
    "/tech/apple-apple-glasses",
    "https://site.example/tech/apple-apple-glasses",
    "Apple отложила выпуск умных очков из-за опасений по поводу приватности",
    null, null,
    ResolvedMedia(
        "https://media.example.invalid/next.webp",
        1280, 720, null, emptyList(), null,
    ),
    PostCardAuthor(
        "a", "Дмитрий Орлов", "dmitry_preview",
        null,
    ),
    ArticleCategory(
        "c", "tech", "Технологии/гаджеты",
    ),
    emptyList(), Instant.parse("2025-07-28T09:00:00Z"),
    null, 3,
    PostCardStats(
        null, 0, 0,
        emptyList(),
    ),
    false, null,
)

/**
 * Both afterword parts are Loaded here. The failed preview uses Failed for both, so no preview
 * mixes the two states. The related links have one internal post with a slug and cover. The next
 * post carries a test card placed in the "article_inline" slot at index 0.
 */
private val previewAfterword = ArticleAfterword(
    AfterwordPart.Loaded(
        RelatedPosts(
            null, listOf(
                RelatedPostLink(
                    "Лучшие Wi-Fi-адаптеры для игрового ПК в 2026 году",
                    "https://site.example/tech/wifi1-wifi", "wifi1",
                    "https://media.example.invalid/wifi.webp",
                ),
                // Внешняя ссылка: без слага и обложки.
                RelatedPostLink(
                    "Как снизить пинг в видеоиграх",
                    "https://example.org/ping", null, null,
                ),
            ),
        ),
    ),
    AfterwordPart.Loaded(
        NextPost(
            previewNext,
            TestSlotPlacement(
                FeedTestCard(
                    "quiz1", "ugaday-biom",
                    "/tests/games/ugaday-biom",
                    "https://site.example/tests/games/ugaday-biom",
                    "Угадай биом Майнкрафта по короткому описанию",
                    null, null, 7,
                    TestCardStats(
                        0, 0, emptyList(),
                    ),
                    null,
                ),
                "article_inline", 0,
            ),
        ),
    ),
)

@ScreenPreviews
@Composable
private fun ArticleAfterwordPreview() {
    ArticlePreviewSurface {
        LazyColumn {
            // articleAfterword is called inside the LazyColumn builder, so it adds its items to
            // that list. The actions are the same no-op set that PreviewArticle passes.
            articleAfterword(
                previewAfterword,
                AfterwordActions({}, {}, {}, FixedTestRows(false)),
            )
        }
    }
}

@ScreenPreviews
@Composable
private fun ArticleAfterwordFailedPreview() {
    ArticlePreviewSurface {
        LazyColumn {
            // The first part's 503 is written out by hand and equals
            // HttpStatusCode.ServiceUnavailable.value. error() cannot be used here because it
            // returns an ArticleLoad, not an ApiResult. The second part fails with a network error
            // instead.
            articleAfterword(
                ArticleAfterword(
                    AfterwordPart.Failed(
                        ApiResult.Error(
                            ApiError(
                                503, ApiErrorCode.INTERNAL,
                                "INTERNAL", "",
                                emptyList(), null,
                            ),
                        ),
                    ),
                    AfterwordPart.Failed(
                        ApiResult.NetworkFailure(IOException("offline")),
                    ),
                ),
                AfterwordActions({}, {}, {}, FixedTestRows(false)),
            )
        }
    }
}

@ScreenPreviews
@Composable
private fun ArticleBookmarkedSnackbarPreview() {
    // The saved copy has the Explicit source, so PreviewArticle passes bookmarked = true along
    // with the snackbar text.
    PreviewArticle(
        load = loaded(previewArticle), saved = previewSaved(OfflineSource.Explicit),
        snackbar = stringResource(R.string.snackbar_bookmarked),
    )
}

@ScreenPreviews
@Composable
private fun ArticleUnbookmarkedSnackbarPreview() {
    // No saved copy is given, so saved is null and bookmarked comes out false while the unbookmark
    // snackbar shows.
    PreviewArticle(
        load = loaded(previewArticle),
        snackbar = stringResource(R.string.snackbar_unbookmarked),
    )
}

@ScreenPreviews
@Composable
private fun ArticleOfflineCopyPreview() {
    // Shows the Offline variant. Its timestamp is the same instant that previewSaved uses, so the
    // saved record and the offline copy agree.
    PreviewArticle(
        load = ArticleLoad.Loaded(
            ReadableArticle.Offline(
                previewArticle, Instant.parse("2026-09-29T07:12:00Z"),
            ),
        ),
        saved = previewSaved(OfflineSource.Explicit),
    )
}

@ScreenPreviews
@Composable
private fun ArticleOfflineVideoCoverPreview() {
    // Replaces only cover.video. Because of ?.copy, a null cover would stay null, but
    // previewArticle has a cover, so the video is set here.
    PreviewArticle(
        load = ArticleLoad.Loaded(
            ReadableArticle.Offline(
                previewArticle.copy(
                    cover = previewArticle.cover?.copy(
                        video = MediaVideo(
                            "https://media.example.invalid/cover.mp4",
                            1280, 720, 6000, false,
                        ),
                    ),
                ),
                Instant.parse("2026-09-29T07:12:00Z"),
            ),
        ),
        saved = previewSaved(OfflineSource.Explicit),
    )
}

/**
 * Copies id, title and category name from previewArticle so that the saved record matches the
 * article being shown. One instant fills all three timestamp fields, and the status is always
 * Ready. Every caller here passes OfflineSource.Explicit.
 */
private fun previewSaved(source: OfflineSource): SavedArticle {
    val instant = Instant.parse("2026-09-29T07:12:00Z")
    return SavedArticle(
        previewArticle.id,
        previewArticle.title,
        previewArticle.category.name,
        null,
        source,
        OfflineStatus.Ready,
        2_400_000L,
        instant,
        instant,
        instant,
    )
}

/**
 * Wraps the article as ReadableArticle.Online around a FetchedArticle whose second argument is an
 * empty string. The offline previews build ReadableArticle.Offline themselves instead.
 */
private fun loaded(article: Article): ArticleLoad =
    ArticleLoad.Loaded(
        ReadableArticle.Online(
            FetchedArticle(
                article, "",
            ),
        ),
    )

/** Одна точка входа всех превью-состояний: меняются только аргументы. */
@Composable
private fun PreviewArticle(
    load: ArticleLoad,
    afterword: ArticleAfterword = ArticleAfterword.loading,
    saved: SavedArticle? = null,
    snackbar: String? = null,
) {
    // LocalBlockEnvironment is read inside the surface's content lambda, so it takes the value
    // current there. ArticleContent gets it through a lambda that returns the captured value.
    ArticlePreviewSurface {
        val environment = LocalBlockEnvironment.current
        // remember keeps one host across recompositions, so the snackbar the effect shows is on
        // the same host that ArticleContent receives.
        val snackbarHostState = remember { SnackbarHostState() }
        if (snackbar != null) {
            val undoLabel = stringResource(R.string.action_undo)
            // The effect is keyed on the snackbar text, so it runs once for each text. The undo
            // label is read outside the effect because stringResource is composable and cannot be
            // called from the coroutine.
            LaunchedEffect(snackbar) {
                snackbarHostState.showSnackbar(snackbar, actionLabel = undoLabel)
            }
        }
        // bookmarked is true only when a saved copy exists and its source is Explicit. A null
        // saved gives false. onEdit and onReport are passed as null, not as empty lambdas.
        ArticleContent(
            load = load, saved = saved,
            environment = { environment },
            onBack = {}, onShare = {},
            bookmarked = saved?.source == OfflineSource.Explicit,
            onToggleBookmark = {}, snackbars = snackbarHostState,
            onOpenAuthor = {}, onOpenCategory = {},
            onEdit = null, onReport = null,
            onRetry = {}, onOpenFeed = {},
            onOpenTag = {}, onOpenOnSite = {},
            onOpenComments = {},
            part = guestPart, partActions = noActions,
            afterword = afterword,
            afterwordActions = AfterwordActions({}, {}, {}, FixedTestRows(false)),
            onAfterwordShown = {},
        )
    }
}

/**
 * Participation state with every field null or false. It is shared by PreviewArticle and by the
 * rating preview.
 */
private val guestPart = ArticlePart(null, null, false, null)

/** Пустые действия участия для превью. */
private val noActions = ArticlePartActions({}, {}, {}, {}, {}, {}, {})

@ScreenPreviews
@Composable
private fun ArticleParticipationPreview() {
    // Marks "o2" as selected, which is one of previewPoll's option ids.
    val guest = PollVotes(previewPoll, setOf("o2"), false, null)
    // The counts are each one higher than previewArticle's in exactly the fields the choice names:
    // 25 against 24, and Fire 10 against FIRE 9. Love 4 and Thinking 2 are unchanged.
    val voted = PostVotes(
        25,
        listOf(
            ReactionTally(ReactionId.Love, 4),
            ReactionTally(ReactionId.Fire, 10),
            ReactionTally(ReactionId.Thinking, 2),
        ),
        PostChoice(PostVoteId.Up, ReactionId.Fire),
        false,
        null,
    )
    ArticlePreviewSurface {
        LazyColumn(
            modifier = Modifier.fillMaxSize().background(RespawnTheme.colors.background),
            contentPadding = PaddingValues(RespawnSpacing.gutter),
            verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s5),
        ) {
            item { ArticlePoll(previewPoll, guest, true, noActions) }
            item {
                // Combines the voted post state with the poll state, with the flag true and no
                // error.
                ArticleRating(previewArticle, ArticlePart(voted, guest, true, null), noActions, {}, {})
            }
            item { ArticleRating(previewArticle, guestPart, noActions, {}, {}) }
            // Голос не сохранился: выбор сброшен, ошибка сети.
            item {
                // copy(choice = null) keeps the counts of 25 and Fire 10 while clearing the
                // choice, and adds a network failure as the error.
                ArticleRating(
                    previewArticle,
                    ArticlePart(
                        voted.copy(choice = null),
                        null,
                        true,
                        ApiResult.NetworkFailure(IOException("offline")),
                    ),
                    noActions,
                    {},
                    {},
                )
            }
        }
    }
}

/**
 * The slug fills the first two arguments and also builds the image URL. For example, "dota-2"
 * gives ".../dota-2.webp" at 128×128.
 */
private fun previewGame(slug: String, name: String) = ArticleGame(
    slug, slug, name,
    ResolvedMedia(
        "https://media.example.invalid/$slug.webp", 128, 128, null, emptyList(), null,
    ),
)

@ScreenPreviews
@Composable
private fun ArticleAttributionPreview() {
    // Five games make the full row that the first item shows.
    val games = listOf(
        previewGame("counter-strike-2", "Counter-Strike 2"),
        previewGame("dota-2", "Dota 2"),
        previewGame("valorant", "Valorant"),
        previewGame("apex-legends", "Apex Legends"),
        previewGame("fortnite", "Fortnite"),
    )
    ArticlePreviewSurface {
        LazyColumn(
            modifier = Modifier.fillMaxSize().background(RespawnTheme.colors.background),
            contentPadding = PaddingValues(RespawnSpacing.gutter),
            verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s5),
        ) {
            item { ArticleGames(games, {}) }
            // Игра без имени и обложки.
            item { ArticleGames(games.take(2) + ArticleGame("g", "no-name-game", null, null), {}) }
            // An empty list covers the case with no games.
            item { ArticleGames(emptyList(), {}) }
        }
    }
}
