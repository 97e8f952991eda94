/*
 * Renders Compose previews of the post editor's block rows and their bottom sheets, backed by a
 * shared media and calendar cache, fixed upload fakes and upload checks whose sources are empty
 * buffers. PreviewBlocks wraps a block list in an EditorDocument and a PostBodyEditor, builds
 * services with a one-game search and a BlockUploads, starts the requested uploads once, then
 * frames each block and dispatches it through PreviewBlock. PreviewSheet hosts sheet contents on a
 * card background without a real sheet. The table preview builds the same pieces itself and
 * renders the whole document through PostBodyList instead of PreviewBlock.
 */
package media.respawn.app.ui.editor.post.blocks

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.text.input.TextFieldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.io.Buffer
import kotlin.time.Instant
import media.respawn.app.R
import media.respawn.app.ui.article.blocks.ArticlePreviewSurface
import media.respawn.app.ui.components.ComponentPreviews
import media.respawn.app.ui.editor.common.EditorImageUpload
import media.respawn.app.ui.editor.common.EditorVideoUpload
import media.respawn.app.ui.editor.common.UploadWires
import media.respawn.app.ui.editor.post.BlockFrame
import media.respawn.app.ui.editor.post.PostBlockContext
import media.respawn.app.ui.editor.post.PostBlockServices
import media.respawn.app.ui.editor.post.PostBodyEditor
import media.respawn.app.ui.editor.post.PostBodyList
import media.respawn.app.ui.editor.post.PostVideoUploads
import media.respawn.app.ui.editor.post.previewVideoUploads
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.api.models.CalendarRelease
import media.respawn.shared.api.models.MediaVariant
import media.respawn.shared.api.models.MediaVideo
import media.respawn.shared.api.models.ResolvedMedia
import media.respawn.shared.api.models.VideoPlatformInput
import media.respawn.shared.authoring.EditorImageType
import media.respawn.shared.authoring.EditorMediaCheck
import media.respawn.shared.authoring.post.BodyDisplayCache
import media.respawn.shared.authoring.post.CalendarMonth
import media.respawn.shared.authoring.post.Caret
import media.respawn.shared.authoring.post.CellColor
import media.respawn.shared.authoring.post.DocumentEdit
import media.respawn.shared.authoring.post.EditorBlock
import media.respawn.shared.authoring.post.EditorDocument
import media.respawn.shared.authoring.post.ImageWidth
import media.respawn.shared.authoring.post.InlineNode
import media.respawn.shared.authoring.post.NodeId
import media.respawn.shared.authoring.post.OpenedBody
import media.respawn.shared.authoring.post.PostLinkRef
import media.respawn.shared.authoring.post.RichText
import media.respawn.shared.authoring.post.TableCell
import media.respawn.shared.authoring.post.TableRow
import media.respawn.shared.search.CatalogSearchResults
import media.respawn.shared.search.SearchSource
import media.respawn.shared.search.SuggestedGame
import media.respawn.shared.upload.UploadCheck
import media.respawn.shared.upload.UploadFile

/** Высота окна превью таблицы в dp. */
private const val TABLE_PREVIEW_HEIGHT = 480

/** Общий каталог медиа и календарь для превью блоков. */
private val cache = BodyDisplayCache(
    media = mapOf(
        "sw" to media("sw"),
        "clair" to media("clair"),
        "titan" to media("titan", 1080, 1350),
        "trailer" to media("trailer").copy(
            video = MediaVideo("https://media.example.invalid/trailer.mp4", 1280, 720, 12_000, true),
        ),
    ),
    monthDays = mapOf(
        CalendarMonth(2026, 9) to List(14) {
            // Fourteen releases with ids g0 to g13, all dated 2026-09-10; they sit under the key
            // CalendarMonth(2026, 9), which is the month CalendarBlockPreview asks for, so that
            // calendar shows these entries.
            CalendarRelease(
                "g$it",
                "game-$it",
                "Игра $it",
                null,
                Instant.parse("2026-09-10T00:00:00Z"),
                null,
                null,
                false,
                listOf(),
                listOf(),
            )
        },
    ),
)

/**
 * Every media gets a single 480-wide variant and defaults to 1280x720; only "titan" passes
 * 1080x1350, which gives the gallery a portrait item among landscape ones.
 */
private fun media(id: String, width: Int = 1280, height: Int = 720) = ResolvedMedia(
    "https://media.example.invalid/$id.webp",
    width,
    height,
    null,
    listOf(MediaVariant(480, "https://media.example.invalid/$id-w480.webp")),
    null,
)

