/*
 * Sample posts for previews of the post editor toolbar and the block-picker sheet. Previews build
 * a PostEditorState through state() and pass it to Editor, which creates a PostBodyEditor over the
 * same blocks. Editor then runs a preview's setup lambda on that editor, such as placing the caret
 * or selecting a block, and renders PostEditorContent. All uploads and searches go through
 * toolbarPreviewServices, whose image upload and search throw if they are called.
 */
package media.respawn.app.ui.editor.post

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope

import media.respawn.app.ui.components.ScreenPreviews
import media.respawn.app.ui.editor.common.UploadWires
import media.respawn.app.ui.editor.post.blocks.BlockUploads
import media.respawn.app.ui.editor.post.blocks.PreviewHost
import media.respawn.app.ui.editor.text.fieldText
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.authoring.post.BodyDisplayCache
import media.respawn.shared.authoring.post.Caret
import media.respawn.shared.authoring.post.DocumentEdit
import media.respawn.shared.authoring.post.EditorBlock
import media.respawn.shared.authoring.post.EditorDocument
import media.respawn.shared.authoring.post.ImageWidth
import media.respawn.shared.authoring.post.InlineNode
import media.respawn.shared.authoring.post.ListItem
import media.respawn.shared.authoring.post.MarkSet
import media.respawn.shared.authoring.post.NodeId
import media.respawn.shared.authoring.post.OpenedBody
import media.respawn.shared.authoring.post.PollState
import media.respawn.shared.authoring.post.PostContent
import media.respawn.shared.authoring.post.PostEditorState
import media.respawn.shared.authoring.post.PostFieldValues
import media.respawn.shared.authoring.post.PostFieldsDisplay
import media.respawn.shared.authoring.post.PresenceView
import media.respawn.shared.authoring.post.RichText
import media.respawn.shared.authoring.post.SaveState
import media.respawn.shared.authoring.post.TextMark

/**
 * Title field for every state() result, so each toolbar preview shows the same header text.
 */
private const val TITLE = "Clair Obscur: Expedition 33 получит порт на Nintendo Switch 2"

/**
 * Shared by the italic run in the caret paragraph.
 */
private val italic = MarkSet(listOf(TextMark.Italic))

/** A paragraph the format row preview parks its caret in. */
private val text: EditorBlock.Paragraph =
    EditorBlock.Paragraph(
        NodeId(1L),
        RichText.of(
            InlineNode.Text("Clair Obscur: Expedition 33", MarkSet(listOf(TextMark.Bold))),
            InlineNode.Text(
                " может всё-таки выйти на Nintendo Switch 2. Согласно информации от ",
            ),
            InlineNode.Text("известного инсайдера", italic),
            InlineNode.Text(", хит выйдет на новой консоли до конца 2026 года."),
        ),
    )

/** Sample blocks for the toolbar previews. */
private val blocks: List<EditorBlock> =
    listOf(
        EditorBlock.Heading(
            NodeId(10L),
            level = 2,
            text = RichText.of(InlineNode.Text("Что известно о порте")),
        ),
        EditorBlock.BulletList(
            NodeId(11L),
            listOf(
                ListItem(NodeId(12L), listOf(plain(13L, "Официального анонса пока нет"))),
                ListItem(NodeId(14L), listOf(plain(15L, "Дату выхода инсайдер не назвал"))),
            ),
        ),
        EditorBlock.AuthoredQuote(
            NodeId(16L),
            author = "SampleInsider",
            blocks =
                listOf(
                    plain(17L, "Она выйдет на SW2 в этом году."),
                ),
        ),
        EditorBlock.Image(NodeId(18L), "m1", null, "", ImageWidth.Default),
        EditorBlock.Paragraph(NodeId(19L)),
    )

/**
 * One instance is handed both to BlockUploads and to PostEditorContent, so both use the same
 * upload and search objects.
 */
private val toolbarPreviewServices: PostBlockServices =
    PostBlockServices(
        uploadImage = PreviewEditorImageUpload,
        video = previewVideoUploads(),
        searchPosts = PreviewSearchSource,
    )

/**
 * The body is always OpenedBody.Editable, which the cast in Editor relies on. canUndo is true and
 * canRedo is false, and save defaults to Saved unless a preview overrides it.
 */
private fun state(
    blocks: List<EditorBlock>,
    save: SaveState = SaveState.Saved,
): PostEditorState =
    PostEditorState(
        localId = "l1",
        serverId = "p1",
        content =
            PostContent(
                fields = PostFieldValues.Empty.copy(title = TITLE),
                display = PostFieldsDisplay(),
                body = OpenedBody.Editable(EditorDocument(blocks), BodyDisplayCache()),
            ),
        canUndo = true,
        canRedo = false,
        save = save,
        post = null,
        presence = PresenceView.Unknown,
        poll = PollState.NotLoaded,
    )

/** The post editor over [state], with [prepare] applied once to its body editor. */
@Composable
private fun Editor(
    state: PostEditorState,
    prepare: PostBodyEditor.() -> Unit = {},
) {
    // The cast throws for any body that is not Editable. It holds here because every state comes
    // from state().
    val document = (state.content.body as OpenedBody.Editable).document
    // remember has no keys, so the editor is built and prepare runs only on first composition. A
    // later state passed to Editor does not rebuild it.
    val body = remember { PostBodyEditor(PreviewHost(document)).apply(prepare) }
    val scope = rememberCoroutineScope()
    // BlockUploads gets a function that always returns 0 and a callback that ignores both of its
    // arguments.
    val uploads = remember { BlockUploads(toolbarPreviewServices, scope, { 0L }, UploadWires()) { _, _ -> } }
    RespawnTheme {
        // Every callback passed here does nothing, so interacting with the preview changes no
        // state.
        PostEditorContent(
            state,
            body,
            toolbarPreviewServices,
            uploads,
            false,
            {},
            {},
            {},
            {},
            {},
            {},
            {},
            {},
        )
    }
}

@ScreenPreviews
@Composable
private fun PostEditorFormatRowPreview() {
    // Two paragraphs: the formatted sample (id 1) and an empty one (id 2).
    val document = EditorDocument(listOf(text, EditorBlock.Paragraph(NodeId(2L))))
    val state = state(document.blocks)
    // The caret offset is where "инсайдера" starts in the paragraph's flattened field text, which
    // falls inside the italic run. If the word were missing, indexOf would give -1.
    Editor(state) {
        apply(
            DocumentEdit(
                document = document,
                caret = Caret.InText(text.id, text.text.fieldText().indexOf("инсайдера")),
            ),
        )
        // Set after apply, so the format row opens with the caret already in place.
        formatRowOpen = true
    }
}

@ScreenPreviews
@Composable
private fun PostEditorBlockActionsPreview() {
    // Id 16 is the AuthoredQuote in the sample blocks.
    Editor(state(blocks)) {
        select(NodeId(16L))
    }
}

@ScreenPreviews
@Composable
private fun PostEditorToolbarReadOnlyPreview() {
    // Uses SaveState.Submitting in place of the default Saved.
    Editor(state(blocks, save = SaveState.Submitting))
}

/** The block-picker sheet. */
@ScreenPreviews
@Composable
private fun AddBlockSheetPreview() {
    // Rendered alone in the theme, with marketLink enabled and both callbacks doing nothing.
    RespawnTheme { AddBlockSheet(marketLink = true, onPick = {}, onDismiss = {}) }
}
