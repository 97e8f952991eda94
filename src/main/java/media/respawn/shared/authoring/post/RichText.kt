package media.respawn.shared.authoring.post

import kotlin.jvm.JvmInline
import kotlinx.serialization.Serializable

/**
 * Rich-text content for a post fragment. An inline value class whose carrier is [nodes].
 *
 * The constructor rejects two adjacent [InlineNode.Text] nodes with equal marks. [of] is the
 * normalization boundary that merges such nodes, and every editing operation builds its result
 * through it.
 *
 * Offsets are a single flat coordinate space over the lengths of the nodes.
 */
@JvmInline
@Serializable
public value class RichText(public val nodes: List<InlineNode>) {
    init {
        require(
            nodes.zipWithNext().none { (node, next) ->
                node is InlineNode.Text && next is InlineNode.Text && node.marks == next.marks
            }
        ) { "Adjacent text nodes with the same marks: use RichText.of" }
    }

    /** The total length of all nodes. */
    public val length: Int get() = nodes.sumOf { it.length }

    /**
     * This checks for no nodes, not for zero length.
     */
    public val isEmpty: Boolean get() = nodes.isEmpty()

    public fun insertText(offset: Int, text: String, marks: MarkSet): RichText {
        // Empty text returns this, so no empty text node is added.
        if (text.isEmpty()) return this
        val (before, after) = splitAt(offset)
        return of(before + InlineNode.Text(text, marks) + after)
    }

    public fun insertAtom(offset: Int, atom: InlineAtom): RichText {
        val (before, after) = splitAt(offset)
        return of(before + atom + after)
    }

    /** The market link starting at [offset], or null. */
    public fun marketLinkAt(offset: Int): MarketLink? {
        var cursor = 0
        for (node in nodes) {
            if (offset < cursor + node.length) {
                // An offset inside a node, past its start, yields null.
                return if (cursor == offset && node is MarketLink) node else null
            }
            cursor += node.length
        }
        return null
    }

    /** The link at [offset] is deleted and a copy carrying [query] is inserted in its place. */
    public fun withMarketQuery(offset: Int, query: String): RichText {
        val link = marketLinkAt(offset)
            ?: throw IllegalArgumentException("No partner link at $offset")
        return delete(offset, offset + 1)
            .insertAtom(offset, link.copy(query = query))
    }

    public fun delete(start: Int, end: Int): RichText {
        checkRange(start, end)
        // Both splits use the original nodes, so the tail still starts at end.
        return of(splitAt(start).first + splitAt(end).second)
    }

    public fun toggleMark(start: Int, end: Int, mark: TextMark): RichText =
        if (isMarkActive(start, end, mark.type)) removeMark(start, end, mark.type) else addMark(start, end, mark)

    public fun addMark(start: Int, end: Int, mark: TextMark): RichText =
        mapRange(start, end) { node -> node.withMarks(node.marksOrNone() + mark) }

    public fun removeMark(start: Int, end: Int, type: MarkType): RichText =
        mapRange(start, end) { node -> node.withMarks(node.marksOrNone() - type) }

    /**
     * True when at least one portion of the range carries [type] and every counted portion carries
     * either [type] or a mark that excludes it. Non-text nodes without marks are not counted.
     */
    public fun isMarkActive(start: Int, end: Int, type: MarkType): Boolean {
        checkRange(start, end)
        require(start < end) { "An empty range has no active marks of its own; use marksAt" }
        var total = 0
        var active = 0
        var excluded = 0
        forEachOverlap(start, end) { node, length ->
            val marks = node.marksOrNone()
            // Unmarked atoms such as HardBreak neither block nor count toward activity.
            if (node !is InlineNode.Text && marks.isEmpty) return@forEachOverlap
            total += length
            if (type in marks) active += length
            if (marks.marks.any { it.type != type && it.type.excludes(type) }) excluded += length
        }
        // Example over a range of 4: 2 bold and 2 under a mark that excludes bold gives 2 + 2 >=
        // 4, so bold counts as active.
        return total != 0 && active != 0 && active + excluded >= total
    }

    /**
     * The marks at [offset]. At a node boundary the node ending there wins; offset 0 takes the
     * marks of the first node.
     */
    public fun marksAt(offset: Int): MarkSet {
        checkOffset(offset)
        var cursor = 0
        return nodes.foldIndexed(null as MarkSet?) { index, result, node ->
            val end = cursor + node.length
            val sticky = when {
                // The first non-null result is kept, so a node ending at offset wins over the next
                // node starting there. Example: "ab" bold then "cd" plain, offset 2 gives bold.
                result != null -> result
                // Only offset 0 can match a node start here, because every later start is the
                // previous node's end.
                offset == cursor && index == 0 -> node.marksOrNone()
                offset in (cursor + 1)..<end -> node.marksOrNone()
                offset == end -> node.marksOrNone()
                else -> result
            }
            cursor = end
            sticky
        } ?: MarkSet.None
    }

    /** Contiguous spans of each mark, sorted by start and then by mark type. */
    public fun spans(): List<MarkSpan> {
        val out = mutableListOf<MarkSpan>()
        val open = mutableMapOf<TextMark, Int>()
        var cursor = 0
        for (node in nodes) {
            val marks = node.marksOrNone()
            // Keys are copied by filter before removal, so the map is not modified while it is
            // iterated.
            open.keys.filter { it !in marks.marks }.forEach { mark -> out += MarkSpan(open.remove(mark)!!, cursor, mark) }
            // getOrPut keeps the original start of a mark already open. Example: "ab" bold, then
            // "cd" bold and italic gives bold 0..4 and italic 2..4.
            marks.marks.forEach { mark -> open.getOrPut(mark) { cursor } }
            cursor += node.length
        }
        // Marks still open at the end close at the total length.
        open.forEach { (mark, from) -> out += MarkSpan(from, cursor, mark) }
        return out.sortedWith(compareBy<MarkSpan> { it.start }.thenBy { it.mark.type })
    }

    /** Applies [transform] to the nodes inside start..end; only nodes cut by the bounds are split. */
    private fun mapRange(start: Int, end: Int, transform: (InlineNode) -> InlineNode): RichText {
        checkRange(start, end)
        val (head, rest) = splitAt(start)
        // rest begins at start, so the end bound becomes relative: end minus start.
        val (middle, tail) = splitNodes(rest, end - start)
        return of(head + middle.map(transform) + tail)
    }

    private fun forEachOverlap(start: Int, end: Int, visit: (InlineNode, Int) -> Unit) {
        var cursor = 0
        nodes.forEach { node ->
            val nodeEnd = cursor + node.length
            // Nodes of zero length never overlap and are not visited.
            val overlap = minOf(end, nodeEnd) - maxOf(start, cursor)
            if (overlap > 0) visit(node, overlap)
            cursor = nodeEnd
        }
    }

    private fun splitAt(offset: Int): Pair<List<InlineNode>, List<InlineNode>> {
        checkOffset(offset)
        return splitNodes(nodes, offset)
    }

    private fun checkOffset(offset: Int) =
        require(offset in 0..length) { "Offset $offset is outside 0..$length" }

    private fun checkRange(start: Int, end: Int) {
        checkOffset(start)
        checkOffset(end)
        // start equal to end is allowed and means an empty range.
        require(start <= end) { "Range $start..$end is reversed" }
    }

    public companion object {
        public val Empty: RichText = RichText(emptyList())

        /**
         * The normalization boundary. Adjacent text nodes with equal marks merge; every other node
         * is kept as it is.
         */
        public fun of(nodes: List<InlineNode>): RichText {
            val normalized = mutableListOf<InlineNode>()
            for (node in nodes) {
                val previous = normalized.lastOrNull()
                if (node is InlineNode.Text && previous is InlineNode.Text && previous.marks == node.marks) {
                    // The last entry is replaced rather than appended, so a run of three equal
                    // text nodes merges into one.
                    normalized[normalized.lastIndex] =
                        InlineNode.Text(previous.text + node.text, node.marks)
                    continue
                }
                normalized += node
            }
            return RichText(normalized)
        }

        public fun of(vararg nodes: InlineNode): RichText = of(nodes.asList())
    }
}

