package media.respawn.app.ui.editor.text

import androidx.compose.foundation.text.input.InputTransformation
import androidx.compose.foundation.text.input.TextFieldBuffer
import androidx.compose.foundation.text.input.TextFieldState
import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.text.TextRange
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import media.respawn.shared.authoring.post.HardBreak
import media.respawn.shared.authoring.post.InlineNode
import media.respawn.shared.authoring.post.MarkSet
import media.respawn.shared.authoring.post.MarkType
import media.respawn.shared.authoring.post.MarketLink
import media.respawn.shared.authoring.post.RichText
import media.respawn.shared.authoring.post.TextMark

/**
 * The state that drives a rich text field: the [RichText] model, exposed to Compose as the
 * snapshot [text], and the plain [textField] whose text is the projection of the model (see
 * [fieldText]).
 *
 * Every user edit runs through [inputTransformation], which resolves it against the model;
 * model changes and the Enter key, which the field can't resolve alone, go out through [events].
 */
@Stable
class RichTextFieldState(initial: RichText) {
    /** The field, whose text is the projection of [text]. */
    internal val textField = TextFieldState(
        initialText = initial.fieldText(),
        initialSelection = TextRange(initial.length),
    )

    private var current: RichText by mutableStateOf(initial)

    /** The current model. Replacing it keeps the replaced model as [previous]. */
    var text: RichText
        get() = current
        /**
         * Keeping the replaced model lets modelOf still recognise field text that shows the
         * projection from one change ago.
         */
        private set(value) {
            previous = current
            current = value
        }

    /**
     * Marks staged for the next character typed at [CaretMarks.offset]. Every edit clears them,
     * and they are ignored once the caret is elsewhere.
     */
    private var caretMarks: CaretMarks? by mutableStateOf(null)

    var nests: Boolean by mutableStateOf(false)

    private val eventChannel = Channel<RichTextFieldEvent>(Channel.UNLIMITED)

    /**
     * Model changes and Enter keys, in the order they happen. Unlimited, so sending never fails
     * for lack of room.
     */
    internal val events: ReceiveChannel<RichTextFieldEvent> get() = eventChannel

    /**
     * The set of mark types currently in effect: at a collapsed caret the marks a typed character
     * would take — the stored [caretMarks] when one pins that offset, the marks at the caret
     * otherwise — and across a range, every type passing [RichText.isMarkActive].
     */
    val activeMarks: Set<MarkType> get() {
        val selection = textField.selection
        return if (selection.collapsed) {
            // The insertion-ordered set keeps the order of the marks as they are listed.
            caretMarksAt(selection.start).marks.mapTo(LinkedHashSet()) { it.type }
        } else {
            MarkType.entries
                .filterTo(LinkedHashSet()) { text.isMarkActive(selection.min, selection.max, it) }
        }
    }

    /** Whether [type] may be applied to the current selection: code text takes no other mark. */
    fun canApply(type: MarkType): Boolean = type == MarkType.CODE || MarkType.CODE !in activeMarks

    /**
     * Toggle a mark on the current selection.
     *
     * At a collapsed caret — nothing to toggle — the mark is staged as a pending caret mark
     * for the next typed character, so the selection stays collapsed.
     */
    fun toggleMark(mark: TextMark) {
        val selection = textField.selection
        if (selection.collapsed) {
            // Toggling starts from the marks already pending at this caret, so repeated toggles
            // compose; moving the caret discards them.
            caretMarks = CaretMarks(selection.start, caretMarksAt(selection.start).toggled(mark))
            return
        }
        commit(text.toggleMark(selection.min, selection.max, mark))
    }

    /**
     * The range the link editor acts on: at a collapsed caret the link span around the caret
     * (or the caret alone when there is none), otherwise the selection itself. The label is
     * reported for a plain label only: one holding a line break or an atom yields null.
     */
    fun linkTarget(): LinkTarget {
        val selection = textField.selection
        val (start, end) = if (selection.collapsed) {
            val caret = selection.start
            val key = text.marksAt(caret).get(MarkType.LINK)
            // Both ends are inclusive, so a caret sitting at either edge of a link still picks up
            // that link.
            val span = text.spans().firstOrNull { it.mark == key && caret <= it.end && it.start <= caret }
            if (span != null) span.start to span.end else caret to caret
        } else {
            selection.min to selection.max
        }
        val current = linkIn(start, end)
        val label = text.fieldText().substring(start, end)
        val plainLabel = label.none { it == '\n' || it == '\uFFFC' }
        return LinkTarget(start, end, current?.href, current?.dofollow ?: false, label.takeIf { plainLabel })
    }

