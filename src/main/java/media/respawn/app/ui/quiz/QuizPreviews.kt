/*
 * Builds fixture data and Compose previews for the quiz screen and the quiz catalog. Shared
 * fixtures feed small builders such as detail, card and playing, which turn a few arguments into
 * full model objects: one category, one image, two question lists, two tests, no-op callbacks,
 * catalog categories and cards. Each preview hands a hand-made QuizState or PagedListState to
 * PreviewQuiz or PreviewCatalog. Those wrap the real screen content in a preview surface with
 * placeholder actions. Rating bars are derived from the test's own stats through previewRating,
 * and only Ready states get one.
 */
package media.respawn.app.ui.quiz

import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import io.ktor.http.HttpStatusCode
import java.io.IOException
import kotlin.time.Instant
import media.respawn.app.ui.article.blocks.ArticlePreviewSurface
import media.respawn.app.ui.components.ComponentPreviews
import media.respawn.app.ui.components.PreviewSurface
import media.respawn.app.ui.components.ScreenPreviews
import media.respawn.app.ui.participation.FixedTestRows
import media.respawn.app.ui.participation.TestRows
import media.respawn.app.ui.participation.VoteActions
import media.respawn.app.ui.participation.VotesShown
import media.respawn.app.ui.participation.talliesOf
import media.respawn.shared.api.PostVoteId
import media.respawn.shared.api.ReactionId
import media.respawn.shared.api.models.AnswerCheck
import media.respawn.shared.api.models.ArticleCategory
import media.respawn.shared.api.models.Category
import media.respawn.shared.api.models.PersonalityTestResult
import media.respawn.shared.api.models.PostReactionCount
import media.respawn.shared.api.models.QuizTestResult
import media.respawn.shared.api.models.ResolvedMedia
import media.respawn.shared.api.models.TestAuthor
import media.respawn.shared.api.models.TestCard
import media.respawn.shared.api.models.TestCardStats
import media.respawn.shared.api.models.TestDetail
import media.respawn.shared.api.models.TestOption
import media.respawn.shared.api.models.TestOutcome
import media.respawn.shared.api.models.TestQuestion
import media.respawn.shared.api.models.TestResultShare
import media.respawn.shared.api.models.TestStats
import media.respawn.shared.api.models.UnknownTestResult
import media.respawn.shared.net.ApiError
import media.respawn.shared.net.ApiErrorCode
import media.respawn.shared.net.ApiResult
import media.respawn.shared.paging.PagedListFailure
import media.respawn.shared.paging.PagedListStage
import media.respawn.shared.paging.PagedListState
import media.respawn.shared.participation.PostChoice
import media.respawn.shared.quiz.QuestionReview
import media.respawn.shared.quiz.QuizFailure
import media.respawn.shared.quiz.QuizFilter
import media.respawn.shared.quiz.QuizStage
import media.respawn.shared.quiz.QuizState
import media.respawn.shared.quiz.QuizTest
import media.respawn.shared.quiz.QuizTypeFilter

/**
 * Stacks two rating bars for the same quiz and the shared no-op actions, so the guest and
 * signed-in looks can be compared in one frame.
 */
@Preview
@Composable
private fun QuizPreviewRatings() {
    // Rating without a choice, then with an upvote and a reaction.
    TestRating(quiz.detail, previewRating(quiz), actions = actions)
    // Passing a choice makes previewRating set signedIn, so this bar shows the upvote and the fire
    // reaction as the viewer's own.
    TestRating(
        quiz.detail,
        previewRating(
            quiz,
            PostChoice(vote = PostVoteId.Up, reaction = ReactionId.Fire),
        ),
        actions = actions,
    )
}

/**
 * Single category shared by detail and by every catalog card built through card.
 */
private val games = ArticleCategory("c1", "videoigry", "Видеоигры")
/**
 * One 1200 by 630 image, reused as the second question's picture, as every image option, as each
 * card cover and as the scored outcome picture.
 */
private val picture = ResolvedMedia("https://cdn.gamezine.example/p.webp", 1200, 630, null, emptyList(), null)

/**
 * Three questions for the scored quiz; only the third passes image = true, so its options all
 * carry the shared picture, which is the look QuizPictureOptionsPreview shows.
 */
