/*
 * Builds sample article bodies and renders them as Compose previews. Small factory functions
 * assemble model objects such as text runs, paragraphs, images with resolved media and width
 * variants, table cells, video embeds and calendar releases. These objects make up six block lists
 * grouped by kind. Each preview function passes one list to PreviewBlocks, which wraps it in
 * ArticlePreviewSurface, filters it through visibleBlocks and stacks the result in a 360dp column
 * with gaps from gapBefore. ArticlePreviewSurface supplies the theme, inspection mode, a Coil
 * preview handler that paints every image as one theme colour, and a BlockEnvironment whose
 * callbacks do nothing.
 */
package media.respawn.app.ui.article.blocks

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.unit.dp
import coil3.ColorImage
import coil3.annotation.ExperimentalCoilApi
import coil3.compose.AsyncImagePainter
import coil3.compose.AsyncImagePreviewHandler
import coil3.compose.LocalAsyncImagePreviewHandler
import coil3.compose.asPainter
import coil3.request.SuccessResult
import kotlin.time.Instant
import media.respawn.app.ui.components.ComponentPreviews
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.api.models.AuthoredQuoteBlock
import media.respawn.shared.api.models.Block
import media.respawn.shared.api.models.BlockquoteBlock
import media.respawn.shared.api.models.BoldMark
import media.respawn.shared.api.models.BulletListBlock
import media.respawn.shared.api.models.CalendarGameRef
import media.respawn.shared.api.models.CalendarRelease
import media.respawn.shared.api.models.CodeBlock
import media.respawn.shared.api.models.CodeMark
import media.respawn.shared.api.models.GalleryBlock
import media.respawn.shared.api.models.GalleryImage
import media.respawn.shared.api.models.GameCalendarBlock
import media.respawn.shared.api.models.HardBreakInline
import media.respawn.shared.api.models.HeadingBlock
import media.respawn.shared.api.models.HighlightBlock
import media.respawn.shared.api.models.HorizontalRuleBlock
import media.respawn.shared.api.models.ImageBlock
import media.respawn.shared.api.models.Inline
import media.respawn.shared.api.models.ItalicMark
import media.respawn.shared.api.models.LinkMark
import media.respawn.shared.api.models.ListItem
import media.respawn.shared.api.models.Mark
import media.respawn.shared.api.models.MarketLinkInline
import media.respawn.shared.api.models.MediaVariant
import media.respawn.shared.api.models.MediaVideo
import media.respawn.shared.api.models.OrderedListBlock
import media.respawn.shared.api.models.ParagraphBlock
import media.respawn.shared.api.models.PostLink
import media.respawn.shared.api.models.PostLinkBlock
import media.respawn.shared.api.models.ResolvedMedia
import media.respawn.shared.api.models.StrikeMark
import media.respawn.shared.api.models.TableBlock
import media.respawn.shared.api.models.TableCell
import media.respawn.shared.api.models.TableRow
import media.respawn.shared.api.models.TextInline
import media.respawn.shared.api.models.UnderlineMark
import media.respawn.shared.api.models.UnknownBlock
import media.respawn.shared.api.models.UnknownInline
import media.respawn.shared.api.models.VideoEmbedBlock

/**
 * Превью рендера тела статьи: наборы блоков, сгруппированные по типам.
 */
internal const val PREVIEW_ARTICLE_URL = "https://gamesite.example/tech/abcde-kak-snizit-ping"

// region Фабрики контента
private fun text(
    value: String,
    vararg marks: Mark,
): TextInline = TextInline(value, marks.toList())

/**
 * Turns the vararg inlines into a list in call order. With no arguments it would give an empty
 * paragraph, but the empty case in textBlocks builds ParagraphBlock directly.
 */
private fun paragraph(vararg content: Inline): ParagraphBlock = ParagraphBlock(content.toList())

/**
 * A ListItem holds whole blocks rather than inlines, so one item can carry a paragraph followed by
 * a nested list, as the second bullet item in listBlocks does.
 */
