package media.respawn.app.ui.article.blocks

import androidx.compose.ui.graphics.Color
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
import media.respawn.shared.api.models.OrderedListBlock
import media.respawn.shared.api.models.ParagraphBlock
import media.respawn.shared.api.models.PostLinkBlock
import media.respawn.shared.api.models.ResolvedMedia
import media.respawn.shared.api.models.TableBlock
import media.respawn.shared.api.models.UnknownBlock
import media.respawn.shared.api.models.VideoEmbedBlock

/**
 * The margins a block asks to keep above and below itself.
 */
internal fun marginsOf(block: Block): BlockMargins = when (block) {
    is ParagraphBlock -> BlockMargins(top = 0.82f, bottom = 0.82f)
    is HeadingBlock -> when {
        // Level 1 and 2 headings keep more room above than deeper ones. Both keep little below, so
        // the next block's top usually sets the gap after a heading.
        block.level <= 2 -> BlockMargins(top = 1.25f, bottom = 0.4f)
        else -> BlockMargins(top = 1.1f, bottom = 0.3f)
    }
    is BulletListBlock, is OrderedListBlock -> BlockMargins(top = 0.7f, bottom = 0.7f)
    is CodeBlock, is BlockquoteBlock -> BlockMargins(top = 1.1f, bottom = 1.1f)
    HorizontalRuleBlock -> BlockMargins(top = 1.6f, bottom = 1.6f)
    is AuthoredQuoteBlock -> BlockMargins(top = 1.4f, bottom = 1.4f)

    is HighlightBlock, is TableBlock, is ImageBlock, is GalleryBlock,
    is VideoEmbedBlock, is PostLinkBlock, is GameCalendarBlock, is UnknownBlock,
    -> BlockMargins(top = 1.2f, bottom = 1.2f)
}

/**
 * The space between two blocks: the larger of what the earlier one asks to
 * leave below it and what the later one asks to keep above it. None before
 * the first block.
 */
internal fun gapBefore(previous: Block?, block: Block): Float {
    if (previous == null) return 0f
    // Margins collapse rather than add: a paragraph (bottom 0.82) then a level-2 heading (top
    // 1.25) sit 1.25 apart, not 2.07.
    return maxOf(marginsOf(previous).bottom, marginsOf(block).top)
}

/**
 * The blocks worth laying out at all: those with something to show.
 */
internal fun visibleBlocks(blocks: List<Block>): List<Block> = blocks.filterNot { block ->
    when (block) {
        is ParagraphBlock -> block.content.isEmpty()
        is ImageBlock -> block.media == null
        is GalleryBlock -> block.images.all { it.media == null }
        is VideoEmbedBlock -> embedPresentationOf(block) == EmbedPresentation.Hidden
        is GameCalendarBlock ->
            block.releases == null || block.year == null || block.month == null
        else -> false
    }
}

/**
 * The marker an ordered-list item carries, counted from the list's own
 * `start`: letters for `"A"` and `"a"`, Roman numerals for `"I"` and `"i"`,
 * and a decimal count for anything else or for a number those can't write.
 */
internal fun orderedMarker(index: Int, start: Int, markerType: String?): String {
    // Index 0 carries start itself, so with start 3 and "A" the items read C., D., E.
    val number = start + index
    // A null from either writer, such as 0 in letters or 4000 in numerals, falls back to the
    // decimal number.
    val body = when (markerType) {
        "A" -> alphabetic(number)
        "a" -> alphabetic(number)?.lowercase()
        "I" -> roman(number)
        "i" -> roman(number)?.lowercase()
        else -> null
    } ?: number.toString()
    return "$body."
}

// Bijective base 26: A..Z, then AA, AB, ...
private fun alphabetic(number: Int): String? {
    if (number < 1) return null
    val letters = StringBuilder()
    var remaining = number
    while (remaining > 0) {
        // Step down first since there is no zero digit: 26 gives Z, 27 gives AA, 28 gives AB.
        remaining -= 1
        letters.append(('A' + remaining % ALPHABET))
        remaining /= ALPHABET
    }
    return letters.reverse().toString()
}

/**
 * Greatest first, subtractive pairs included, so the greedy loop writes the standard form: 1994 is
 * MCMXCIV.
 */
private val ROMAN: List<Pair<Int, String>> = listOf(
    1000 to "M", 900 to "CM", 500 to "D", 400 to "CD",
    100 to "C", 90 to "XC", 50 to "L", 40 to "XL",
    10 to "X", 9 to "IX", 5 to "V", 4 to "IV", 1 to "I",
)

private fun roman(number: Int): String? {
    // Zero and negatives have no numeral, and above 3999 would need four Ms.
    if (number !in 1..MAX_ROMAN) return null
    val numerals = StringBuilder()
    var remaining = number
    for ((value, symbol) in ROMAN) {
        while (remaining >= value) {
            numerals.append(symbol)
            remaining -= value
        }
    }
    return numerals.toString()
}

