/*
 * Builds Compose previews of the publish screen, its cover picker and its autopost row from fixed
 * sample data. Shared fixtures (taxonomy, poll, field values, post meta) feed the `state` builder,
 * which makes a PostEditorState for a PreviewHost. `Publish` creates CoverUploads and a
 * PublishModel against PreviewServices, loads the taxonomy, and runs an optional action on the
 * model once before it renders PublishContent. Fake EditorVideoUpload objects hold a cover upload
 * part-way through, at full bytes, or refused with a 429, so each picker state can be shown
 * without a network.
 */
package media.respawn.app.ui.editor.publish

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.io.Buffer

import media.respawn.app.ui.article.blocks.ArticlePreviewSurface
import media.respawn.app.ui.components.ComponentPreviews
import media.respawn.app.ui.components.PreviewSurface
import media.respawn.app.ui.components.ScreenPreviews
import media.respawn.app.ui.editor.common.EditorVideoUpload
import media.respawn.app.ui.editor.common.UploadWires
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.api.models.ArticleGame
import media.respawn.shared.api.models.EditorCategory
import media.respawn.shared.api.models.EditorPoll
import media.respawn.shared.api.models.EditorPollOption
import media.respawn.shared.api.models.EditorPostCapabilities
import media.respawn.shared.api.models.EditorTag
import media.respawn.shared.api.models.EditorTagsByKind
import media.respawn.shared.api.models.EditorTaxonomy
import media.respawn.shared.api.models.ErrorIssue
import media.respawn.shared.api.models.MediaVideo
import media.respawn.shared.api.models.ResolvedMedia
import media.respawn.shared.api.models.UploadedVideo
import media.respawn.shared.authoring.Autopost
import media.respawn.shared.authoring.AutopostState
import media.respawn.shared.authoring.EditorGameSearchState
import media.respawn.shared.authoring.EditorMediaCheck
import media.respawn.shared.authoring.EditorVideoType
import media.respawn.shared.authoring.post.BodyDisplayCache
import media.respawn.shared.authoring.post.EditorBlock
import media.respawn.shared.authoring.post.EditorDocument
import media.respawn.shared.authoring.post.IssueTarget
import media.respawn.shared.authoring.post.NodeId
import media.respawn.shared.authoring.post.OpenedBody
import media.respawn.shared.authoring.post.PollState
import media.respawn.shared.authoring.post.PostContent
import media.respawn.shared.authoring.post.PostEditorState
import media.respawn.shared.authoring.post.PostField
import media.respawn.shared.authoring.post.PostFieldValues
import media.respawn.shared.authoring.post.PostFieldsDisplay
import media.respawn.shared.authoring.post.PostIssue
import media.respawn.shared.authoring.post.PostMeta
import media.respawn.shared.authoring.post.PresenceView
import media.respawn.shared.authoring.post.SaveState
import media.respawn.shared.authoring.post.SubmitOutcome
import media.respawn.shared.net.ApiError
import media.respawn.shared.net.ApiErrorCode
import media.respawn.shared.net.ApiResult
import media.respawn.shared.upload.RawUpload
import media.respawn.shared.upload.UploadFile
import media.respawn.shared.upload.UploadProgress

private const val TITLE = "Clair Obscur: Expedition 33 получит порт на Nintendo Switch 2"

/**
 * Becomes the topic tags through mapIndexed, with ids topic0 to topic9 in list order, so "Слухи"
 * is topic0, the tag that withCategory selects.
 */
private val topics = listOf(
    "Слухи", "Переносы", "Ремастеры", "Утечки", "Анонсы",
    "Патчи", "Моды", "Инди", "VR", "Киберспорт",
)

/**
 * The id fills the first two constructor arguments and the last three are null.
 */
private fun category(id: String, name: String) =
    EditorCategory(id, id, name, null, null, null)

/**
 * The slug is the id itself, so ids such as "switch2" serve as both.
 */
private fun tag(id: String, name: String) =
    EditorTag(id = id, slug = id, name = name)

/**
 * Internal rather than private, so other code in the module can reuse it. The ids used by the
 * field values below ("games", "news", "topic0", "switch2") must exist here for the selections to
 * match.
 */