private fun item(vararg blocks: Block): ListItem = ListItem(blocks.toList())

/**
 * Derives every URL from id alone. For example, media("g1") gives the base ".../g1.webp" and three
 * variants at widths 480, 720 and 960 named ".../g1-w480.webp" and so on. Width and height default
 * to 1280x720. The variant widths stay fixed whatever size is passed, so the 96x96 icon still
 * lists variants up to 960.
 */
private fun media(
    id: String,
    width: Int = 1280,
    height: Int = 720,
    video: MediaVideo? = null,
): ResolvedMedia {
    val base = "https://media.example.invalid/$id.webp"
    val variants =
        listOf(480, 720, 960).map { w ->
            MediaVariant(w, "https://media.example.invalid/$id-w$w.webp")
        }
    // Arguments are positional and follow the ResolvedMedia constructor order. The fourth is
    // always null here, and video is passed through unchanged, so only media built with a clip()
    // value carries a MediaVideo.
    return ResolvedMedia(base, width, height, null, variants, video)
}

/**
 * The clip is always 1280x720, whatever the size of the media that holds it. The default 83_000 ms
 * is 1 min 23 s, and the gallery clip in videoBlocks overrides it with 7_000.
 */
private fun clip(
    id: String,
    hasAudio: Boolean,
    durationMs: Int = 83_000,
): MediaVideo = MediaVideo("https://media.example.invalid/$id.mp4", 1280, 720, durationMs, hasAudio)

/**
 * size is the pixel size of the media; ImageBlock.alt is always null here. An empty
 * caption makes altText fall back to "Изображение".
 */
private fun image(
    id: String,
    width: Int?,
    fullWidth: Boolean = false,
    caption: String = "",
    size: Pair<Int, Int> = 1280 to 720,
): ImageBlock =
    ImageBlock(
        mediaId = id,
        alt = null,
        caption = caption,
        width = width,
        fullWidth = fullWidth,
        media = media(id, size.first, size.second),
        altText = caption.ifEmpty { "Изображение" },
    )

/**
 * The colour string fills the background. Each cell holds exactly one paragraph, and
 * spans default to 1.
 */
private fun cell(
    value: String,
    header: Boolean = false,
    background: String? = null,
    colspan: Int = 1,
    rowspan: Int = 1,
): TableCell =
    TableCell(header, colspan, rowspan, colwidth = null, backgroundColor = background, blocks = listOf(paragraph(text(value))))

/**
 * videoId is always the constant "id", so only platform and the URLs tell embeds apart.
 */
private fun video(
    platform: String,
    embedUrl: String?,
    externalUrl: String?,
    previewUrl: String? = null,
    caption: String = "",
    subtype: String? = null,
): VideoEmbedBlock =
    VideoEmbedBlock(
        platform = platform,
        embedUrl = embedUrl,
        externalUrl = externalUrl,
        previewUrl = previewUrl,
        caption = caption,
        subtype = subtype,
        videoId = "id",
    )

/**
 * The second field is the name lowercased with spaces swapped for hyphens: "End of Abyss" gives
 * "end-of-abyss", while "Ace Combat 8: Wings of Theve" keeps its colon as
 * "ace-combat-8:-wings-of-theve". Platform refs are only lowercased, so "Switch 2" stays "switch
 * 2". Instant.parse needs an ISO-8601 instant such as "2026-10-01T10:00:00Z", and a malformed date
 * throws when the list is first initialised.
 */
private fun release(
    name: String,
    date: String,
    platforms: List<String>,
    hype: Boolean = false,
): CalendarRelease =
    CalendarRelease(
        name,
        name.lowercase().replace(' ', '-'),
        name,
        logo = media(name, width = 200, height = 200),
        releasedAt = Instant.parse(date),
        rawgAdded = null,
        metacriticScore = null,
        hype = hype,
        genres = emptyList(),
        platforms = platforms.map { CalendarGameRef(it, it.lowercase(), it) },
    )
