package media.respawn.app.ui.article.blocks

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp

import media.respawn.app.R
import media.respawn.app.ui.components.AdMark
import media.respawn.app.ui.components.RespawnIconButton
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.theme.RespawnRadius
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.api.models.AuthoredQuoteBlock
import media.respawn.shared.api.models.Block
import media.respawn.shared.api.models.BlockquoteBlock
import media.respawn.shared.api.models.BulletListBlock
import media.respawn.shared.api.models.CodeBlock
import media.respawn.shared.api.models.GalleryBlock
import media.respawn.shared.api.models.GameCalendarBlock
import media.respawn.shared.api.models.HeadingBlock
import media.respawn.shared.api.models.HighlightBlock
import media.respawn.shared.api.models.HorizontalRuleBlock
import media.respawn.shared.api.models.ImageBlock
import media.respawn.shared.api.models.Inline
import media.respawn.shared.api.models.ListItem
import media.respawn.shared.api.models.MarketLinkInline
import media.respawn.shared.api.models.OrderedListBlock
import media.respawn.shared.api.models.ParagraphBlock
import media.respawn.shared.api.models.PostLinkBlock
import media.respawn.shared.api.models.TableBlock
import media.respawn.shared.api.models.TextInline
import media.respawn.shared.api.models.UnknownBlock
import media.respawn.shared.api.models.VideoEmbedBlock

/**
 * The article body as `LazyListScope` items, one per visible block. Each item's content type is the
 * block's class.
 */
fun LazyListScope.articleBlocks(blocks: List<Block>) {
    val visible = visibleBlocks(blocks)
    // The content type is the block's class, so the lazy list reuses item compositions only
    // between blocks of the same kind.
    items(visible.size, contentType = { i -> visible[i]::class }) { i ->
        val block = visible[i]
        // The gap depends on the previous visible block, not the previous raw block, and the first
        // item passes null. It is applied as top padding inside the item so the space scrolls and
        // recycles with it.
        val gap = emToDp(gapBefore(visible.getOrNull(i - 1), block))
        Box(modifier = Modifier.padding(top = gap)) {
            BlockView(block, proseText(), topLevel = true)
        }
    }
}

@Composable
fun proseText(): TextStyle = RespawnTheme.type.prose.copy(color = RespawnTheme.colors.textPrimary)

@Composable
fun emToDp(em: Float): Dp {
    val density = LocalDensity.current
    // The em value scales the prose font size, and the sp-to-dp step follows the user's font
    // scale. At 16.sp and font scale 1, 0.25 em gives 4.dp, and larger text settings widen the
    // gaps.
    return with(density) { (RespawnTheme.type.prose.fontSize * em).toDp() }
}

/**
 * One block. [topLevel] is true only on the lazy-list path, where non-media blocks get the gutter here
 * and media blocks are told to lay it out themselves.
 */
@Composable
fun BlockView(block: Block, text: TextStyle, topLevel: Boolean) {
    // Only the top level adds the gutter. Nested blocks sit inside a parent that already carries
    // it.
    val gutter = if (topLevel) Modifier.padding(horizontal = RespawnSpacing.gutter) else Modifier
    when (block) {
        is ImageBlock -> ImageBlockView(block, topLevel)
        is GalleryBlock -> GalleryView(block, topLevel)
        is TableBlock -> TableView(block, topLevel)
        else -> {
            // Text and structural blocks take the gutter from this box; media blocks handle their own.
            Box(gutter) { InsetBlockView(block, text) }
        }
    }
}

@Composable
private fun InsetBlockView(block: Block, text: TextStyle) {
    when (block) {
        is ParagraphBlock -> ParagraphView(block.content, text)
        is HeadingBlock -> HeadingView(block)
        is BulletListBlock -> ListView(block.items, text, ordered = false) { "•" }
        is OrderedListBlock -> {
            val index = { i: Int -> orderedMarker(i, block.start, block.markerType) }
            // Keyed on the block, so ListView gets the same marker lambda across recompositions
            // until the block changes.
            val indexed = remember(block) { index }
            ListView(block.items, text, ordered = true, marker = indexed)
        }
        is CodeBlock -> CodeView(block.text)
        // HorizontalRuleBlock is matched as a single value, not by a type check.
        HorizontalRuleBlock -> HorizontalDivider(thickness = 1.dp, color = RespawnTheme.colors.dividerStrong)
        is BlockquoteBlock -> BlockquoteView(block, text)
        is HighlightBlock -> HighlightView(block, text)
        is AuthoredQuoteBlock -> AuthoredQuoteView(block)
        is VideoEmbedBlock -> VideoEmbedView(block)
        is PostLinkBlock -> PostLinksView(block)
        is GameCalendarBlock -> CalendarView(block)
        // A block with no renderer folds to one sentence plus the open-on-site link.
        is UnknownBlock -> OnSitePlate()
        // Media blocks are handled in BlockView and lay out their own insets; reaching here is an error.
        is ImageBlock, is GalleryBlock, is TableBlock ->
            error("${block::class.simpleName} lays out its own insets")
    }
}