internal val previewTaxonomy = EditorTaxonomy(
    categories = listOf(
        category("games", "Видеоигры"),
        category("cinema", "Кино и сериалы"),
        category("anime", "Аниме"),
        category("tech", "Технологии/гаджеты"),
        category("bloggers", "Блогеры/Селебрити"),
        category("misc", "Разное"),
    ),
    formatTags = listOf(
        tag("news", "Новости"),
        tag("articles", "Статьи"),
        tag("reviews", "Обзоры"),
        tag("guides", "Гайды"),
        tag("opinions", "Мнения"),
        tag("lists", "Подборки"),
        tag("interviews", "Интервью"),
        tag("analytics", "Аналитика"),
        tag("deals", "Скидки и халява"),
    ),
    tagsByKind = EditorTagsByKind(
        topic = topics.mapIndexed { index, name -> tag("topic$index", name) },
        platform = listOf(
            tag("switch2", "Switch 2"),
            tag("ps5", "PlayStation 5"),
            tag("pc", "ПК"),
        ),
        technology = emptyList(),
        company = emptyList(),
        person = emptyList(),
        franchise = emptyList(),
    ),
)

/**
 * Only the author and poll previews pass this through PollState.Ready; every other state falls
 * back to PollState.Ready(null).
 */
private val poll = EditorPoll(
    id = "poll1",
    revision = "r1",
    question = "Будете перепроходить на Switch 2?",
    options = listOf(
        EditorPollOption("o1", "k1", "Да, в первый же день", null, null, 12),
        EditorPollOption("o2", "k2", "Подожду скидку", null, null, 30),
        EditorPollOption("o3", "k3", "Уже прошёл на ПК", null, null, 7),
    ),
)

/**
 * hasLiveDraft follows from the status, true only for "published", while canEdit and canDelete are
 * always true. For example, meta("published", canPublish = false) gives the live preview a post
 * with a live draft that cannot be published again.
 */
private fun meta(status: String, canPublish: Boolean) = PostMeta(
    status = status,
    rejectionReason = null,
    hasLiveDraft = status == "published",
    capabilities = EditorPostCapabilities(
        canEdit = true, canDelete = true, canPublish = canPublish,
    ),
    path = null,
)

/**
 * The defaults describe a saved draft without publish rights and with no poll. The body is always
 * one paragraph with NodeId(1), and the local and server ids are fixed, so previews differ only in
 * fields, display, meta, poll and save state.
 */
private fun state(
    fields: PostFieldValues,
    display: PostFieldsDisplay = PostFieldsDisplay(),
    post: PostMeta = meta("draft", canPublish = false),
    poll: PollState = PollState.Ready(null),
    save: SaveState = SaveState.Saved,
) = PostEditorState(
    localId = "l1",
    serverId = "p1",
    content = PostContent(
        fields,
        display,
        OpenedBody.Editable(
            EditorDocument(
                listOf(EditorBlock.Paragraph(
                    NodeId(1),
                )),
            ),
            BodyDisplayCache(),
        ),
    ),
    canUndo = false,
    canRedo = false,
    save = save,
    post = post,
    presence = PresenceView.Unknown,
    poll = poll,
    savedAt = null,
)

/**
 * Title, category "games" and topic tag topic0, the minimal filled form that the participant
 * preview shows.
 */
private val withCategory = PostFieldValues.Empty.copy(
    title = TITLE, categoryId = "games", tagIds = setOf("topic0"),
)

/**
 * copy replaces tagIds rather than adding to them, so topic0 is listed again beside the format tag
 * "news" and the platform "switch2". The game id "clair" matches the ArticleGame in readyDisplay,
 * so the selected game has something to display.
 */
private val ready = withCategory.copy(tagIds = setOf("news", "topic0", "switch2"), gameIds = setOf("clair"))

private val readyDisplay = PostFieldsDisplay(
    games = listOf(
        ArticleGame("clair", "clair-obscur", "Clair Obscur: Expedition 33", null),
    ),
)

/** An idle game search with no query and no results. */
private val noGames = EditorGameSearchState("", null, emptyList(), false, null)

/**
 * Fake [EditorVideoUpload] for previews: reports partial progress and then suspends for good,
 * so the in-progress bar stays visible.
 */
