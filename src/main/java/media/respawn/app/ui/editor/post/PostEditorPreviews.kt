/*
 * Compose previews of the post editor screen, built from sample Russian article data with fixed
 * node ids. Helpers build the data: content() wraps blocks in an editable body, and state() wraps
 * that content in a PostEditorState whose defaults are saved, presence unknown and poll not
 * loaded. Each preview hands such a state to Editor. Editor builds a PostBodyEditor over the
 * body's document and an upload helper over the preview services, then draws PostEditorContent in
 * RespawnTheme with no-op callbacks. The previews vary the save status, presence, server id, post
 * meta and body kind, plus the selection, scroll position and delete problem given to Editor; the
 * last preview draws the kept-edits view on its own.
 */
package media.respawn.app.ui.editor.post

import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import java.io.IOException
import kotlin.time.Instant
import media.respawn.app.ui.components.ScreenPreviews
import media.respawn.app.ui.editor.common.UploadWires
import media.respawn.app.ui.editor.post.blocks.BlockUploads
import media.respawn.app.ui.editor.post.blocks.PreviewHost
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.api.models.EditorPostCapabilities
import media.respawn.shared.api.models.EditorPresenceEditor
import media.respawn.shared.api.models.VideoPlatformInput
import media.respawn.shared.authoring.post.BodyDisplayCache
import media.respawn.shared.authoring.post.EditorBlock
import media.respawn.shared.authoring.post.EditorDocument
import media.respawn.shared.authoring.post.HardBreak
import media.respawn.shared.authoring.post.ImageWidth
import media.respawn.shared.authoring.post.InlineNode
import media.respawn.shared.authoring.post.KeptPostEdits
import media.respawn.shared.authoring.post.ListItem
import media.respawn.shared.authoring.post.MarkSet
import media.respawn.shared.authoring.post.NodeId
import media.respawn.shared.authoring.post.OpenedBody
import media.respawn.shared.authoring.post.PollState
import media.respawn.shared.authoring.post.PostContent
import media.respawn.shared.authoring.post.PostEditorState
import media.respawn.shared.authoring.post.PostFieldValues
import media.respawn.shared.authoring.post.PostFieldsDisplay
import media.respawn.shared.authoring.post.PostMeta
import media.respawn.shared.authoring.post.PresenceView
import media.respawn.shared.authoring.post.PresentEditor
import media.respawn.shared.authoring.post.ReadOnlyReason
import media.respawn.shared.authoring.post.RichText
import media.respawn.shared.authoring.post.SaveState
import media.respawn.shared.authoring.post.SiteVersion
import media.respawn.shared.authoring.post.TextMark
import media.respawn.shared.net.ApiResult

/**
 * Title used by most previews; the conflict preview adds a suffix to it so the server copy's title
 * differs from the local one.
 */
private const val TITLE = "Clair Obscur: Expedition 33 получит порт на Nintendo Switch 2"

/** The opening paragraphs of the sample article. */
internal val intro: List<EditorBlock.Paragraph> =
    listOf(
        paragraph(
            1,
            text(
                InlineNode.Text("Clair Obscur: Expedition 33", marks(TextMark.Bold)),
                InlineNode.Text(" может всё-таки выйти на Nintendo Switch 2. Согласно информации от "),
                InlineNode.Text("известного инсайдера", marks(TextMark.Italic)),
                InlineNode.Text(
                    ", один из главных игровых хитов последних лет выйдет на новой консоли до конца 2026 года.",
                ),
            ),
        ),
        paragraph(
            2,
            text(
                InlineNode.Text("Слухи ходят несколько месяцев, однако недавно "),
                InlineNode.Text(
                    "InsiderFox",
                    marks(TextMark.Link("https://x.com/InsiderFox", dofollow = false)),
                ),
                InlineNode.Text(" впервые дал прямой комментарий. Фанаты уже ищут "),
                InlineNode.Text("Switch 2", marks(TextMark.Code)),
                InlineNode.Text(" в файлах игры."),
            ),
        ),
    )