/**
 * The recursive container: blocks separated by their own gaps. Nested bodies (a list item, a quote, a
 * callout) render through this so they get the same block-to-block cadence as the article body.
 */
@Composable
fun BlockFlow(blocks: List<Block>, text: TextStyle, modifier: Modifier = Modifier) {
    // Filtered the same way as the article body, at every nesting level.
    val visible = visibleBlocks(blocks)
    Column(modifier) {
        visible.forEachIndexed { i, block ->
            val gap = gapBefore(visible.getOrNull(i - 1), block)
            // A gap of zero or less adds no spacer, so adjacent blocks touch.
            if (gap > 0f) Spacer(Modifier.height(emToDp(gap)))
            BlockView(block, text, topLevel = false)
        }
    }
}

/** The inline palette, remembered per set of theme colours. */
@Composable
fun inlineColors(): InlineColors {
    val colors = RespawnTheme.colors
    return remember(colors) {
        // A new colour set yields a new palette; an unchanged one reuses the cached palette.
        InlineColors(
            colors.primary,
            colors.subtle,
            colors.textSecondary,
            colors.textPrimary,
        )
    }
}

@Composable
private fun ParagraphView(content: List<Inline>, text: TextStyle) {
    // A paragraph that is nothing but a market link renders as a card.
    val single = content.filterNot { it is TextInline && it.text.isBlank() }.singleOrNull()
    if (single is MarketLinkInline) {
        MarketCard(single)
        return
    }
    val text0 = rememberInlineText(content)
    Column {
        Text(text0.text, style = text)
        // Paragraphs containing a market link carry an ad mark below the text.
        if (text0.hasMarketLink) {
            AdMark(
                stringResource(R.string.ad_label),
                Modifier.padding(top = RespawnSpacing.s1),
                stringResource(R.string.ad_source_partner, stringResource(R.string.article_market_name)),
            )
        }
        // The plate comes after the ad mark when a paragraph has both.
        if (text0.hasUnknown) OnSitePlate(Modifier.padding(top = RespawnSpacing.s2))
    }
}

/** Builds and remembers the annotated text for a run of inlines. */
@Composable
fun rememberInlineText(content: List<Inline>): InlineText {
    val env = LocalBlockEnvironment.current
    val colors = inlineColors()
    val cta = stringResource(R.string.article_market_cta)
    // A change of content, theme palette, environment or localized call-to-action rebuilds the
    // annotated text.
    return remember(content, colors, env, cta) {
        buildInlineText(content, colors, env.articleUrl, cta, env.onLink)
    }
}

@Composable
private fun HeadingView(block: HeadingBlock) {
    val text0 = rememberInlineText(block.content)
    // Levels 1 and 2 share the larger style; deeper levels use the smaller one.
    val style = if (block.level <= 2) RespawnTheme.type.proseH2 else RespawnTheme.type.proseH3
    Column {
        Text(
            text0.text,
            style = style,
            color = RespawnTheme.colors.textPrimary,
            modifier = Modifier.semantics { heading() },
        )
        if (text0.hasUnknown) OnSitePlate(Modifier.padding(top = RespawnSpacing.s2))
    }
}

@Composable
private fun ListView(items: List<ListItem>, text: TextStyle, ordered: Boolean, marker: (Int) -> String) {
    // The marker column is sized to the LONGEST marker so 9..10 and the 98..100 transition never
    // mis-aligns.
    val markers = items.indices.map { marker(it) }
    // Worked example: markers "1." to "10." are at most 3 characters, so 3 × 0.6 + 0.3 = 2.1 em. A
    // lone "•" gives 0.9 em, which is raised to the 1.2 em floor. maxOf throws on an empty list,
    // so items must not be empty.
    val markerWidth = emToDp(maxOf(MIN_MARKER_EM, markers.maxOf { it.length } * MARKER_CHAR_EM + MARKER_GAP_EM))
    val markerStyle = text.copy(
        color = RespawnTheme.colors.primary,
        fontWeight = if (ordered) FontWeight.W600 else text.fontWeight,
    )
    Column(verticalArrangement = Arrangement.spacedBy(emToDp(LIST_ITEM_GAP_EM))) {
        items.forEachIndexed { i, item ->
            // Top-aligned so a multi-paragraph item's marker pins to its first line, not its middle.
            Row {
                Text(markers[i], modifier = Modifier.width(markerWidth), style = markerStyle)
                // The body takes all width left after the fixed marker column.
                BlockFlow(item.blocks, text, Modifier.weight(1f))
            }
        }
    }
}

