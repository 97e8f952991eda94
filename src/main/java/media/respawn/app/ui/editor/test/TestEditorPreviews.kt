/*
 * Renders the test editor in Compose previews from fixed fixture data, with no live store or
 * network behind it. Two fixture documents, a quiz and a personality test, go through state(),
 * which wraps each one in a TestEditorState and derives its read-only reasons and checklist from
 * the document. Editor() then builds a TestEditorView from that state, with no uploads and inert
 * actions, and hands it to TestEditorContent inside RespawnTheme. Each preview picks a tab, an
 * open question, or a store condition such as a failed sync, a conflict or a pending delete, while
 * the dialog and version previews call their screens directly.
 */
package media.respawn.app.ui.editor.test

import androidx.compose.runtime.Composable
import java.io.IOException
import kotlin.time.Clock
import kotlin.time.Instant
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toInstant
import kotlinx.datetime.toLocalDateTime
import media.respawn.app.ui.components.ScreenPreviews
import media.respawn.app.ui.editor.common.VersionList
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.api.models.EditorCategory
import media.respawn.shared.api.models.EditorTagsByKind
import media.respawn.shared.api.models.EditorTaxonomy
import media.respawn.shared.api.models.EditorTestCapabilities
import media.respawn.shared.api.models.TestVersionSummary
import media.respawn.shared.authoring.Autopost
import media.respawn.shared.authoring.AutopostState
import media.respawn.shared.authoring.drafts.DraftState
import media.respawn.shared.authoring.drafts.SyncOutcome
import media.respawn.shared.authoring.test.ElementKey
import media.respawn.shared.authoring.test.OptionItem
import media.respawn.shared.authoring.test.QuestionItem
import media.respawn.shared.authoring.test.ResultItem
import media.respawn.shared.authoring.test.TestChecklist
import media.respawn.shared.authoring.test.TestDisplay
import media.respawn.shared.authoring.test.TestDocument
import media.respawn.shared.authoring.test.TestEditorState
import media.respawn.shared.authoring.test.TestInfo
import media.respawn.shared.authoring.test.TestStatus
import media.respawn.shared.authoring.test.TestType
import media.respawn.shared.net.ApiResult

/**
 * Quiz fixture: only the first question marks a correct option, and the third has a single option,
 * so the checklist built in state() is fed incomplete questions. Each result carries an Int as its
 * last argument (0, 2, 3), where the personality fixture passes null.
 */
private val quiz = TestDocument(
    type = TestType.Quiz,
    status = TestStatus.Draft,
    info = TestInfo.Empty.copy(
        title = "Угадай биом Майнкрафта",
        description = "Семь абсурдных описаний — угадаете, где вы?",
        categoryId = "c0",
    ),
    results = listOf(
        ResultItem(ElementKey("preview-r1"), "Заблудший странник", "Кажется, ты только вчера установил Minecraft!", null, 0),
        ResultItem(ElementKey("preview-r2"), "Опытный исследователь", "Неплохо! Ты знаешь мир Minecraft.", null, 2),
        ResultItem(ElementKey("preview-r3"), "Легенда кубического мира", "Потрясающе! Ты истинный знаток Minecraft!", null, 3),
    ),
    questions = listOf(
        QuestionItem(
            key = ElementKey("preview-q1"),
            description = "Бескрайнее море золотистого ничего, где солнце — не друг, а враг. Кактусы стоят как часовые.",
            imageMediaId = null,
            options = listOf(
                option("o1", "Пустыня", correct = true),
                option("o2", "Саванна"),
                option("o3", "Пляж"),
                option("o4", "Столовые горы"),
            ),
        ),
        QuestionItem(
            key = ElementKey("preview-q2"),
            description = "Грибы размером с дом и коровы в красных пятнах.",
            imageMediaId = null,
            options = listOf(option("o5", "Грибной остров"), option("o6", "Тайга")),
        ),
        QuestionItem(
            key = ElementKey("preview-q3"),
            description = "Лёд, снег и белые медведи.",
            imageMediaId = null,
            options = listOf(option("o7", "Ледяные пики")),
        ),
    ),
)

/**
 * Personality fixture: options route to results through the option() result id, so "r1" becomes
 * ElementKey("preview-r1") and must match a ResultItem key here. Option o3 has no route. Keys such
 * as preview-q1 repeat across both fixtures, so they are unique only within one document.
 */
private val personality = TestDocument(
    type = TestType.Personality,
    status = TestStatus.Draft,
    info = TestInfo.Empty.copy(
        title = "Кто ты из Subnautica",
        description = "Все знают Subnautica — узнайте, кто вы из нашей любимой игры про дайвинг.",
        categoryId = "c0",
    ),
    results = listOf(
        ResultItem(ElementKey("preview-r1"), "Ты Пискун!", "Пугливый и смешной, держится от всего подальше.", null, null),
        ResultItem(ElementKey("preview-r2"), "Ты Пузырь!", "Источник воды и очень быстрый.", null, null),
        ResultItem(ElementKey("preview-r3"), "Ты Кусака!", "Страшный, но маленький.", null, null),
    ),
    questions = listOf(
        QuestionItem(
            key = ElementKey("preview-q1"),
            description = "Что ты сделаешь, если тебя заразит Хаара?",
            imageMediaId = null,
            options = listOf(
                option("o1", "Пытаться излечиться", result = "r1"),
                option("o2", "Отдаться судьбе", result = "r2"),
                option("o3", "А что мне мешает эту Хаару хвать?"),
            ),
        ),
        QuestionItem(
            key = ElementKey("preview-q2"),
            description = "Куда поплывёшь первым делом?",
            imageMediaId = null,
            options = listOf(option("o4", "К обломкам", result = "r1"), option("o5", "В пещеры", result = "r3")),
        ),
    ),
)