private val witcherQuestions = listOf(
    TestQuestion(
        "q1", "Каким элитным отрядом командовал Вернон Роше?", null,
        listOf(option("a", "Голубые лилии"), option("b", "Красные крючки"), option("c", "Синие полоски")),
    ),
    TestQuestion(
        "q2", "О ком поет Присцилла в своей песне?", picture,
        listOf(option("d", "Геральте и Трисс"), option("e", "Геральте и Йеннифэр"), option("f", "Ламберте и Кейре Мец")),
    ),
    TestQuestion(
        "q3",
        "Этот легендарный скин для AWP украшен золотым драконом на фоне разрушенного города.", null,
        listOf(
            option("g", "AWP Dragon Lore", image = true),
            option("h", "AWP Medusa", image = true),
            option("i", "AWP Gungnir", image = true),
            option("j", "AWP Asiimov", image = true),
        ),
    ),
)

/**
 * Personality questions: one with four options, then the scored quiz's first question reused with
 * its id q1. The list therefore has two entries, and index 1 of personality is that shared
 * question, which is why QuizSubmitFailedPreview answers q1.
 */
private val apexQuestions = listOf(
    TestQuestion(
        "p1",
        "Напарник забрал из ящика фиолетовый щит, который вы присмотрели. Ваши действия?", null,
        listOf(
            option("pa", "Буду бегать за ним и забирать все патроны из-под носа"),
            option("pb", "Включу микрофон и объясню, почему он не заслужил этот щит"),
            option("pc", "Буду непрерывно пинговать на него, требуя вернуть предмет"),
            option("pd", "Ничего не скажу, но не буду поднимать его, когда его нокаутируют"),
        ),
    ),
    witcherQuestions[0],
)

/**
 * Scored quiz with instant checking on, matching detail's own default so the detail and the
 * QuizTest agree.
 */
private val quiz = QuizTest(detail(), witcherQuestions, instantCheck = true)

/**
 * Built from the same detail builder with type, instant check and questions overridden, then copy
 * replaces the title; instantCheck false is given to both detail and QuizTest, and the question
 * count comes out as 2.
 */
private val personality = QuizTest(
    detail(type = "personality", instantCheck = false, questions = apexQuestions).copy(
        title = "Какой ты токсичный тиммейт из Apex Legends",
    ),
    apexQuestions,
    instantCheck = false,
)

/**
 * Fifteen no-op callbacks passed by position, so their order must follow the QuizActions parameter
 * order; the two lambdas taking two arguments sit where the constructor expects two-parameter
 * functions.
 */
private val actions = QuizActions(
    {},
    {},
    { _, _ -> },
    {},
    {},
    {},
    {},
    {},
    {},
    { _, _ -> },
    {},
    {},
    {},
    {},
    {},
)

/**
 * Share links whose query names outcome o2 and score 2, the same outcome id and correct count used
 * by QuizResultPreview, the only preview that passes it.
 */
private val share = TestResultShare(
    url = "https://gamezine.example/tests/videoigry/witcher-fan?result=o2&score=2",
    imageUrl = "https://gamezine.example/api/tests/witcher-fan/share-image?result=o2&score=2",
)

/**
 * Three filter categories for the catalog; the anime slug is the one QuizCatalogEmptyPreview
 * filters by.
 */
private val categories = listOf(
    rubric("videoigry", "Видеоигры"),
    rubric("kino", "Кино и сериалы"),
    rubric("anime", "Аниме"),
)

/**
 * Three catalog cards whose ids double as keys in the signed-in ratings map; their stats are
 * derived from the question count inside card.
 */
private val cards = listOf(
    card("witcher", "Насколько ты фанат The Witcher 3: Wild Hunt", "quiz", questions = 8),
    card("gothic", "Какой лагерь в Gothic Remake тебе подходит", "personality", questions = 6),
    card("apex", "Какой ты токсичный тиммейт из Apex Legends", "personality", questions = 5),
)

/**
 * Attaches the shared picture only when image is true, so plain text options carry a null image.
 */
private fun option(id: String, title: String, image: Boolean = false) =
    TestOption(id, title, if (image) picture else null)

/**
 * Builds a full TestDetail by position. The question count argument is taken from questions.size,
 * so it always matches the list passed in. The stats carry the score 5 and the reaction tallies
 * that previewRating reads. Callers vary only type, instantCheck and the question list.
 */
private fun detail(
    type: String = "quiz",
    instantCheck: Boolean = true,
    questions: List<TestQuestion> = witcherQuestions,
) = TestDetail(
    "t1",
    "witcher-fan",
    "/tests/videoigry/witcher-fan",
    "https://gamezine.example/tests/videoigry/witcher-fan",
    type,
    "Насколько ты фанат The Witcher 3: Wild Hunt",
    "Подготовка к выходу четвертой части",
    "Настоящий фанат помнит не из скольких островов состоит архипелаг Скеллиге, а детали, ускользающие от тех, кто быстро пробежал игру. Удачи!",
    null,
    games,
    TestAuthor("u1", "Иван Петров", "ivan", null),
    Instant.parse("2025-09-30T10:00:00Z"),
    questions.size,
    instantCheck,
    false,
    TestStats(10262, 5, 42, listOf(PostReactionCount("FIRE", 12), PostReactionCount("LOVE", 4), PostReactionCount("WOW", 1))),
    questions,
    null,
    null,
)