private val videoHalfway = object : EditorVideoUpload {
    override suspend fun upload(file: UploadFile<EditorVideoType>, progress: UploadProgress): RawUpload<UploadedVideo> {
        // Reports 64 of 100, a bar a bit over half full.
        progress.onProgress(64, 100)
        // awaitCancellation returns Nothing, so it satisfies the return type. The call suspends
        // until the preview's scope is cancelled, so the upload never finishes or fails.
        awaitCancellation()
    }
}

/** Fake [EditorVideoUpload] for previews: all bytes sent, then suspends as if still processing. */
private val videoProcessing = object : EditorVideoUpload {
    override suspend fun upload(file: UploadFile<EditorVideoType>, progress: UploadProgress): RawUpload<UploadedVideo> {
        // Progress reaches 100 of 100, but the call still never returns, which leaves the upload
        // past sending and without a result.
        progress.onProgress(100, 100)
        awaitCancellation()
    }
}

/** Fake [EditorVideoUpload] for previews: a `429 RATE_LIMITED` refusal with a retry hint. */
private val videoBusy = object : EditorVideoUpload {
    // Answers at once without touching progress, so the picker goes straight to its refused state
    // with a 15-second retry hint.
    override suspend fun upload(file: UploadFile<EditorVideoType>, progress: UploadProgress): RawUpload<UploadedVideo> =
        RawUpload.Answered(ApiResult.Error(ApiError(
            status = 429,
            code = ApiErrorCode.RATE_LIMITED,
            message = "RATE_LIMITED",
            rawCode = "RATE_LIMITED",
            issues = emptyList(),
            retryAfterSeconds = 15,
        )))
}

/** A video that passed the media check, as the picker hands it to the upload. */
private val previewVideo = EditorMediaCheck.of(
    mimeType = "video/mp4",
    sizeBytes = 10,
    videoAllowed = true,
    open = { Buffer() },
)

/** A ready video cover: the poster image plus its video rendition. */
private val videoCover = ResolvedMedia(
    url = "https://media.example.invalid/cover.webp",
    width = 1280, height = 720, alt = null, variants = emptyList(),
    video = MediaVideo(url = "https://media.example.invalid/cover.mp4", width = 1280, height = 720, durationMs = 4_000, hasAudio = false),
)

/**
 * remember has no keys, so the CoverUploads is built once per composition and later changes to
 * upload or videoAllowed are ignored.
 */
@Composable
private fun rememberCovers(
    scope: CoroutineScope,
    upload: EditorVideoUpload = videoHalfway,
    videoAllowed: Boolean = false,
) = remember {
    // The { 0 } clock pins time to zero so anything derived from it stays stable across renders.
    // videoAllowed is wrapped in a MutableStateFlow that nothing here updates.
    CoverUploads(PreviewServices, upload, scope, { 0 }, UploadWires(), MutableStateFlow(videoAllowed)) {}
}

/**
 * Runs the publish screen against the preview services; [act] is applied to the model once it exists.
 */
@Composable
private fun Publish(
    host: PublishHost,
    upload: EditorVideoUpload = videoHalfway,
    videoAllowed: Boolean = false,
    act: (PublishModel) -> Unit = {},
) {
    val scope = rememberCoroutineScope()
    val uploads = rememberCovers(scope, upload, videoAllowed)
    // Created once with the same scope as the uploads, and loadTaxonomy runs as soon as the model
    // exists, before act.
    val model = remember { PublishModel(host, PreviewServices, uploads, scope).also { it.loadTaxonomy() } }
    // Keyed on the model, so act runs once after the first composition rather than on every
    // recomposition.
    LaunchedEffect(model) { act(model) }
    // Reads the host's state flow, so changes that act causes through the host show up on screen.
    val state by host.state.collectAsState()
    RespawnTheme {
        // Every game search and editor callback is a no-op, so the screen is display-only apart
        // from what act does.
        PublishContent(state, model, noGames, GameSearchActions({}, {}, {}), {}, {}, {}, {}, {}, {})
    }
}

@ScreenPreviews
@Composable
private fun PublishParticipantPreview() = Publish(
    PreviewHost(state(withCategory)),
)