// endregion

// region Инфраструктура превью
/**
 * Оборачивает превью в тему приложения: включает режим инспекции, заменяет загрузку картинок
 * заливкой цветом [RespawnTheme] и подкладывает [BlockEnvironment] с пустыми обработчиками.
 */
@OptIn(ExperimentalCoilApi::class)
@Composable
fun ArticlePreviewSurface(content: @Composable () -> Unit) {
    // Built anew on each recomposition, but the two handler lambdas are wrapped in remember so
    // they keep the same identity. The last lambda draws only an empty Box with the modifier it is
    // given.
    val environment =
        BlockEnvironment(
            PREVIEW_ARTICLE_URL,
            remember { { _: LinkTarget -> } },
            remember { { _: String -> } },
            { _, modifier -> Box(modifier) },
        )
    // Everything below runs inside RespawnTheme, so theme colours and styles come from the app
    // theme.
    RespawnTheme {
        // Read inside RespawnTheme so the placeholder matches the theme's secondaryTone. It is
        // converted to an ARGB Int because ColorImage takes a packed colour.
        val placeholder = RespawnTheme.colors.secondaryTone.toArgb()
        // Coil consults LocalAsyncImagePreviewHandler when LocalInspectionMode is true, so both
        // are provided together here.
        CompositionLocalProvider(
            LocalInspectionMode provides true,
            LocalAsyncImagePreviewHandler provides
                AsyncImagePreviewHandler { _, request ->
                    val image = ColorImage(placeholder)
                    // Every request, whatever its data or size, ends as a Success state. The
                    // painter and the SuccessResult wrap the same solid ColorImage, so every image
                    // slot appears as a flat placeholder colour.
                    AsyncImagePainter.State.Success(image.asPainter(request.context), SuccessResult(image, request))
                },
            LocalBlockEnvironment provides environment,
            content = content,
        )
    }
}

/**
 * Колонка блоков шириной 360dp на фоне темы: вертикальные отступы [RespawnSpacing.s4],
 * зазоры между блоками — как в статье.
 */
@Composable
private fun PreviewBlocks(blocks: List<Block>) {
    // Each preview enters through here, so every block list shares the same theme, image stub and
    // environment.
    ArticlePreviewSurface {
        // The fixed 360dp width gives a phone-sized column, so wide content such as the long code
        // line and the five-row table has to fit in or scroll within it.
        Column(
            modifier =
                Modifier
                    .width(360.dp)
                    .background(RespawnTheme.colors.background)
                    .padding(vertical = RespawnSpacing.s4),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Filtered once and then indexed, so each gap is measured against the previous visible
            // block, not the previous input block. For index 0, getOrNull(-1) returns null, so the
            // first block gets gapBefore(null, block).
            val visible = visibleBlocks(blocks)
            // The gap is computed in em by gapBefore and converted to dp by emToDp before it is
            // applied as top padding on the wrapping Box.
            visible.forEachIndexed { index, block ->
                Box(Modifier.padding(top = emToDp(gapBefore(visible.getOrNull(index - 1), block)))) {
                    // Every block gets the same proseText() style and stands at the top level.
                    BlockView(block = block, text = proseText(), topLevel = true)
                }
            }
        }
    }
}
// endregion

private val internalLink = LinkMark("/tech/abcde-dns", dofollow = true, internal = true)

/**
 * The first paragraph uses each mark once (bold, italic, code, strike, underline) plus an internal
 * link. After it come headings at levels 2 and 3, a hard break inside a paragraph, a highlight, an
 * unknown "sticker" inline between two text runs, and finally an empty paragraph.
 */