/**
 * Builds a Category whose id and slug are both the given slug, with path and URL derived from it;
 * kino, for example, gives path /kino. The post count is zero and the optional fields are null.
 */
private fun rubric(slug: String, name: String) =
    Category(
        id = slug,
        slug = slug,
        name = name,
        path = "/$slug",
        url = "https://gamezine.example/$slug",
        description = null,
        icon = null,
        color = null,
        postsCount = 0,
    )

/**
 * Builds a catalog card whose stats scale with the question count: comments are three times it,
 * score is four less, and the FIRE tally equals it. For 8 questions that gives 24 comments, score
 * 4 and FIRE 8; for 5 it gives 15, 1 and 5. Every card gets the same cover and category.
 */
private fun card(id: String, title: String, type: String, questions: Int) =
    TestCard(
        id = id,
        slug = id,
        path = "/tests/videoigry/$id",
        url = "https://gamezine.example/tests/videoigry/$id",
        title = title,
        kicker = null,
        description = null,
        cover = picture,
        category = games,
        questionCount = questions,
        publishedAt = Instant.parse("2025-08-02T10:00:00Z"),
        type = type,
        stats = TestCardStats(
            comments = questions * 3,
            score = questions - 4,
            reactions = listOf(PostReactionCount("FIRE", questions), PostReactionCount("LOVE", 2)),
        ),
        viewer = null,
    )

/**
 * The score and tallies come from the detail stats: score 5, with reactions FIRE 12, LOVE 4 and
 * WOW 1. The viewer is signed in exactly when a choice is passed, so previews without a choice show a guest's open
 * vote buttons.
 */
private fun previewRating(test: QuizTest, choice: PostChoice? = null): QuizRating =
    QuizRating(
        shown = VotesShown(
            score = test.detail.stats.score,
            reactions = talliesOf(test.detail.stats.reactions),
            choice = choice,
            signedIn = choice != null,
        ),
        actions = VoteActions({}, {}, {}, {}),
        partFailure = null,
        onRetryPart = {},
    )

/**
 * Wraps one question of a test in a Ready state at the Playing stage. number is one-based and
 * total is the list size, so index 2 of the three-question quiz shows 3 of 3. index must lie
 * inside test.questions or the lookup throws. submitting is fixed to false, so no preview built
 * here shows a submit in flight.
 */
private fun playing(
    test: QuizTest,
    index: Int,
    answers: Map<String, String> = emptyMap(),
    checks: Map<String, AnswerCheck> = emptyMap(),
    checking: String? = null,
    failure: QuizFailure? = null,
) = QuizState.Ready(
    test = test,
    stage = QuizStage.Playing(
        question = test.questions[index],
        number = index + 1,
        total = test.questions.size,
        answers = answers,
        checks = checks,
        checking = checking,
        submitting = false,
        failure = failure,
    ),
)

@Composable
private fun PreviewQuiz(state: QuizState, choice: PostChoice? = null) {
    // Any state other than Ready casts to null, so no rating is built and the screen receives null
    // for it.
    val test = (state as? QuizState.Ready)?.test
    ArticlePreviewSurface {
        QuizContent(state, test?.let { previewRating(it, choice) }, actions)
    }
}

// Intro ------------------------------------------------------------------------------------------

@ScreenPreviews
@Composable
private fun QuizIntroPreview() {
    // Intro stage with its default arguments and a guest rating.
    PreviewQuiz(QuizState.Ready(quiz, QuizStage.Intro()), choice = null)
}

@ComponentPreviews
@Composable
private fun TestRatingPreview() {
    PreviewSurface {
        // Rating bar on its own for component previews, in the guest view since no choice is
        // passed.
        TestRating(quiz.detail, previewRating(quiz), actions)
    }
}

@ScreenPreviews
@Composable
private fun QuizIntroUnsupportedPreview() {
    // A test whose type string is duel, neither quiz nor personality, shown at the intro stage;
    // the QuizTest sets instantCheck false while detail keeps its default.
    val duel = QuizTest(detail(type = "duel"), witcherQuestions, instantCheck = false)
    PreviewQuiz(QuizState.Ready(duel, QuizStage.Intro()), choice = null)
}