    /**
     * Create or update a link over [target]'s range with [link]. [newText], when non-null and
     * different from the target's [text][LinkTarget.text], replaces the range's content (an
     * empty label falls back to the link's href), with the replacement taking the range's marks
     * plus the link; otherwise the link is added as a mark.
     */
    fun applyLink(target: LinkTarget, link: TextMark.Link, newText: String?) {
        if (newText == null || newText == target.text) {
            commit(text.addMark(target.start, target.end, link))
            return
        }
        // The fallback means a replaced link never collapses to an empty range.
        val newText = newText.ifEmpty { link.href }
        // A non-empty range inherits the marks of its first position; an empty range is a
        // caret and resolves like one.
        val inherit = if (target.end > target.start) text.marksOfPosition(target.start)
        else caretMarksAt(target.start)
        val replaced = text.delete(target.start, target.end).insertText(
            target.start, newText,
            inherit.plus(link),
        )
        text = replaced; caretMarks = null
        textField.edit {
            replace(target.start, target.end, newText)
            // For example, with target 4..9 and newText "shop", the caret lands at 8.
            selection = TextRange(target.start + newText.length)
        }
        eventChannel.trySend(RichTextFieldEvent.Changed(replaced, false))
    }

    /** Strip the link from [target]'s full range. */
    fun removeLink(target: LinkTarget) {
        commit(text.removeMark(target.start, target.end, MarkType.LINK))
    }

    /** Replace the current selection with a line break, placing the caret after it. */
    fun insertHardBreak() {
        val selection = textField.selection
        // The line break itself takes no marks, whatever surrounds it.
        val replaced = text.delete(selection.min, selection.max).insertLines(selection.min, "\n", MarkSet.None)
        text = replaced; caretMarks = null
        textField.edit {
            replace(selection.min, selection.max, "\n")
            this.selection = TextRange(selection.min + 1)
        }
        eventChannel.trySend(RichTextFieldEvent.Changed(replaced, false))
    }

    /**
     * Insert a partner-link atom carrying [query] at the current selection, replacing any
     * range. The atom takes the marks a character typed there would take.
     */
    fun insertMarketLink(query: String) {
        val selection = textField.selection
        // This mirrors typing: a collapsed caret honours pending caret marks, and a range takes
        // the marks of its first position.
        val marks = if (selection.collapsed) caretMarksAt(selection.min) else text.marksOfPosition(selection.min)
        val replaced = text.delete(selection.min, selection.max).insertAtom(selection.min, MarketLink(query, marks))
        text = replaced; caretMarks = null
        // The atom shows in the field as a single object replacement character.
        textField.edit {
            replace(selection.min, selection.max, "\uFFFC")
            this.selection = TextRange(selection.min + 1)
        }
        eventChannel.trySend(RichTextFieldEvent.Changed(replaced, false))
    }

    /** The text offset of the partner-link atom being edited, or null when none is. */
    var editedMarketLink: Int? by mutableStateOf(null)
        private set

    /** Start editing the partner-link atom at [offset]; an offset without one ends the edit. */
    fun editMarketLink(offset: Int) {
        // An offset with no atom clears any current edit instead of pointing at nothing.
        editedMarketLink = offset.takeIf { text.marketLinkAt(it) != null }
    }

    /** End the partner-link edit without changing anything. */
    fun endMarketLinkEdit() { editedMarketLink = null }

    /** Point the atom at [offset] at [query], ending the edit. */
    fun changeMarketLink(offset: Int, query: String) {
        // The edit ends even when the query is unchanged and the commit is a no-op.
        editedMarketLink = null
        commit(text.withMarketQuery(offset, query))
    }

    /** Remove the atom at [offset], ending the edit. */
    fun removeMarketLink(offset: Int) {
        // This throws IllegalArgumentException before anything is modified.
        require(text.marketLinkAt(offset) != null) { "No partner link at $offset" }
        editedMarketLink = null
        val replaced = text.delete(offset, offset + 1)
        text = replaced; caretMarks = null
        // The atom occupies exactly one character, so removing it is one surgical diff.
        textField.edit { replace(offset, offset + 1, ""); selection = TextRange(offset) }
        eventChannel.trySend(RichTextFieldEvent.Changed(replaced, false))
    }