/**
 * Each fixture is held under its interface type so it can serve as a default argument or be passed
 * where PreviewBlocks expects an EditorImageUpload or EditorVideoUpload.
 */
private val halfway: EditorImageUpload = HalfwayImageUpload
private val offline: EditorImageUpload = OfflineImageUpload
private val videoHalfway: EditorVideoUpload = VideoHalfwayUpload
private val videoProcessing: EditorVideoUpload = VideoProcessingUpload
private val videoTooLong: EditorVideoUpload = VideoTooLongUpload

/** Проверки загрузки с пустыми источниками: превью ничего не читает. */
private val previewFile: UploadCheck<EditorImageType> =
    UploadFile.check(EditorImageType.entries, "image/jpeg", 10L) { Buffer() }
private val previewVideo: EditorMediaCheck = EditorMediaCheck.of("video/mp4", 10L, true) { Buffer() }

/**
 * Стенд блоков редактора постов на [ArticlePreviewSurface]. Загрузки [uploading] и
 * [uploadingVideo] запускаются в настоящих [BlockUploads] по ключу.
 */
@Composable
private fun PreviewBlocks(
    blocks: List<EditorBlock>,
    selected: NodeId? = null,
    upload: EditorImageUpload = halfway,
    uploading: List<UploadKey> = emptyList(),
    video: EditorVideoUpload = videoHalfway,
    uploadingVideo: List<UploadKey> = emptyList(),
    videoAllowed: Boolean = false,
) {
    // A paragraph with id 999 is appended after the blocks, and no preview here uses that id for a
    // block; only the blocks passed in are framed below, so this paragraph is never drawn.
    val document = EditorDocument(blocks + EditorBlock.Paragraph(NodeId(999)))
    // remember has no keys, so the editor and its initial selection are made once; a later change
    // of selected does not reselect.
    val body = remember {
        PostBodyEditor(PreviewHost(document)).also { if (selected != null) it.select(selected) }
    }
    val scope = rememberCoroutineScope()
    // The flow fixes once whether video is allowed; video previews pass true, the rest keep the
    // false default.
    val videoUploads = PostVideoUploads(video, MutableStateFlow(videoAllowed))
    // Поиск с одной фикстурой: «Игра 3».
    val services = PostBlockServices(
        upload,
        videoUploads,
        remember {
            // Returns the single game only when the query contains a space followed by 3: "игра 3"
            // matches, while "3" alone does not, and any non-matching query gives games = null.
            SearchSource { query ->
                CatalogSearchResults(
                    games = listOf(
                        SuggestedGame(slug = "game-3", name = "Игра 3", releaseDate = null, coverUrl = null),
                    ).takeIf { " 3" in query },
                )
            }
        },
    )
    // Built once, so it keeps the services and scope of the first composition; the clock always
    // reads 0, and the web editor callback does nothing.
    val blockUploads = remember {
        BlockUploads(
            services = services,
            scope = scope,
            uploadTimeMillis = { 0 },
            uploads = UploadWires(),
            openWebEditor = { _, _ -> },
        )
    }
    // Keyed on Unit, so the uploads start once after the first composition and are not restarted
    // on recomposition.
    LaunchedEffect(Unit) {
        // Image keys are started with the image check and video keys with the video check; both
        // callbacks return null for every call.
        uploading.forEach { key ->
            blockUploads.start(key, previewFile) { _, _ -> null }
        }
        uploadingVideo.forEach { key ->
            blockUploads.start(key, previewVideo) { _, _ -> null }
        }
    }
    // One context carries the editor, document, cache, services and uploads to every block editor,
    // so blocks and their uploads share the same state.
    val context = PostBlockContext(body, document, cache, services, blockUploads, false) {}
    ArticlePreviewSurface {
        Column(
            modifier = Modifier
                .width(360.dp)
                .background(RespawnTheme.colors.background)
                .padding(RespawnSpacing.gutter),
            verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s3),
        ) {
            // onSelect does nothing, so tapping a frame never moves the selection; the highlight
            // comes only from the selected argument.
            blocks.forEach { block ->
                BlockFrame(
                    id = block.id,
                    selected = block.id == selected,
                    onSelect = {},
                ) { PreviewBlock(block, context) }
            }
        }
    }
}