// Playing ----------------------------------------------------------------------------------------

@ScreenPreviews
@Composable
private fun QuizQuestionPreview() {
    // First question with no answers yet and option b marked as the one being checked.
    PreviewQuiz(playing(quiz, index = 0, checking = "b"), choice = null)
}

@ScreenPreviews
@Composable
private fun QuizWrongAnswerPreview() {
    // Answer b on q1, checked as wrong, with c given as the right option plus an explanation, so
    // the question shows both the miss and the correct choice.
    PreviewQuiz(
        playing(
            quiz,
            index = 0,
            answers = mapOf("q1" to "b"),
            checks = mapOf(
                "q1" to AnswerCheck(
                    isCorrect = false,
                    correctOptionIds = listOf("c"),
                    explanation = "Мимо! «Синие полоски» — элитный отряд темерской армии под командованием Вернона Роше.",
                ),
            ),
        ),
        choice = null,
    )
}

@ScreenPreviews
@Composable
private fun QuizPictureOptionsPreview() {
    // Last question, index 2 shown as 3 of 3, with all three answered and checked; the third pick
    // h is wrong against g, on the options that carry pictures.
    PreviewQuiz(
        playing(
            quiz,
            index = 2,
            answers = mapOf("q1" to "c", "q2" to "e", "q3" to "h"),
            checks = mapOf(
                "q1" to AnswerCheck(true, listOf("c"), null),
                "q2" to AnswerCheck(true, listOf("e"), "Верно, история их любви оказалась в песне."),
                "q3" to AnswerCheck(false, listOf("g"), "Мимо! Medusa украшена изображением горгоны."),
            ),
        ),
        choice = null,
    )
}

@ScreenPreviews
@Composable
private fun QuizTwoRightOptionsPreview() {
    // Second question checked as right, where two option ids, d and e, count as correct and the
    // answer was e.
    PreviewQuiz(
        playing(
            quiz,
            index = 1,
            answers = mapOf("q1" to "c", "q2" to "e"),
            checks = mapOf(
                "q1" to AnswerCheck(true, listOf("c"), null),
                "q2" to AnswerCheck(true, listOf("d", "e"), "Верно! Обе версии песни существуют."),
            ),
        ),
        choice = null,
    )
}

@ScreenPreviews
@Composable
private fun QuizPersonalityQuestionPreview() {
    // Personality question with option pc picked and an empty checks map, matching a test built
    // with instant checking off.
    PreviewQuiz(playing(personality, index = 0, answers = mapOf("p1" to "pc")), choice = null)
}

@ScreenPreviews
@Composable
private fun QuizSubmitFailedPreview() {
    val failure = QuizFailure.Submit(ApiResult.NetworkFailure(IOException("offline")))
    // Last personality question, index 1 shown as 2 of 2, with both answers in the map and a
    // submit that failed on a network exception.
    PreviewQuiz(playing(personality, index = 1, answers = mapOf("p1" to "pc", "q1" to "a"), failure = failure), choice = null)
}

// Results ----------------------------------------------------------------------------------------

@ScreenPreviews
@Composable
private fun QuizResultPreview() {
    // Scored result with outcome o2, the shared share links, and 2 correct out of 3.
    val result = QuizTestResult(
        outcome = TestOutcome("o2", "Опытный ведьмак", "Вы хорошо знакомы с The Witcher 3: Wild Hunt! Вашего опыта достаточно, чтобы понимать контекст.", picture),
        totalQuestions = 3,
        share = share,
        correctCount = 2,
        percentage = 67,
    )
    // Each review holds a position, the question, the chosen option, the correct options and
    // whether the answer was right. Two of the three are right, which is where percentage 67
    // (2/3 rounded) comes from.
    val review = listOf(
        QuestionReview(1, witcherQuestions[0], witcherQuestions[0].options[1], listOf(witcherQuestions[0].options[2]), false),
        QuestionReview(2, witcherQuestions[1], witcherQuestions[1].options[1], listOf(witcherQuestions[1].options[1]), true),
        QuestionReview(3, witcherQuestions[2], witcherQuestions[2].options[0], listOf(witcherQuestions[2].options[0]), true),
    )
    // Finished stage with the review list and a choice passed, so the rating below the result
    // appears signed in with an upvote and fire.
    PreviewQuiz(
        QuizState.Ready(quiz, QuizStage.Finished(result, review)),
        choice = PostChoice(PostVoteId.Up, ReactionId.Fire),
    )
}