private val textBlocks: List<Block> =
    listOf(
        paragraph(
            text("Пинг — это время, за которое данные проходят путь от "),
            text("твоего устройства", BoldMark),
            text(" до игрового сервера. Он измеряется в "),
            text("миллисекундах", ItalicMark),
            text(", проверить его можно командой "),
            text("ping 8.8.8.8 -n 50", CodeMark),
            text(". Совет "),
            text("«просто купите тариф побыстрее»", StrikeMark),
            text(" "),
            text("почти никогда не помогает", UnderlineMark),
            text(": подробности в "),
            text("разделе про DNS", internalLink),
            text("."),
        ),
        HeadingBlock(level = 2, content = listOf(text("Что такое пинг в играх"))),
        paragraph(
            text("Чем ниже значение пинга, тем быстрее сервер реагирует на твои действия."),
            HardBreakInline,
            text("Вторая строка абзаца."),
        ),
        HeadingBlock(level = 3, content = listOf(text("Какой пинг считается хорошим?"))),
        HighlightBlock(
            blocks =
                listOf(
                    paragraph(
                        text("Важно:", BoldMark),
                        text(" перед изменением создай резервную копию реестра."),
                    ),
                ),
        ),
        paragraph(
            text("Абзац с узлом новой схемы: "),
            UnknownInline("sticker"),
            text(" — остальной текст на месте."),
        ),
        // Пустой абзац без содержимого.
        ParagraphBlock(emptyList()),
    )

/**
 * Each preview is a private one-liner that hands a single block list to PreviewBlocks.
 */
@ComponentPreviews
@Composable
private fun ArticleTextPreview() = PreviewBlocks(textBlocks)

/**
 * The second bullet item nests a two-item bullet list after its paragraph. The first ordered list
 * has one explicit item plus nine generated from 2..10, which makes ten items, so with start = 1
 * the numbers reach two digits. The last list starts at 3 with marker type "I".
 */
private val listBlocks: List<Block> =
    listOf(
        BulletListBlock(
            listOf(
                item(
                    paragraph(
                        text("До 20 мс", BoldMark),
                        text(" — практически идеальное соединение;"),
                    ),
                ),
                item(
                    paragraph(text("20–50 мс", BoldMark), text(" — отличный показатель:")),
                    BulletListBlock(
                        listOf(
                            item(paragraph(text("шутеры"))),
                            item(paragraph(text("MOBA"))),
                        ),
                    ),
                ),
                item(
                    paragraph(
                        text("50–80 мс", BoldMark),
                        text(" — комфортно, но в шутерах задержка ощутима."),
                    ),
                ),
            ),
        ),
        OrderedListBlock(
            start = 1,
            markerType = null,
            items =
                listOf(item(paragraph(text("Подключить компьютер к роутеру кабелем."))))
                    + (2..10).map { item(paragraph(text("Шаг $it."))) },
        ),
        // type "I", start = 3.
        OrderedListBlock(
            start = 3,
            markerType = "I",
            items =
                listOf(
                    item(paragraph(text("Третий"))),
                    item(paragraph(text("Четвёртый"))),
                ),
        ),
    )

@ComponentPreviews
@Composable
private fun ArticleListsPreview() = PreviewBlocks(listBlocks)

/**
 * The code block has no language and ends in a deliberately long line. The first table has five
 * rows with three columns. In row three, "Q" spans two rows and its neighbour spans two columns,
 * so row four holds only two cells, which fill columns two and three. Header fills use hex strings
 * while the "R" cell uses rgb() notation, so both colour forms appear. The second table is a 2x2
 * grid with a header cell only in its first row.
 */
