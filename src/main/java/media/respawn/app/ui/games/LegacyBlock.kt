package media.respawn.app.ui.games

/**
 * Quoted attribute values are skipped as a whole, so a '>' inside quotes does not end the tag.
 */
private val TAG = Regex("<(/?)([a-zA-Z][a-zA-Z0-9]*)(?:\"[^\"]*\"|'[^']*'|[^'\">])*>")
private val HEADINGS = setOf("h1", "h2", "h3", "h4", "h5", "h6")
private val BLOCKS = HEADINGS + setOf("p", "div", "ul", "ol", "blockquote", "table", "pre")

/** Разобрать устаревшую HTML-разметку на блоки верхнего уровня. */
internal fun legacyBlocks(html: String): List<LegacyBlock> {
    val result = mutableListOf<LegacyBlock>()
    var open: OpenBlock? = null
    var looseFrom = 0

    TAG.findAll(html).forEach { match ->
        val closing = match.groupValues[1].isNotEmpty()
        val name = match.groupValues[2].lowercase()

        val block = open
        if (block == null) {
            // Closing tags and non-block tags outside an open block stay part of the loose text.
            if (!closing && name in BLOCKS) {
                loose(result, html.substring(looseFrom, match.range.first))
                open = OpenBlock(name, match.range.first, match.range.last + 1)
            }
            return@forEach
        }

        // Считаем вложенность одноимённых тегов, чтобы найти парный закрывающий.
        if (name == block.name) {
            block.depth += if (closing) -1 else 1
            if (block.depth == 0) {
                add(result, block, html.substring(block.contentFrom, match.range.first), html, match.range.last + 1)
                looseFrom = match.range.last + 1
                open = null
                return@forEach
            }
        }
    }

    // An unclosed block runs to the end of the input. Otherwise the text after the last block is
    // kept as loose text.
    open?.let { block -> add(result, block, html.substring(block.contentFrom), html, html.length) }
        ?: loose(result, html.substring(looseFrom))

    return result
}

private fun add(out: MutableList<LegacyBlock>, block: OpenBlock, inner: String, html: String, end: Int) {
    when (block.name) {
        in HEADINGS -> {
            if (inner.isNotBlank()) {
                out += LegacyBlock.Heading(inner)
            }
        }
        // div разворачиваем: его содержимое разбирается как отдельные блоки.
        "div" -> out += legacyBlocks(inner)
        else -> out += LegacyBlock.Text(html.substring(block.from, end))
    }
}

private fun loose(out: MutableList<LegacyBlock>, text: String) {
    if (text.isNotBlank()) {
        out += LegacyBlock.Text(text)
    }
}

/**
 * contentFrom is just past the opening tag. from includes it, so Text blocks keep their wrapping
 * tags.
 */
private class OpenBlock(val name: String, val from: Int, val contentFrom: Int) {
    var depth: Int = 1
}

/** A top-level block of legacy HTML; [html] is what gets rendered. */
internal sealed class LegacyBlock(val html: String) {
    /** The inner HTML of an h1..h6 heading. */
    class Heading(html: String) : LegacyBlock(html)

    /** A paragraph, list, table or loose text, with its wrapping tags kept. */
    class Text(html: String) : LegacyBlock(html)
}