@ScreenPreviews
@Composable
private fun QuizPersonalityResultPreview() {
    // Personality result with no correct count, an outcome without a picture, percentage 60 and no
    // share links.
    val result = PersonalityTestResult(
        outcome = TestOutcome("o1", "Молчаливый мастер пингов", "Вы принципиально не пользуетесь голосовым чатом, но компенсируете это непрерывным спамом сигналов.", null),
        totalQuestions = 5,
        share = null,
        percentage = 60,
    )
    // Finished stage with an empty review list.
    PreviewQuiz(QuizState.Ready(personality, QuizStage.Finished(result, emptyList())), choice = null)
}

@ScreenPreviews
@Composable
private fun QuizUnknownResultPreview() {
    // Finished with an UnknownTestResult carrying duel and no review, a result that is neither the
    // scored nor the personality kind.
    PreviewQuiz(QuizState.Ready(quiz, QuizStage.Finished(UnknownTestResult("duel"), emptyList())), choice = null)
}

// Loading and failures ---------------------------------------------------------------------------

@ScreenPreviews
@Composable
private fun QuizLoadingPreview() {
    // Loading state, for which PreviewQuiz builds no rating.
    PreviewQuiz(QuizState.Loading, choice = null)
}

@ScreenPreviews
@Composable
private fun QuizNotFoundPreview() {
    // Failed state holding an API error with status 404, code NOT_FOUND and an empty message.
    PreviewQuiz(QuizState.Failed(ApiResult.Error(ApiError(HttpStatusCode.NotFound.value, ApiErrorCode.NOT_FOUND, "NOT_FOUND", "", emptyList(), null))), choice = null)
}

@ScreenPreviews
@Composable
private fun QuizOfflinePreview() {
    // Failed state from a network exception rather than from an API error body.
    PreviewQuiz(QuizState.Failed(ApiResult.NetworkFailure(IOException("offline"))), choice = null)
}

// Catalogue --------------------------------------------------------------------------------------

@Composable
private fun PreviewCatalog(
    state: PagedListState<TestCard>,
    filter: QuizFilter = QuizFilter(),
    rows: TestRows = FixedTestRows(signedIn = false),
) {
    ArticlePreviewSurface {
        // Catalog content takes its arguments by position: filter, categories, paging state and a
        // fresh list state, with no-op callbacks around the row source. The defaults give an
        // unfiltered QuizFilter and guest rows.
        QuizCatalogContent(
            filter,
            categories,
            state,
            rememberLazyListState(),
            {},
            {},
            rows,
            {},
            {},
            {},
            {},
        )
    }
}

@ScreenPreviews
@Composable
private fun QuizCatalogPreview() {
    // Loaded page of three cards with no stage in progress and no failure.
    PreviewCatalog(PagedListState(cards, false, null, null, 1L))
}

@ScreenPreviews
@Composable
private fun QuizCatalogSignedInPreview() {
    // Choices keyed by card id cover an upvote with a reaction, a downvote without one, and no
    // choice at all.
    val ratings = mapOf(
        "witcher" to PostChoice(PostVoteId.Up, ReactionId.Fire),
        "gothic" to PostChoice(PostVoteId.Down, reaction = null),
        "apex" to PostChoice.None,
    )
    PreviewCatalog(
        PagedListState(cards, false, null, null, 1L),
        rows = FixedTestRows(signedIn = true, choices = ratings),
    )
}

@ScreenPreviews
@Composable
private fun QuizCatalogLoadingPreview() {
    // No items and the First stage in progress: the initial loading look.
    PreviewCatalog(PagedListState(emptyList(), false, PagedListStage.First, null, 0L))
}

@ScreenPreviews
@Composable
private fun QuizCatalogEmptyPreview() {
    // No items with the boolean flag set, under a personality filter on the anime category.
    PreviewCatalog(
        PagedListState(emptyList(), true, null, null, 1L),
        QuizFilter(QuizTypeFilter.Personality, "anime"),
    )
}

@ScreenPreviews
@Composable
private fun QuizCatalogOfflinePreview() {
    // First-stage failure with no items to fall back on.
    PreviewCatalog(
        PagedListState(
            emptyList(),
            false,
            null,
            PagedListFailure(PagedListStage.First, ApiResult.NetworkFailure(IOException("offline"))),
            1L,
        ),
    )
}

@ScreenPreviews
@Composable
private fun QuizCatalogRefreshFailedPreview() {
    // Refresh failure while the earlier cards are still held, so the list stays next to the error.
    PreviewCatalog(
        PagedListState(
            cards,
            false,
            null,
            PagedListFailure(PagedListStage.Refresh, ApiResult.NetworkFailure(IOException("offline"))),
            2L,
        ),
    )
}