/** Inert callbacks: previews never feed a real state. */
private val previewActions = TestEditorActions(
    {}, {}, {}, {}, {},
    { 0L },
    {}, {}, {}, {},
    {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {},
    {},
    {},
)

/**
 * Only the submit previews pass this loaded, switched-on autopost; every other preview leaves
 * autopost null.
 */
private val autopostOn = AutopostState.Loaded(Autopost(on = true, canChange = true))

/**
 * Builds a server-known editor state (serverId "t1") with no failure, conflict or refusal.
 * Read-only reasons and the checklist are computed from the given document, so changing a fixture
 * changes what those sections show. savedAt is 12:20 on 1 October of the current year, local time,
 * as epoch milliseconds.
 */
private fun state(
    document: TestDocument,
    draftState: DraftState = DraftState.Active,
    sync: SyncOutcome = SyncOutcome.Settled,
    canPublish: Boolean = false,
) = TestEditorState(
    localId = "preview",
    serverId = "t1",
    document = document,
    display = TestDisplay.Empty,
    capabilities = EditorTestCapabilities(canEdit = true, canDelete = true, canPublish = canPublish),
    readOnly = document.readOnlyReasons(),
    checklist = TestChecklist.check(document),
    draftState = draftState,
    failure = null,
    sync = sync,
    conflict = null,
    refusal = null,
    rules = null,
    rulesFailure = null,
    closed = null,
    savedAt = at(hour = 12, minute = 20).toEpochMilliseconds(),
)

/**
 * Document and display are both read from the given state, so the view cannot disagree with it.
 * Categories default to the loaded taxonomy below, and deleteProblem and autopost default to none.
 */
@Composable
private fun Editor(
    state: TestEditorState,
    tab: TestEditorTab,
    question: ElementKey? = null,
    categoriesState: CategoriesState = CategoriesState.Loaded(categories),
    deleteProblem: DeleteProblem? = null,
    autopost: AutopostState? = null,
) {
    RespawnTheme {
        TestEditorContent(
            view = TestEditorView(
                state = state,
                document = state.document,
                display = state.display,
                uploads = emptyMap(),
                autopost = autopost,
                categories = categoriesState,
                deleteProblem = deleteProblem,
            ),
            tab = tab,
            question = question,
            actions = previewActions,
        )
    }
}

// ── Tabs ────────────────────────────────────────────────────────────────────────

@ScreenPreviews
@Composable private fun TestAboutPreview() = Editor(state(personality), TestEditorTab.About)

@ScreenPreviews
@Composable private fun TestQuestionsPreview() = Editor(state(quiz), TestEditorTab.Questions)

/**
 * key("q1") yields preview-q1, the first question's key, so the editor opens with that question
 * selected.
 */
@ScreenPreviews
@Composable private fun TestQuizQuestionPreview() = Editor(state(quiz), TestEditorTab.Questions, key("q1"))

/**
 * Same selected question as the quiz preview, so the two can be compared for the personality
 * layout with its result routing.
 */
@ScreenPreviews
@Composable private fun TestPersonalityQuestionPreview() = Editor(state(personality), TestEditorTab.Questions, key("q1"))

@ScreenPreviews
@Composable private fun TestQuizResultsPreview() = Editor(state(quiz), TestEditorTab.Results)

@ScreenPreviews
@Composable private fun TestPersonalityResultsPreview() = Editor(state(personality), TestEditorTab.Results)

/**
 * Draft quiz with canPublish left false, shown with autopost loaded and on.
 */
@ScreenPreviews
@Composable private fun TestSubmitPreview() = Editor(state(quiz), TestEditorTab.Submit, autopost = autopostOn)

@ScreenPreviews
@Composable
private fun TestSubmitReadyPreview() {
    // Every option is routed to a result, so every personality result is reachable.
    val routed = personality.questions.map { question ->
        question.copy(options = question.options.map { option -> if (option.resultKey == null) option.copy(resultKey = ElementKey("preview-r3")) else option })
    }
    // canPublish is true only here; the other previews use the default false.
    Editor(
        state(personality.copy(questions = routed), canPublish = true),
        TestEditorTab.Submit,
        autopost = autopostOn,
    )
}

// ── Store banners & errors ──────────────────────────────────────────────────────

@ScreenPreviews
@Composable private fun TestOfflinePreview() =
    Editor(
        state(quiz, sync = SyncOutcome.Failed(ApiResult.NetworkFailure(IOException("offline")))),
        TestEditorTab.About,
        categoriesState = CategoriesState.Failed(ApiResult.NetworkFailure(IOException("offline"))),
    )

/**
 * Only draftState changes; sync stays Settled and conflict stays null.
 */
@ScreenPreviews
@Composable private fun TestConflictPreview() = Editor(state(quiz, draftState = DraftState.Conflict), TestEditorTab.Questions)

/**
 * Swaps in an Other type with an arbitrary name; state() passes the document through
 * readOnlyReasons(), which decides what this preview shows.
 */
@ScreenPreviews
@Composable private fun TestReadOnlyPreview() =
    Editor(state(quiz.copy(type = TestType.Other("ranking"))), TestEditorTab.About)

/**
 * Pairs the Deleting draft state with an Unanswered delete problem that wraps a network failure,
 * the combination for a delete request that got no answer.
 */
@ScreenPreviews
@Composable
private fun TestDeleteUnansweredPreview() =
    Editor(
        state(quiz, draftState = DraftState.Deleting),
        TestEditorTab.About,
        deleteProblem = DeleteProblem.Unanswered(ApiResult.NetworkFailure(IOException("offline"))),
    )

// ── Dialogs ─────────────────────────────────────────────────────────────────────

@ScreenPreviews
@Composable private fun TestDeleteDialogPreview() = RespawnTheme { DeleteTestDialog(onServer = true, onDelete = {}, onCancel = {}) }

/**
 * Versions come from the fixed list below, with a next cursor set and nothing busy or failed.
 */
@ScreenPreviews
@Composable private fun TestVersionsPreview() = RespawnTheme { TestVersionsScreen(TestVersionsView(versions, canRestore = true, busy = null, problem = null), onOpen = {}, onRestore = {}, onLoadMore = {}, onDismissProblem = {}, onClose = {}) }

/**
 * Copies the list with no items and a null cursor, so there is nothing to show and no further page
 * to load.
 */
@ScreenPreviews
@Composable private fun TestVersionsEmptyPreview() = RespawnTheme { TestVersionsScreen(TestVersionsView(versions.copy(items = emptyList(), nextCursor = null), canRestore = true, busy = null, problem = null), onOpen = {}, onRestore = {}, onLoadMore = {}, onDismissProblem = {}, onClose = {}) }

/**
 * mapIndexed gives ids c0 to c3 in list order, so both fixtures' categoryId "c0" resolves to the
 * first category. Format tags and every tag kind are empty.
 */
private val categories =
    EditorTaxonomy(
        categories =
            listOf("Видеоигры", "Кино и сериалы", "Аниме", "Разное")
                .mapIndexed { i, n -> EditorCategory("c$i", "c$i", n, null, null, null) },
        formatTags = emptyList(),
        tagsByKind =
            EditorTagsByKind(
                topic = emptyList(), platform = emptyList(), technology = emptyList(),
                company = emptyList(), person = emptyList(), franchise = emptyList(),
            ),
    )

/**
 * Prefixes ids with "preview-" for both the option key and the optional result key, so result =
 * "r2" points at ElementKey("preview-r2"). Options are incorrect and unrouted unless stated.
 */
private fun option(
    id: String,
    title: String,
    correct: Boolean = false,
    result: String? = null,
) = OptionItem(
    key = ElementKey("preview-$id"),
    title = title,
    description = null,
    imageMediaId = null,
    isCorrect = correct,
    resultKey = result?.let { ElementKey("preview-$it") },
)

/**
 * Builds an Instant for a wall-clock time, defaulting to 1 October. The hour and minute must form
 * a valid LocalDateTime, or its constructor throws.
 */
private fun at(
    hour: Int,
    minute: Int,
    month: Int = 10,
    day: Int = 1,
): Instant {
    val tz = TimeZone.currentSystemDefault()
    // The year is taken from the current clock, so at(hour = 9, minute = 5, month = 9, day = 20)
    // is 20 September 09:05 of whatever year the preview renders in, and all fixture dates move
    // with it.
    val year = Clock.System.now().toLocalDateTime(tz).year
    // The local date and time is converted in the same zone its year was read in, so the preview
    // shows the given hour and minute on a device in any zone.
    return LocalDateTime(year, month, day, hour, minute).toInstant(tz)
}

/**
 * Same "preview-" prefix as option() and the fixture keys, so key("q1") equals the first
 * question's key.
 */
private fun key(id: String) = ElementKey("preview-$id")

/**
 * Newest first: 29, 27 and 20 September. The third entry has an empty title, and the non-null
 * cursor marks another page as available.
 */
private val versions =
    VersionList(
        items =
            listOf(
                TestVersionSummary("v1", "Угадай биом Майнкрафта", at(hour = 10, minute = 12, month = 9, day = 29)),
                TestVersionSummary("v2", "Угадай биом", at(hour = 18, minute = 40, month = 9, day = 27)),
                TestVersionSummary("v3", "", at(hour = 9, minute = 5, month = 9, day = 20)),
            ),
        nextCursor = "next",
        loaded = true,
        loading = false,
        failure = null,
    )
