package media.respawn.app.ui.editor.text

import media.respawn.shared.authoring.post.HardBreak
import media.respawn.shared.authoring.post.InlineNode
import media.respawn.shared.authoring.post.MarketLink
import media.respawn.shared.authoring.post.RichText
import media.respawn.shared.authoring.post.MarkSet

/**
 * Edit primitives between the editable plain text of a text field and the [RichText] model, and the
 * change application derived from a text-field edit.
 *
 * Everything here operates on the flattened field text (hard breaks as `\n`, market links as
 * `U+FFFC`).
 */

/** The plain-text character a [HardBreak] flattens to in a text field. */
public const val HARD_BREAK_CHAR: Char = '\n'

/** The placeholder a [MarketLink] atom flattens to in a text field. */
public const val MARKET_LINK_CHAR: Char = '\uFFFC'

/** The field text: text as-is, hard breaks as `\n`, market links as `U+FFFC` (1 char each). */
public fun RichText.fieldText(): String = buildString(length) {
    for (node in nodes) {
        when (node) {
            is InlineNode.Text -> append(node.text)
            HardBreak -> append(HARD_BREAK_CHAR)
            is MarketLink -> append(MARKET_LINK_CHAR)
        }
    }
}

/**
 * Applies [changes] (offsets into [fieldText]) to this text. A single change whose inserted text is
 * exactly `\n` is reported as [FieldEdit.Enter]; everything else is applied as text replacements,
 * last change first.
 *
 * A replacement of a non-empty range takes the marks of the replaced position; an insertion at a
 * collapsed caret takes [caretMarks] when they were captured at that offset, and otherwise the marks
 * at the insertion point. Changes must be disjoint and ordered (`prev.end <= next.start`).
 *
 * Every change is first widened so it never splits a UTF-16 surrogate pair ([widenedToPairs]), and its
 * inserted text is normalized ([sanitize]).
 */
public fun RichText.applyFieldChanges(
    changes: List<FieldChange>,
    caretMarks: CaretMarks?,
): FieldEdit {
    for (i in 0 until changes.size - 1) {
        require(changes[i].end <= changes[i + 1].start) { "Changes overlap or are out of order: $changes" }
    }

    // Snapshot before any edit: every change offset, the pair widening and the coalescible check
    // all refer to this text.
    val original = fieldText()
    val handled = changes.map { raw ->
        val pairAligned = widenedToPairs(raw, original)
        pairAligned.copy(inserted = sanitize(pairAligned.inserted))
    }
    // An empty change list yields null here and falls through to Applied with the text unchanged
    // and not coalescible.
    val enter = handled.singleOrNull()
    // This runs after sanitizing, so an inserted "\r\n" or "\r" is also reported as Enter.
    if (enter != null && enter.inserted == "\n") return FieldEdit.Enter(enter.start, enter.end)

    var current = this
    // Applying the last change first leaves the offsets of earlier changes valid, because those
    // offsets lie before everything already edited.
    for (change in handled.asReversed()) {
        val marks = when {
            // Marks are read before the delete below, while the replaced content still exists.
            change.end > change.start -> current.marksOfPosition(change.start)
            caretMarks != null && caretMarks.offset == change.start -> caretMarks.marks
            else -> current.marksAt(change.start)
        }
        current = current.delete(change.start, change.end)
        current = current.insertLines(change.start, change.inserted, marks)
    }

    // Coalescible: a single change that neither inserts nor replaces a hard break or market link.
    val coalescible = handled.size == 1 && !handled[0].inserted.contains(HARD_BREAK_CHAR) &&
        original.substring(handled[0].start, handled[0].end).none { it == HARD_BREAK_CHAR || it == MARKET_LINK_CHAR }
    return FieldEdit.Applied(current, coalescible)
}

/**
 * Inserts [text] (which may contain `\n` hard breaks) at [offset], painting [marks] on each line and
 * inserting a [HardBreak] between consecutive lines.
 */
public fun RichText.insertLines(
    offset: Int,
    text: String,
    marks: MarkSet,
): RichText {
    var current = this
    var cursor = offset
    // split always yields at least one line. "a\nb" inserts "a", a HardBreak, then "b", and empty
    // text inserts one empty line.
    text.split('\n').forEachIndexed { index, line ->
        if (index > 0) {
            current = current.insertAtom(cursor, HardBreak)
            // A HardBreak is one character in the field text.
            cursor += 1
        }
        current = current.insertText(cursor, line, marks)
        cursor += line.length
    }
    return current
}

/** The marks of the node covering [offset], falling back to the marks at [offset]. */
public fun RichText.marksOfPosition(offset: Int): MarkSet {
    var cursor = 0
    for (node in nodes) {
        val next = cursor + node.length
        // The range is half-open, so an offset on a boundary belongs to the following node.
        if (offset in cursor until next) {
            return when (node) {
                is InlineNode.Text -> node.marks
                is MarketLink -> node.marks
                // A HardBreak carries no marks of its own.
                HardBreak -> marksAt(offset)
            }
        }
        cursor = next
    }
    // Reached when offset is at or past the end.
    return marksAt(offset)
}

/** The localized `[start, end)` replacement taking [from] to [to], or null when identical. */
public fun textDiff(from: CharSequence, to: CharSequence): TextDiff? {
    if (from.contentEquals(to)) return null
    var prefix = 0
    val max = minOf(from.length, to.length)
    while (prefix < max && from[prefix] == to[prefix]) prefix++
    var suffix = 0
    // The bound max - prefix keeps suffix from overlapping prefix. For example, "aa" to "aaa"
    // gives prefix 2 and suffix 0, so the result is TextDiff(2, 2, "a").
    while (suffix < max - prefix && from[from.length - 1 - suffix] == to[to.length - 1 - suffix]) suffix++
    return TextDiff(prefix, from.length - suffix, to.substring(prefix, to.length - suffix))
}

/**
 * Widens [change] outward so its boundary never falls between the two UTF-16 units of a surrogate
 * *pair*. A lone surrogate in [field] is left alone.
 */
private fun widenedToPairs(change: FieldChange, field: String): FieldChange {
    // Start moves back onto the high surrogate and end moves forward past the low one, so the
    // whole pair is replaced.
    val start = if (splitsPair(field, change.start)) change.start - 1 else change.start
    val end = if (splitsPair(field, change.end)) change.end + 1 else change.end
    return FieldChange(start, end, change.inserted)
}

/** True when [offset] is strictly between the two halves of a surrogate pair in [text]. */
private fun splitsPair(text: String, offset: Int): Boolean =
    offset in 1 until text.length && text[offset - 1].isHighSurrogate() && text[offset].isLowSurrogate()

/**
 * Normalizes inserted text before it enters the model: CRLF/CR -> LF and strips the
 * [MARKET_LINK_CHAR] placeholder.
 */
private fun sanitize(inserted: String): String =
    inserted.replace("\r\n", "\n").replace('\r', '\n').filter { it != MARKET_LINK_CHAR }