@ScreenPreviews
@Composable
private fun PublishAuthorPreview() = Publish(
    PreviewHost(state(ready, readyDisplay, post = meta("draft", canPublish = true), poll = PollState.Ready(poll))),
)

@ScreenPreviews
@Composable
private fun PublishChecklistPreview() {
    // One issue points at the body and one at the cover field, so the checklist shows both kinds
    // of IssueTarget.
    val issues = listOf(
        PostIssue(ErrorIssue("post.body", "У поста пустой текст"), IssueTarget.Body(null)),
        PostIssue(ErrorIssue("post.fields.coverMediaId", "Обложка не найдена"), IssueTarget.Field(PostField.Cover)),
    )
    // The host is given a NotReady outcome and act calls submit, so the screen opens already
    // showing these issues.
    Publish(
        PreviewHost(state(ready, readyDisplay), SubmitOutcome.NotReady(issues)),
        act = { it.submit() },
    )
}

@ScreenPreviews
@Composable
private fun PublishLivePreview() = Publish(
    PreviewHost(state(ready, readyDisplay, post = meta("published", canPublish = false))),
)

/** A cover video whose bytes are all sent but which is still processing. */
@ScreenPreviews
@Composable
private fun PublishCoverProcessingPreview() {
    // Publish rights are granted so the cover area is shown as it appears to an author.
    val host = PreviewHost(state(ready, readyDisplay, post = meta("draft", canPublish = true)))
    // Picking the checked video through videoProcessing leaves the cover at 100 of 100 with no
    // result.
    Publish(host, videoProcessing, videoAllowed = true) { it.pickCover(previewVideo) }
}

/** The cover picker empty, uploading and refused, then with a ready video cover. */
@ComponentPreviews
@Composable
private fun CoverVideoPreview() {
    val scope = rememberCoroutineScope()
    // Two separate CoverUploads share one scope, so each keeps its own upload state.
    val sending = rememberCovers(scope, videoHalfway, videoAllowed = true)
    val busy = rememberCovers(scope, videoBusy, videoAllowed = true)
    // Keyed on Unit, so both uploads start once; sending then stalls at 64 percent and busy ends
    // refused.
    LaunchedEffect(Unit) {
        sending.start(previewVideo)
        busy.start(previewVideo)
    }
    ArticlePreviewSurface {
        PreviewSurface {
            // null stands for a picker with no upload, giving the empty state, so the loop renders
            // empty, uploading and refused in that order.
            for (cover in listOf<CoverUploads?>(null, sending, busy)) {
                CoverPicker(
                    media = null, upload = cover?.upload, enabled = true, videoAllowed = true,
                    onPick = {}, onRemove = {}, onRetry = {}, onCancel = {},
                    clock = { 0 },
                )
            }
            // A resolved media with no upload, the ready state, with the poster image and its
            // video rendition.
            CoverPicker(
                media = videoCover, upload = null, enabled = true, videoAllowed = true,
                onPick = {}, onRemove = {}, onRetry = {}, onCancel = {},
                clock = { 0 },
            )
        }
    }
}

/**
 * The host is given a Sent outcome whose meta has status "pending", and act calls submit so the
 * sent state is shown at once.
 */
@ScreenPreviews
@Composable
private fun PublishSentPreview() = Publish(
    PreviewHost(state(ready, readyDisplay), SubmitOutcome.Sent(meta("pending", canPublish = false))),
    act = { it.submit() },
)

/** The poll editor opened over an existing poll. */
@ScreenPreviews
@Composable
private fun PublishPollPreview() = Publish(
    PreviewHost(state(ready, readyDisplay, poll = PollState.Ready(poll))),
    act = { it.openPoll() },
)

/** The autopost row alone, off and on. */
@ComponentPreviews
@Composable
private fun AutopostRowPreview() = PreviewSurface {
    // Both rows allow changes and stay enabled, so the only difference between them is the on
    // flag.
    AutopostRow(AutopostState.Loaded(Autopost(on = false, canChange = true)), AutopostOf.Post, enabled = true, onChange = {}, onRetry = {})
    AutopostRow(AutopostState.Loaded(Autopost(on = true, canChange = true)), AutopostOf.Post, enabled = true, onChange = {}, onRetry = {})
}