@Composable
private fun PreviewBlock(block: EditorBlock, context: PostBlockContext) {
    // Read from the editor rather than from the selected argument; both agree because the editor
    // was told to select that id on creation.
    val isSelected = context.body.selected == block.id
    // Only these six block types can be previewed this way; any other type, such as a paragraph or
    // a table, throws during composition, which is why the table preview renders through
    // PostBodyList. The calendar and rule editors take no selection flag.
    when (block) {
        is EditorBlock.Image -> ImageBlockEditor(block, context, isSelected)
        is EditorBlock.Gallery -> GalleryBlockEditor(block, context, isSelected)
        is EditorBlock.Video -> VideoBlockEditor(block, context, isSelected)
        is EditorBlock.PostLinks -> PostLinksBlockEditor(block, context, isSelected)
        is EditorBlock.GameCalendar -> CalendarBlockEditor(block, context)
        is EditorBlock.HorizontalRule -> RuleBlock()
        else -> error("Not a block of these previews: $block")
    }
}

/** Открытая шторка блока: [BlockSheetBody] на фоне карточки. */
@Composable
private fun PreviewSheet(
    title: String,
    primary: (@Composable () -> Unit)? = null,
    headerActions: (@Composable () -> Unit)? = {},
    content: @Composable () -> Unit,
) {
    ArticlePreviewSurface {
        Column(
            modifier = Modifier
                .width(360.dp)
                .background(RespawnTheme.colors.card),
        ) {
            // primary defaults to null while headerActions defaults to an empty slot, so the video
            // link sheet previews, which set neither, pass null for one and an empty composable
            // for the other.
            BlockSheetBody(
                title = title,
                primary = primary,
                headerActions = headerActions,
            ) { content() }
        }
    }
}

// --- Блоки изображений ---

@ComponentPreviews
@Composable
private fun ImageBlocksPreview() {
    // Block 1 is an empty image with an upload started through the default halfway fixture, block
    // 2 shows "sw" at 480 px and is selected, and block 3 is an empty image with no upload.
    PreviewBlocks(
        listOf(
            EditorBlock.Image(id = NodeId(1), fileRef = null, scanRef = null, caption = "", width = ImageWidth.Default),
            EditorBlock.Image(id = NodeId(2), fileRef = "sw", scanRef = null, caption = "Nintendo Switch 2", width = ImageWidth.Pixels(480)),
            EditorBlock.Image(id = NodeId(3), fileRef = null, scanRef = null, caption = "", width = ImageWidth.Default),
        ),
        selected = NodeId(2),
        uploading = listOf(UploadKey(NodeId(1))),
    )
}

@ComponentPreviews
@Composable
private fun ImageUploadFailedPreview() {
    // Same empty image as above but the upload runs through the offline fixture; the rule after it
    // gives the row a following block.
    PreviewBlocks(
        listOf(
            EditorBlock.Image(id = NodeId(1), fileRef = null, scanRef = null, caption = "", width = ImageWidth.Default),
            EditorBlock.HorizontalRule(id = NodeId(2)),
        ),
        upload = offline,
        uploading = listOf(UploadKey(NodeId(1))),
    )
}

// --- Блок ряды загрузки видео ---

@ComponentPreviews
@Composable
private fun VideoUploadingPreview() {
    // Only block 1 gets a video upload key, so block 2 stays an empty image next to it; the
    // default videoHalfway fixture drives the upload.
    PreviewBlocks(
        listOf(
            EditorBlock.Image(id = NodeId(1), fileRef = null, scanRef = null, caption = "", width = ImageWidth.Default),
            EditorBlock.Image(id = NodeId(2), fileRef = null, scanRef = null, caption = "", width = ImageWidth.Default),
        ),
        uploadingVideo = listOf(UploadKey(NodeId(1))),
        videoAllowed = true,
    )
}

@ComponentPreviews
@Composable
private fun VideoProcessingPreview() {
    // Same single-block setup as the uploading preview, with the processing fixture instead.
    PreviewBlocks(
        listOf(EditorBlock.Image(id = NodeId(1), fileRef = null, scanRef = null, caption = "", width = ImageWidth.Default)),
        video = videoProcessing,
        uploadingVideo = listOf(UploadKey(NodeId(1))),
        videoAllowed = true,
    )
}

@ComponentPreviews
@Composable
private fun VideoUploadFailedPreview() {
    // Uses the too-long fixture; the rule follows the image as in the image failure preview.
    PreviewBlocks(
        listOf(
            EditorBlock.Image(id = NodeId(1), fileRef = null, scanRef = null, caption = "", width = ImageWidth.Default),
            EditorBlock.HorizontalRule(id = NodeId(2)),
        ),
        video = videoTooLong,
        uploadingVideo = listOf(UploadKey(NodeId(1))),
        videoAllowed = true,
    )
}