/** A sample of the block kinds the editor shows. */
private val blocks: List<EditorBlock> =
    listOf(
        EditorBlock.Heading(
            NodeId(10),
            level = 2,
            text = RichText.of(InlineNode.Text("Что известно о порте")),
        ),
        EditorBlock.BulletList(
            NodeId(11),
            listOf(
                item(12, "Официального анонса пока нет"),
                item(13, "Дату выхода инсайдер не назвал"),
            ),
        ),
        EditorBlock.Heading(NodeId(14), level = 3, text = RichText.of(InlineNode.Text("Сроки"))),
        EditorBlock.OrderedList(
            NodeId(15),
            start = 1,
            markerType = null,
            items =
                listOf(
                    item(16, "Анонс ждут на ближайшем Nintendo Direct"),
                    item(17, "Выход — до конца 2026 года"),
                ),
        ),
        EditorBlock.Blockquote(
            NodeId(18),
            listOf(plain(19, "Слухи о порте ходят уже несколько месяцев.")),
        ),
        EditorBlock.AuthoredQuote(
            NodeId(20),
            author = "InsiderFox",
            blocks = listOf(plain(21, "Она выйдет на SW2 в этом году.")),
        ),
        EditorBlock.Highlight(
            NodeId(22),
            listOf(
                paragraph(
                    23,
                    text(
                        InlineNode.Text("Важно.", marks(TextMark.Bold)),
                        InlineNode.Text(" Официального анонса пока нет, все даты — со слов инсайдеров."),
                    ),
                ),
            ),
        ),
        EditorBlock.CodeBlock(NodeId(24), language = "Консоль", code = "sv_cheats 1\ngod"),
        EditorBlock.Image(
            NodeId(25),
            mediaId = "m1",
            alt = "Обложка игры",
            caption = "",
            width = ImageWidth.Default,
        ),
        EditorBlock.Video(
            NodeId(26),
            platform = VideoPlatformInput.YOUTUBE,
            videoId = "dQw4w9WgXcQ",
            subtype = null,
            caption = "",
        ),
        EditorBlock.HorizontalRule(NodeId(27)),
        EditorBlock.Paragraph(
            NodeId(28),
            RichText.of(
                listOf(
                    InlineNode.Text("Следите за новостями игры."),
                    HardBreak,
                    InlineNode.Text("Раздел «Игры»."),
                ),
            ),
        ),
    )

/**
 * The image upload and search sources call error() when used, so a preview that starts an upload
 * or a search throws instead of doing work; video uploads use the default of not allowed.
 */
private val previewServices =
    PostBlockServices(uploadImage = PreviewImageUpload, video = previewVideoUploads(), searchPosts = PreviewSearchSource)

/**
 * Sorts the marks by type before wrapping them, so the resulting list order does not depend on the
 * order of the arguments.
 */
private fun marks(vararg marks: TextMark): MarkSet = MarkSet(marks.sortedBy { it.type })

/**
 * Takes only Text nodes, so a paragraph with a HardBreak, like the last block in the sample list,
 * must call RichText.of itself.
 */
private fun text(vararg nodes: InlineNode.Text): RichText = RichText.of(nodes.asList())

/**
 * The raw id is wrapped in NodeId here, so the sample data can use plain numbers.
 */
private fun paragraph(id: Long, text: RichText) = EditorBlock.Paragraph(NodeId(id), text)

/**
 * Empty text gives RichText.Empty rather than a Text node holding "", so plain(3, "") is a truly
 * blank paragraph.
 */
internal fun plain(id: Long, text: String) =
    paragraph(id, if (text.isEmpty()) RichText.Empty else RichText.of(InlineNode.Text(text)))

/**
 * The item's single paragraph gets id + 100, e.g. item 12 holds paragraph 112, which keeps it
 * clear of the other sample ids, 1 to 3 and 10 to 28.
 */
private fun item(id: Long, text: String) = ListItem(NodeId(id), listOf(plain(id + 100, text)))

/**
 * Every field starts from PostFieldValues.Empty with only title and kicker replaced; the body is
 * always editable and gets a fresh display cache.
 */
internal fun content(title: String, blocks: List<EditorBlock>, kicker: String? = null) =
    PostContent(
        fields = PostFieldValues.Empty.copy(title = title, kicker = kicker),
        display = PostFieldsDisplay(),
        body = OpenedBody.Editable(EditorDocument(blocks), BodyDisplayCache()),
    )

/** A freshly opened article: saved, presence not known, poll not loaded. */
internal fun state(
    content: PostContent,
    save: SaveState = SaveState.Saved,
    serverId: String? = "p1",
    presence: PresenceView = PresenceView.Unknown,
    post: PostMeta? = null,
) = PostEditorState(
    localId = "l1",
    serverId = serverId,
    content = content,
    canUndo = false,
    canRedo = false,
    save = save,
    post = post,
    presence = presence,
    poll = PollState.NotLoaded,
)

/** Video uploads that never upload; [allowed] only drives whether the option is offered. */
fun previewVideoUploads(allowed: Boolean = false): PostVideoUploads =
    PostVideoUploads(PreviewVideoUpload, MutableStateFlow(allowed))

/**
 * Shared frame for the screen previews: selected is the node picked when the editor is first
 * built, firstItem is the list's starting scroll index, and deleteProblem is passed through
 * unchanged.
 */
@Suppress("LongParameterList")
@Composable
private fun Editor(
    state: PostEditorState,
    selected: NodeId? = null,
    firstItem: Int = 0,
    deleteProblem: PostDeleteProblem? = null,
) {
    // Null when the body is read-only, since only an Editable body carries a document.
    val document = (state.content.body as? OpenedBody.Editable)?.document
    // remember has no keys, so the editor and its selection are set up once; later changes to
    // state or selected do not rebuild it.
    val editor = remember {
        // If the body is not editable, the editor gets a placeholder document of one empty
        // paragraph with id 1, which is how the read-only preview still gets an editor.
        PostBodyEditor(PreviewHost(document ?: EditorDocument(listOf(EditorBlock.Paragraph(NodeId(1)))))).also { if (selected != null) it.select(selected) }
    }
    val scope = rememberCoroutineScope()
    // Also remembered once; its clock always returns 0 and its trailing callback ignores both
    // arguments.
    val uploads = remember {
        BlockUploads(previewServices, scope, clock = { 0L }, wires = UploadWires()) { _, _ -> }
    }
    RespawnTheme {
        // offline is always false here; the offline preview shows its state only through the save
        // status.
        PostEditorContent(
            state = state,
            editor = editor,
            services = previewServices,
            uploads = uploads,
            offline = false,
            onFieldsChange = {},
            onBack = {},
            onUndo = {},
            onRedo = {},
            onSave = {},
            onPublish = {},
            onAddBlock = {},
            onDelete = {},
            listState = rememberLazyListState(initialFirstVisibleItemIndex = firstItem),
            deleteProblem = deleteProblem,
        )
    }
}