private val structureBlocks: List<Block> =
    listOf(
        CodeBlock(
            language = null,
            text =
                "TcpAckFrequency = 1\n" +
                    "TCPNoDelay = 1\n" +
                    "# очень длинная строка кода, которая не переносится, а листается вбок",
        ),
        HorizontalRuleBlock,
        BlockquoteBlock(
            listOf(paragraph(text("Никакие программы не смогут компенсировать плохой Wi-Fi."))),
        ),
        AuthoredQuoteBlock(
            "Вин Дизель",
            listOf(paragraph(text("Когда фильм выйдет, вы будете благодарить бога за то, что увидели его первыми."))),
        ),
        TableBlock(
            listOf(
                TableRow(
                    listOf(
                        cell("Умение", header = true, background = "#14532d"),
                        cell("Классическая версия", header = true, background = "#1e3a8a"),
                        cell("Современная версия", header = true, background = "#581c87"),
                    ),
                ),
                TableRow(
                    listOf(
                        cell("Пассивное"),
                        cell("Автоатаки сокращают время перезарядки умений."),
                        cell("Накладывает стаки, наносящие % магический урон."),
                    ),
                ),
                // Объединённые ячейки: rowspan 2 слева, colspan 2 справа.
                TableRow(
                    listOf(
                        cell("Q", rowspan = 2),
                        cell("Удар и замедление, общая ячейка на две колонки.", colspan = 2),
                    ),
                ),
                TableRow(
                    listOf(
                        cell("Вытаскивает валун."),
                        cell("Бросок."),
                    ),
                ),
                TableRow(
                    listOf(
                        cell("R", background = "rgb(120, 53, 15)"),
                        cell("Подавление одной цели."),
                        cell("Захват по области."),
                    ),
                ),
            ),
        ),
        TableBlock(
            listOf(
                TableRow(listOf(cell("Узкая", header = true), cell("таблица"))),
                TableRow(listOf(cell("1"), cell("2"))),
            ),
        ),
    )

@ComponentPreviews
@Composable
private fun ArticleStructurePreview() = PreviewBlocks(structureBlocks)

/**
 * Three images step the width through 320, 480 and 640 at the default 1280x720 source. One image
 * is full width with a null width, and the 48-wide icon comes from a 96x96 source with an empty
 * caption, so its altText becomes "Изображение". The gallery's second image is portrait at
 * 960x1280.
 */
private val mediaBlocks: List<Block> =
    listOf(
        image("s", width = 320, caption = "Counter-Strike 2"),
        image("m", width = 480, caption = "Valorant"),
        image("l", width = 640, caption = "Dota 2"),
        image("full", width = null, fullWidth = true, caption = "Джон Сноу на горе из «трупов»"),
        image("icon", width = 48, size = 96 to 96),
        GalleryBlock(
            images =
                listOf(
                    GalleryImage("g1", media("g1")),
                    GalleryImage("g2", media("g2", width = 960, height = 1280)),
                    GalleryImage("g3", media("g3")),
                ),
            caption = "Где искать настройки сетевого адаптера в Windows 11",
        ),
    )

@ComponentPreviews
@Composable
private fun ArticleMediaPreview() = PreviewBlocks(mediaBlocks)

/**
 * These ImageBlocks are built directly because image() cannot attach a video. The silent clip is
 * not full width, while the clip with audio is. The gallery mixes a 7-second clip with audio and a
 * still image, and reuses id "g2", so its URLs match the "g2" entry in mediaBlocks.
 */
private val videoBlocks: List<Block> =
    listOf(
        ImageBlock(
            mediaId = "gif",
            alt = null,
            caption = "«Гифка»: без звука, по кругу",
            width = null,
            fullWidth = false,
            media = media("gif", video = clip("gif", hasAudio = false)),
            altText = "«Гифка»: без звука, по кругу",
        ),
        ImageBlock(
            mediaId = "clip",
            alt = null,
            caption = "Ролик со звуком",
            width = null,
            fullWidth = true,
            media = media("clip", video = clip("clip", hasAudio = true)),
            altText = "Ролик со звуком",
        ),
        GalleryBlock(
            images =
                listOf(
                    GalleryImage("v1", media("v1", video = clip("v1", hasAudio = true, durationMs = 7_000))),
                    GalleryImage("g2", media("g2")),
                ),
            caption = "Галерея с роликом",
        ),
    )

@ComponentPreviews
@Composable
private fun ArticleVideoPreview() = PreviewBlocks(videoBlocks)