private const val ALPHABET = 26

// The largest number a Roman numeral writes: MMMCMXCIX.
private const val MAX_ROMAN = 3999

/** Authored image widths at which an image takes the whole column, three quarters of it, or half of it. */
private const val SITE_WIDTH_L = 640
private const val SITE_WIDTH_M = 480
private const val SITE_WIDTH_S = 320

/** The column shares for images authored at [SITE_WIDTH_M] and [SITE_WIDTH_S] or wider. */
private const val SHARE_M = 0.75f
private const val SHARE_S = 0.5f

/**
 * How much of the column an image takes: the whole of it when full-width,
 * when [SITE_WIDTH_L] or wider, or when its width is unknown; a share of it
 * when at least [SITE_WIDTH_S] wide; and its own width below that.
 */
internal fun imageWidthOf(block: ImageBlock): ImageWidth {
    val width = block.width
    if (block.fullWidth) return ImageWidth.Full
    if (width == null || width >= SITE_WIDTH_L) return ImageWidth.Share(1f)
    return when {
        // For example, 500 takes three quarters, 400 half, and 200 a fixed 200.
        width >= SITE_WIDTH_M -> ImageWidth.Share(SHARE_M)
        width >= SITE_WIDTH_S -> ImageWidth.Share(SHARE_S)
        else -> ImageWidth.Fixed(width)
    }
}

/**
 * The smallest variant at least [widthPx] wide, or the original when no
 * variant is.
 */
internal fun imageUrlFor(media: ResolvedMedia, widthPx: Int): String =
    media.variants.sortedBy { it.width }.firstOrNull { it.width >= widthPx }?.url ?: media.url

/**
 * The media's width over its height, or null when either is unknown or not
 * positive.
 */
internal fun aspectRatioOf(media: ResolvedMedia): Float? {
    val width = media.width
    val height = media.height
    return if (width != null && height != null && width > 0 && height > 0) width.toFloat() / height else null
}

/**
 * Parses a CSS `<color>` as written in a rich-text run -- a `#rgb`, `#rgba`,
 * `#rrggbb`, `#rrggbbaa`, or `rgb(…)`/`rgba(…)` string, comma-, slash- or
 * space-separated -- into a [Color]. `null` when it isn't one.
 */
internal fun parseCssColor(css: String): Color? {
    val value = css.trim()
    return when {
        // Anything without a leading # goes to rgb, so names such as red give null.
        value.startsWith("#") -> hex(value.substring(1))
        else -> rgb(value)
    }
}

private fun hex(digits: String): Color? {
    // Checked first so a sign or stray letter gives null rather than a NumberFormatException from
    // toLong.
    if (digits.any { it !in "0123456789abcdefABCDEF" }) return null
    val expanded = when (digits.length) {
        // Each shorthand digit doubles: f80 becomes ff8800, f80c becomes ff8800cc.
        3, 4 -> digits.map { "$it$it" }.joinToString("")
        6, 8 -> digits
        else -> return null
    }
    val value = expanded.substring(0, 6).toLong(16)
    val alpha = if (expanded.length == 8) expanded.substring(6, 8).toInt(16) else 0xFF
    // Moves alpha to the top byte for Color's ARGB layout: #ff000080 becomes 0x80FF0000.
    return Color(alpha.toLong() shl 24 or value)
}

private fun rgb(css: String): Color? {
    // Runs of separators leave empty pieces, which are dropped: "255, 0, 0 / 50%" gives four
    // channels.
    val channels = RGB.find(css)?.groupValues?.get(1)
        ?.split(',', '/', ' ')?.map { it.trim() }?.filter { it.isNotEmpty() }
        ?: return null
    if (channels.size !in 3..4) return null
    val red = channels[0].channel(255f) ?: return null
    val green = channels[1].channel(255f) ?: return null
    val blue = channels[2].channel(255f) ?: return null
    // Alpha is on a 0 to 1 scale. An unreadable fourth value fails the whole colour instead of
    // turning opaque.
    val alpha = channels.getOrNull(3)?.let { it.channel(1f) ?: return null } ?: 1f
    return Color(red / 255f, green / 255f, blue / 255f, alpha)
}

// A colour component: a number, or a percentage of [full]; clamped to [0, full].
private fun String.channel(full: Float): Float? =
    when {
        // A percentage scales to full: 50% is 127.5 for a colour channel and 0.5 for alpha.
        // Out-of-range values clamp, so 300 becomes 255.
        endsWith("%") -> dropLast(1).toFloatOrNull()?.let { it * (full / 100f) }
        else -> toFloatOrNull()
    }?.coerceIn(0f, full)

private val RGB = Regex("""^rgba?\(\s*(.+?)\s*\)$""")