@ScreenPreviews
@Composable
private fun PostEditorEmptyPreview() {
    // A single blank paragraph and no server id yet.
    Editor(state(content("", listOf(EditorBlock.Paragraph(NodeId(1)))), serverId = null))
}

@ScreenPreviews
@Composable
private fun PostEditorTextPreview() {
    // The intro's paragraphs 1 and 2 are followed by a blank paragraph 3, and this is the only
    // preview that sets a kicker.
    Editor(state(content(TITLE, intro + plain(3, ""), kicker = "Инсайдер назвал сроки")))
}

@ScreenPreviews
@Composable
private fun PostEditorBlocksPreview() {
    // The save is pending, the image block with id 25 is selected, and the list opens scrolled to
    // index 5.
    Editor(
        state(content(TITLE, blocks), save = SaveState.Pending),
        selected = NodeId(25),
        firstItem = 5,
    )
}

@ScreenPreviews
@Composable
private fun PostEditorOfflinePreview() {
    // The offline save state carries a network failure that wraps an IOException.
    Editor(
        state(
            content(TITLE, intro + plain(3, "")),
            save = SaveState.Offline(ApiResult.NetworkFailure(IOException("offline"))),
        ),
    )
}

@ScreenPreviews
@Composable
private fun PostEditorPresencePreview() {
    // Sample editor record with its third field null; the presence below marks it as the current
    // user.
    val editor = EditorPresenceEditor("u1", "Иван Петров", null, Instant.parse("2026-10-01T10:30:00Z"))
    Editor(
        state(
            content(TITLE, intro + plain(3, "")),
            presence = PresenceView.Known(listOf(PresentEditor(editor, self = true))),
        ),
    )
}

@ScreenPreviews
@Composable
private fun PostEditorConflictPreview() {
    // Server copy for the conflict: the title gets a suffix and the trailing blank paragraph is
    // dropped, so title and body both differ from the local copy.
    val server = content("$TITLE — обновлено", intro)
    Editor(
        state(
            content(TITLE, intro + plain(3, "")),
            save = SaveState.Conflict(SiteVersion("r1.site", server)),
        ),
    )
}

/**
 * The body is read-only for a single reason, an unknown block at "blocks.3", so Editor falls back
 * to its placeholder document.
 */
@ScreenPreviews
@Composable
private fun PostEditorReadOnlyPreview() {
    // An unknown block opens the body read-only; only the title is set.
    Editor(
        state(
            PostContent(
                fields = PostFieldValues.Empty.copy(title = TITLE),
                display = PostFieldsDisplay(),
                body = OpenedBody.ReadOnly(listOf(ReadOnlyReason.UnknownBlock("blocks.3", "pollBlock"))),
            ),
        ),
    )
}

/**
 * The save status is Deleting, and the delete problem is an unanswered request that wraps a
 * network failure.
 */
@ScreenPreviews
@Composable
private fun PostEditorDeleteUnansweredPreview() {
    // A delete in progress whose request got no answer.
    Editor(
        state(content(TITLE, intro + plain(3, "")), save = SaveState.Deleting),
        deleteProblem = PostDeleteProblem.Unanswered(ApiResult.NetworkFailure(IOException("offline"))),
    )
}

/**
 * The server copy keeps the same title and drops only the trailing blank paragraph. The post is
 * published with a live draft and may be edited, but not deleted or published.
 */
@ScreenPreviews
@Composable
private fun PostEditorLiveStateConflictPreview() {
    // A state conflict on a published, pinned post.
    Editor(
        state(
            content(TITLE, intro + plain(3, "")),
            save = SaveState.StateConflict(SiteVersion("r1.site", content(TITLE, intro))),
            post = PostMeta(
                status = "published",
                rejectionReason = null,
                hasLiveDraft = true,
                capabilities =
                    EditorPostCapabilities(
                        canEdit = true,
                        canDelete = false,
                        canPublish = false,
                    ),
                path = null,
            ),
        ),
    )
}

@ScreenPreviews
@Composable
private fun PostEditorKeptEditsPreview() {
    // Draws KeptEditsView directly rather than through Editor; the local id comes from state(), so
    // it equals the other previews' "l1".
    RespawnTheme {
        // The kept edits as the screen shows them, with empty content.
        KeptEditsView(kept = KeptPostEdits(state(PostContent.empty()).localId, PostContent.empty()), onDrop = {}, onOpenOnSite = {})
    }
}