// --- Блок ряды воспроизведения ---

@ComponentPreviews
@Composable
private fun VideoFramePreview() {
    // Both image blocks point at "trailer", the one cache entry that carries a MediaVideo; block 1
    // is 480 px wide with a caption and selected, block 2 is full width without a caption, and no
    // upload is started.
    PreviewBlocks(
        listOf(
            EditorBlock.Image(id = NodeId(1), fileRef = "trailer", scanRef = null, caption = "Трейлер", width = ImageWidth.Pixels(480)),
            EditorBlock.Image(id = NodeId(2), fileRef = "trailer", scanRef = null, caption = "", width = ImageWidth.Full),
        ),
        selected = NodeId(1),
        videoAllowed = true,
    )
}

// --- Шторки блочных рядов ---

@ComponentPreviews
@Composable
private fun ImageSheetPreview() {
    // Close is passed as the primary action and delete as the header action, with a hint label as
    // the only content.
    PreviewSheet(
        title = stringResource(R.string.editor_post_block_image),
        primary = { BlockSheetClose(onClose = {}) },
        headerActions = { BlockSheetDelete(onDelete = {}) },
    ) { BlockSheetInk { FrameHintLabel("Подпись, кадр и описание можно менять здесь и на фрейме") } }
}

@ComponentPreviews
@Composable
private fun GalleryBlockPreview() {
    // The gallery mixes the two landscape media with the portrait "titan", and its upload key adds
    // a second argument of 1, so it differs from the plain UploadKey(NodeId(1)) used for single
    // images.
    PreviewBlocks(
        listOf(
            EditorBlock.Gallery(
                id = NodeId(1),
                mediaIds = listOf("clair", "titan", "sw"),
                caption = "Кадры из игры",
            ),
        ),
        selected = NodeId(1),
        uploading = listOf(UploadKey(NodeId(1), 1)),
    )
}

// --- Блок ряды: видео ---

@ComponentPreviews
@Composable
private fun VideoBlockPreview() {
    // An embedded YouTube block, selected, with no uploads started.
    PreviewBlocks(
        listOf(
            EditorBlock.Video(
                id = NodeId(1),
                platform = VideoPlatformInput.YOUTUBE,
                videoId = "dQw4w9WgXcQ",
                subtype = null,
                caption = "Трейлер",
            ),
        ),
        selected = NodeId(1),
    )
}

@ComponentPreviews
@Composable
private fun VideoLinkSheetPreview() {
    // Differs from the next preview only in the URL prefilled in the field; VideoLinkSheetContent
    // works from that URL.
    PreviewSheet(
        title = stringResource(R.string.editor_blocks_video_title),
        content = { VideoLinkSheetContent(TextFieldState("https://youtu.be/dQw4w9WgXcQ"), onInsert = {}) },
    )
}

@ComponentPreviews
@Composable
private fun VideoLinkUnsupportedPreview() {
    PreviewSheet(
        title = stringResource(R.string.editor_blocks_video_title),
        content = { VideoLinkSheetContent(TextFieldState("https://vimeo.com/123456"), onInsert = {}) },
    )
}

// --- Блок ряды: прочее ---

@ComponentPreviews
@Composable
private fun PostLinksBlockPreview() {
    // Block 1 shows both refs with an empty intro, and block 2 shows only the first ref with the
    // intro "Ещё по теме".
    val refs = listOf(
        PostLinkRef("Оказывается, одна из лучших RPG последних лет обязана «Атаке титанов»", "/news/titan"),
        PostLinkRef("Руку Густава из Clair Obscur: Expedition 33 можно купить за 40 тысяч рублей", "/news/hand"),
    )
    PreviewBlocks(
        listOf(
            EditorBlock.PostLinks(id = NodeId(1), intro = "", refs = refs),
            EditorBlock.PostLinks(id = NodeId(2), intro = "Ещё по теме", refs = refs.take(1)),
        ),
        selected = NodeId(1),
    )
}

@ComponentPreviews
@Composable
private fun CalendarBlockPreview() {
    // Year 2026 and month 9 match the cache key, so the fourteen fixture releases are what the
    // block shows; nothing is selected.
    PreviewBlocks(
        listOf(EditorBlock.GameCalendar(id = NodeId(1), year = 2026, month = 9)),
    )
}

// --- Блок ряды: таблица ---