    /**
     * Adopt an externally-supplied model, optionally re-selecting [selection] afterwards, and
     * splice the matching field edit without sending an event. A rewrite leaving the field's
     * text unchanged and given no selection doesn't touch the field at all.
     */
    fun setText(text: RichText, selection: TextRange? = null) {
        this.text = text
        caretMarks = null
        // An external rewrite may remove the edited atom; an edit must never outlive what it edits.
        editedMarketLink?.let { if (text.marketLinkAt(it) == null) editedMarketLink = null }
        // The result is null when the projections already match, so no replacement is spliced.
        val change = textDiff(textField.text, text.fieldText())
        if (change != null || selection != null) {
            textField.edit {
                if (change != null) replace(change.start, change.end, change.replacement)
                // The qualifier is needed because the parameter shadows the buffer's selection.
                if (selection != null) this@edit.selection = selection
            }
        }
    }

    /** The model [text] held before its last change. */
    private var previous: RichText? = null

    /** The model whose projection is [fieldText]: the current one or its predecessor, or null. */
    internal fun modelOf(fieldText: CharSequence): RichText? =
        listOfNotNull(current, previous).firstOrNull { fieldText.contentEquals(it.fieldText()) }

    internal fun send(event: RichTextFieldEvent) {
        eventChannel.trySend(event)
    }

    /**
     * The transformation the field runs on every edit. The field must show the projection of
     * the model before the edit. An Enter is reverted and sent as an [RichTextFieldEvent.Enter];
     * any other edit is applied to the model, and the field is aligned to the new projection
     * with one replacement.
     */
    internal val inputTransformation = InputTransformation {
        // The change ranges below are offsets into the model's projection, so an edit can only be
        // resolved when the field shows exactly that projection; otherwise this throws
        // IllegalStateException.
        check(originalText.contentEquals(text.fieldText())) {
            "The field and the model differ before a user edit: the field was changed past the model"
        }

        // Each change pairs its range in the pre-edit text with the replacement read from the
        // edited buffer, so the model edit is expressed purely in pre-edit offsets.
        val events = (0 until changes.changeCount).map { index ->
            FieldChange(
                changes.getOriginalRange(index).min,
                changes.getOriginalRange(index).max,
                asCharSequence().subSequence(changes.getRange(index).min, changes.getRange(index).max).toString(),
            )
        }
        if (events.isNotEmpty()) {
            when (val edit = text.applyFieldChanges(events.sortedBy { it.start }, caretMarks)) {
                is FieldEdit.Enter -> {
                    // The field stays as it was before the key; the consumer decides what Enter
                    // over start..end means.
                    revertAllChanges()
                    eventChannel.trySend(RichTextFieldEvent.Enter(edit.start, edit.end))
                }
                is FieldEdit.Applied -> {
                    // The buffer is aligned even when the model is unchanged, since the model may
                    // resolve an edit differently from the raw keystrokes.
                    alignTo(edit.text)
                    caretMarks = null
                    // Only a real model change is sent, and only then does previous move; caret
                    // marks are cleared for any edit.
                    if (edit.text != text) {
                        text = edit.text
                        eventChannel.trySend(RichTextFieldEvent.Changed(edit.text, edit.typing))
                    }
                }
            }
        }
    }

    /** Replace a field text with exactly one surgical tracked change onto [model]'s projection. */
    private fun TextFieldBuffer.alignTo(model: RichText) {
        textDiff(asCharSequence(), model.fieldText())?.let { replace(it.start, it.end, it.replacement) }
    }

    /**
     * The marks a key typed at [offset] lands with on a collapsed caret: the caret marks when
     * one pins that offset, the marks at that offset otherwise.
     */
    private fun caretMarksAt(offset: Int): MarkSet =
        caretMarks?.takeIf { it.offset == offset }?.marks ?: text.marksAt(offset)

    /**
     * The link shown for the range [start]..[end]: the link at the caret for an empty range,
     * otherwise the link of the first node overlapping the range that carries one.
     */
    private fun linkIn(start: Int, end: Int): TextMark.Link? {
        if (start == end) return text.marksAt(start).get(MarkType.LINK) as TextMark.Link?
        var offset = 0
        for (node in text.nodes) {
            val next = offset + node.length
            // A node that only touches the range at a boundary is skipped. For example, a node at
            // 0..5 with the range 5..8 gives next = 5, which is not > 5.
            if (next > start && offset < end) {
                val marks = when (node) {
                    is InlineNode.Text -> node.marks
                    is MarketLink -> node.marks
                    // A hard break carries no marks, so it never supplies a link.
                    HardBreak -> MarkSet.None
                }
                val link = marks.get(MarkType.LINK) as TextMark.Link?
                if (link != null) return link
            }
            offset = next
        }
        return null
    }

    private fun commit(updated: RichText) {
        // An unchanged model sends no event and leaves previous untouched.
        if (updated == text) return
        text = updated
        eventChannel.trySend(RichTextFieldEvent.Changed(updated, false))
    }
}