@Composable
private fun CodeView(code: String) {
    val colors = RespawnTheme.colors
    val shape = MaterialTheme.shapes.medium
    val env = LocalBlockEnvironment.current
    // The copy button sits beside the scrolling text rather than inside it, so it stays put while
    // the code scrolls sideways.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(colors.subtle, shape)
            .border(1.dp, colors.divider, shape),
    ) {
        // Monospace, scrollable horizontally, not wrapped.
        Text(
            code,
            modifier = Modifier
                .weight(1f)
                .padding(start = 14.dp, top = 12.dp, bottom = 12.dp)
                .horizontalScroll(rememberScrollState()),
            style = TextStyle(fontFamily = FontFamily.Monospace, fontSize = 14.sp, lineHeight = 1.6.em),
            color = colors.textPrimary,
            softWrap = false,
        )
        RespawnIconButton(
            RespawnIcons.copy,
            stringResource(R.string.article_copy_code),
            remember(env, code) { { env.onCopyCode(code) } },
        )
    }
}

/** A left rule of the given colour plus a tinted ground, shared by the quote-like blocks. */
@Composable
private fun BarredBox(bar: Color, background: Color, content: @Composable () -> Unit) {
    // Only the end corners are rounded, so the bar's edge stays square.
    val shape = RoundedCornerShape(topEnd = RespawnRadius.sm, bottomEnd = RespawnRadius.sm)
    // The bar is drawn behind the content at full height. The start padding is the bar width plus
    // s4, so the content never overlaps it.
    Box(
        Modifier
            .fillMaxWidth()
            .background(background, shape)
            .drawBehind(remember<DrawScope.() -> Unit>(bar) { { drawRect(bar, size = Size(BAR_WIDTH.toPx(), size.height)) } })
            .padding(start = BAR_WIDTH + RespawnSpacing.s4, top = 12.dp, end = RespawnSpacing.s4, bottom = 12.dp),
    ) { content() }
}

@Composable
private fun BlockquoteView(block: BlockquoteBlock, text: TextStyle) {
    val colors = RespawnTheme.colors
    // Quotes recolour and italicize the caller's style; highlights keep it unchanged.
    BarredBox(bar = colors.secondary, background = colors.subtle) {
        BlockFlow(
            block.blocks,
            text.copy(color = colors.textSecondary, fontStyle = FontStyle.Italic),
        )
    }
}

@Composable
private fun HighlightView(block: HighlightBlock, text: TextStyle) {
    val colors = RespawnTheme.colors
    BarredBox(bar = colors.warning, background = colors.warningContainer) {
        BlockFlow(block.blocks, text)
    }
}

/**
 * The authored pull quote: a decorative quote mark, the quoted body and, when present, an attribution
 * line. The mark has no content description.
 */
@Composable
private fun AuthoredQuoteView(block: AuthoredQuoteBlock) {
    val colors = RespawnTheme.colors
    Column(verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s2)) {
        Icon(
            RespawnIcons.quote,
            contentDescription = null,
            modifier = Modifier.size(28.dp),
            tint = colors.primary,
        )
        BlockFlow(block.blocks, RespawnTheme.type.proseQuote.copy(color = colors.textPrimary))
        // A blank author omits the whole attribution row, dash included.
        if (block.author.isNotBlank()) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // A short horizontal dash before the author's name.
                Box(Modifier.width(16.dp).height(1.5.dp).background(colors.textMuted))
                Text(
                    block.author,
                    color = colors.textMuted,
                    style = MaterialTheme.typography.bodySmall.copy(fontWeight = FontWeight.W500),
                )
            }
        }
    }
}

/**
 * The on-site handoff: a plate saying the content is not supported here, with a link that opens the
 * article in the browser when tapped.
 */
@Composable
fun OnSitePlate(modifier: Modifier = Modifier) {
    val colors = RespawnTheme.colors
    val env = LocalBlockEnvironment.current
    val shape = MaterialTheme.shapes.medium
    // The whole plate is one button that opens the article URL in the browser. The minimum height
    // keeps it at touch size.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = RespawnSpacing.touch)
            .background(colors.card, shape)
            .border(1.dp, colors.dividerStrong, shape)
            .clickable(role = Role.Button, onClick = remember(env) {
                { env.onLink(LinkTarget.Browser(env.articleUrl)) }
            })
            .padding(horizontal = RespawnSpacing.s3, vertical = RespawnSpacing.s3),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(RespawnSpacing.s3),
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text(
                stringResource(R.string.article_block_unsupported),
                color = colors.textSecondary,
                style = MaterialTheme.typography.bodySmall,
            )
            // The link label is held to one line and ellipsized on narrow widths.
            Text(
                stringResource(R.string.article_open_on_site),
                color = colors.primary,
                style = MaterialTheme.typography.labelLarge,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        // The icon has no content description; the two texts carry the meaning.
        Icon(
            RespawnIcons.external,
            contentDescription = null,
            tint = colors.textMuted,
            modifier = Modifier.size(20.dp),
        )
    }
}

/**
 * Apart from BAR_WIDTH, these are in em of the prose font size and are converted through emToDp.
 */
private val BAR_WIDTH = 4.dp
private const val MARKER_CHAR_EM = 0.6f
private const val MARKER_GAP_EM = 0.3f
private const val MIN_MARKER_EM = 1.2f
private const val LIST_ITEM_GAP_EM = 0.25f