@ComponentPreviews
@Composable
private fun TableBlockPreview() {
    // Each cell holds one paragraph whose id is the cell id plus 1, so cell ids step by 2 to stay
    // distinct: cell 17 owns paragraph 18. An empty text gives RichText.Empty.
    fun cell(
        id: Long,
        text: String,
        header: Boolean = false,
        colspan: Int = 1,
        color: CellColor = CellColor.NONE,
    ) = TableCell(
        id = NodeId(id),
        header = header,
        rowspan = 1,
        colspan = colspan,
        alignment = null,
        color = color.value,
        blocks = listOf(
            EditorBlock.Paragraph(
                NodeId(id + 1),
                if (text.isEmpty()) RichText.Empty else RichText.of(InlineNode.Text(text)),
            ),
        ),
    )

    // Ids are set by hand to follow the step-by-2 rule: row 2 holds cells 3, 5 and 7, row 9 holds
    // cells 10, 12 and 14, and row 16 holds cells 17 and 19, the first tinted purple; the first
    // cell of row 9 spans two columns.
    val table = EditorBlock.Table(
        id = NodeId(1),
        rows = listOf(
            TableRow(
                id = NodeId(2),
                cells = listOf(
                    cell(3, "Платформа", header = true),
                    cell(5, "Цена", header = true),
                    cell(7, "Выход", header = true),
                ),
            ),
            TableRow(
                id = NodeId(9),
                cells = listOf(
                    cell(10, "PC, PS5, Xbox", colspan = 2),
                    cell(12, "3 499 ₽"),
                    cell(14, "24 апр 2025"),
                ),
            ),
            TableRow(
                id = NodeId(16),
                cells = listOf(
                    cell(17, "—", color = CellColor.PURPLE),
                    cell(19, "2026"),
                ),
            ),
        ),
    )
    // Uses the same trailing paragraph 999 as PreviewBlocks, but here PostBodyList renders the
    // whole document, so that paragraph is drawn below the table.
    val document = EditorDocument(listOf(table, EditorBlock.Paragraph(NodeId(999))))
    // Каретка стоит в абзаце ячейки 17.
    val body = remember {
        // Offset 1 puts the caret right after the one-character text "—" in paragraph 18.
        PostBodyEditor(PreviewHost(document)).also { editor ->
            editor.apply(DocumentEdit(document, Caret.InText(NodeId(18), offset = 1)))
        }
    }
    // Uses the shared helper instead of PostVideoUploads with its own flow.
    val videoUploads = previewVideoUploads()
    // The same one-game search fixture as PreviewBlocks, where only queries containing " 3" return
    // a result.
    val services = PostBlockServices(
        halfway,
        videoUploads,
        remember {
            SearchSource { query ->
                CatalogSearchResults(
                    games = listOf(
                        SuggestedGame(slug = "game-3", name = "Игра 3", releaseDate = null, coverUrl = null),
                    ).takeIf { " 3" in query },
                )
            }
        },
    )
    val scope = rememberCoroutineScope()
    // Set up like the one in PreviewBlocks, but no uploads are started in this preview.
    val blockUploads = remember {
        BlockUploads(
            services = services,
            scope = scope,
            uploadTimeMillis = { 0 },
            uploads = UploadWires(),
            openWebEditor = { _, _ -> },
        )
    }
    ArticlePreviewSurface {
        // The Box fixes the list's window at 360 by TABLE_PREVIEW_HEIGHT dp for PostBodyList,
        // which scrolls with its own LazyListState.
        Box(
            Modifier
                .width(360.dp)
                .height(TABLE_PREVIEW_HEIGHT.dp)
                .background(RespawnTheme.colors.background),
        ) {
            // The body is opened as editable over the same document the editor holds, with video
            // embeds off and a trailing callback that does nothing.
            PostBodyList(
                body = OpenedBody.Editable(document, cache),
                editor = body,
                services = services,
                blockUploads = blockUploads,
                videoEmbeds = false,
                listState = rememberLazyListState(),
            ) {}
        }
    }
}

@ComponentPreviews
@Composable
private fun MarketLinkSheetPreview() {
    // All three fields are prefilled, so the sheet shows its filled state.
    PreviewSheet(
        title = stringResource(R.string.editor_blocks_market_title),
        content = {
            MarketLinkSheetContent(
                url = TextFieldState("https://store.steampowered.com/app/1422450/Clair_Obscur_Expedition_33/"),
                name = TextFieldState("Clair Obscur: Expedition 33"),
                price = TextFieldState("1 799 ₽"),
                onInsert = {},
            )
        },
    )
}