/**
 * Typed as List<VideoEmbedBlock> yet passed where List<Block> is expected, which works because
 * Kotlin's List is covariant. Only the first embed has a preview URL and a caption, only the clip
 * one sets a subtype, one reuses the same URL for embed and external link, and the last has
 * neither URL.
 */
private val embedBlocks: List<VideoEmbedBlock> =
    listOf(
        video(
            platform = "youtube",
            embedUrl = "https://www.youtube.com/embed/dQw4w9WgXcQ",
            externalUrl = "https://www.youtube.com/watch?v=dQw4w9WgXcQ",
            previewUrl = "https://i.ytimg.com/vi/dQw4w9WgXcQ/hqdefault.jpg",
            caption = "Как снимали «Битву бастардов»",
        ),
        video("rutube", "https://rutube.ru/play/embed/abc", "https://rutube.ru/video/abc/"),
        video("telegram", "https://t.me/gamesite/4812?embed=1", "https://t.me/gamesite/4812"),
        video("twitter", "https://platform.twitter.com/embed/Tweet.html?id=1", "https://x.com/i/status/1"),
        video("reddit", "https://www.reddit.com/r/Games/comments/x", "https://www.reddit.com/r/Games/comments/x"),
        video(
            "twitch",
            "https://clips.twitch.tv/embed?clip=x&parent=gamesite.example",
            "https://clips.twitch.tv/x",
            subtype = "clip",
        ),
        // Без ссылок на плеер и на платформу.
        video("kick", null, null),
    )

@ComponentPreviews
@Composable
private fun ArticleEmbedsPreview() = PreviewBlocks(embedBlocks)

/**
 * Edge cases here are an unknown block type, a post link block with an empty caption, a second post
 * whose third field is null, two releases on the same day, and market links with no marks.
 */
private val cardBlocks: List<Block> =
    listOf(
        // Неизвестный тип блока.
        UnknownBlock("hologram"),
        PostLinkBlock(
            caption = "",
            links =
                listOf(
                    PostLink("«Здравствуйте, я ваша Тётя Петя!»: в Снежной нашли странных персонажей", "/games/abcde-x", "abcde"),
                    PostLink("Съёмки битвы в «Доме Дракона»", "/movies/fghij-y", null),
                ),
        ),
        GameCalendarBlock(
            year = 2026,
            month = 10,
            releases =
                listOf(
                    release("End of Abyss", "2026-10-01T10:00:00Z", listOf("PC"), hype = true),
                    release("Rayman Legends Retold", "2026-10-01T12:00:00Z", listOf("PC", "PS5", "Switch 2")),
                    release("Ace Combat 8: Wings of Theve", "2026-10-02T10:00:00Z", listOf("PC", "PS5", "Xbox Series")),
                    release("Gears of War: E-Day", "2026-10-06T10:00:00Z", listOf("PC", "Xbox Series")),
                    release("Hidden fifth", "2026-10-09T10:00:00Z", listOf("PC")),
                ),
        ),
        paragraph(text("Если брать новый адаптер, смотрите на поддержку Wi-Fi 7.")),
        paragraph(
            MarketLinkInline(
                "Wi-Fi-адаптер TP-Link Archer TBE550E",
                emptyList(),
                href = "https://market.yandex.ru/search?text=x",
                label = "Wi-Fi-адаптер TP-Link Archer TBE550E",
            ),
        ),
        paragraph(
            text("1 место "),
            MarketLinkInline(
                "Blue Yeti Blackout",
                emptyList(),
                href = "https://market.yandex.ru/search?text=y",
                label = "Blue Yeti Blackout",
            ),
        ),
    )

/**
 * The calendar is fixed to month 10 of 2026, with all five releases dated in that month and only
 * the first marked as hype. Both market links repeat their text as the label, and the second
 * paragraph puts a plain text run before its link.
 */
@ComponentPreviews
@Composable
private fun ArticleCardsPreview() = PreviewBlocks(cardBlocks)