private fun InlineNode.marksOrNone(): MarkSet =
    when (this) {
        is InlineNode.Text -> marks
        is MarketLink -> marks
        HardBreak -> MarkSet.None
    }

private fun InlineNode.withMarks(marks: MarkSet): InlineNode =
    when (this) {
        is InlineNode.Text -> copy(marks = marks)
        is MarketLink -> copy(marks = marks)
        HardBreak -> this
    }

/** Splits [nodes] at [offset]; a text node cut by the offset is divided in two. */
private fun splitNodes(nodes: List<InlineNode>, offset: Int): Pair<List<InlineNode>, List<InlineNode>> {
    var cursor = 0
    nodes.forEachIndexed { index, node ->
        if (offset == cursor) return nodes.subList(0, index) to nodes.subList(index, nodes.size)
        val end = cursor + node.length
        if (offset < end) {
            // An offset strictly inside a node is handled only for text nodes; any other node here
            // fails the cast.
            val text = node as InlineNode.Text
            val at = offset - cursor
            // The offset equal to cursor returned above, so at is at least 1 and below the text
            // length; both indexes are in range.
            require(!(text.text[at - 1].isHighSurrogate() && text.text[at].isLowSurrogate())) {
                "Offset $offset splits a surrogate pair"
            }
            val head = InlineNode.Text(text.text.substring(0, at), text.marks)
            val tail = InlineNode.Text(text.text.substring(at), text.marks)
            return (nodes.subList(0, index) + head) to (listOf(tail) + nodes.subList(index + 1, nodes.size))
        }
        cursor = end
    }
    // Offset at the total length: every node goes to the first half.
    return nodes to emptyList()
}
