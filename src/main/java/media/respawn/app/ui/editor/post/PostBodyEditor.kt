package media.respawn.app.ui.editor.post

import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.text.TextRange
import media.respawn.app.ui.editor.text.RichTextFieldEvent
import media.respawn.app.ui.editor.text.RichTextFieldState
import media.respawn.shared.authoring.post.BodyDisplayCache
import media.respawn.shared.authoring.post.Caret
import media.respawn.shared.authoring.post.DocumentEdit
import media.respawn.shared.authoring.post.EditChange
import media.respawn.shared.authoring.post.EditorBlock
import media.respawn.shared.authoring.post.EditorDocument
import media.respawn.shared.authoring.post.NodeId
import media.respawn.shared.authoring.post.NodeIds
import media.respawn.shared.authoring.post.RichText
import media.respawn.shared.authoring.post.Slot
import media.respawn.shared.authoring.post.codeAsText
import media.respawn.shared.authoring.post.joinBackward
import media.respawn.shared.authoring.post.joinForward
import media.respawn.shared.authoring.post.liftListItem
import media.respawn.shared.authoring.post.place
import media.respawn.shared.authoring.post.sinkListItem
import media.respawn.shared.authoring.post.splitBlock
import media.respawn.shared.authoring.post.toCode

/**
 * The body editor of one post: the [document] as the screen shows it, which block is
 * [selected] as a whole, which text block is [focused] and where its [caret] is, and one
 * [RichTextFieldState] per text block.
 *
 * Every change is written through [host] (the editor session) and kept here at once, so the
 * fields never wait for the session's state to come back; [sync] takes in a document that
 * changed elsewhere (undo, redo, a finished upload, a restored version).
 */
@Stable
class PostBodyEditor(private val host: PostBodyHost) {

    /** The document as this editor last wrote or received it. */
    var document: EditorDocument by mutableStateOf(host.document)
        private set

    /** The top-level blocks of [document]. */
    val blocks: List<EditorBlock> get() = document.blocks

    /** The block selected as a whole (its action bar shows), or null. */
    var selected: NodeId? by mutableStateOf(null)
        private set

    /** The text block holding the keyboard, or null. */
    var focused: NodeId? by mutableStateOf(null)
        private set

    /**
     * Where the caret should land next, in another block than the one typed in: the text block
     * it names takes the keyboard and calls [onFocusMoved]. Null when nothing is pending.
     */
    var focusRequest: Caret? by mutableStateOf(null)
        private set

    /** Whether the format row shows above the toolbar. */
    var formatRowOpen: Boolean by mutableStateOf(false)

    /** The text fields by block id; a field lives as long as its block. */
    private val fields = mutableMapOf<NodeId, RichTextFieldState>()

    /**
     * The caret: in the focused block's text at the field's selection, else on the selected
     * block, else null.
     */
    val caret: Caret?
        get() {
            val id = focused
            val field = id?.let { fields[it] }
            if (id != null && field != null && document.block(id) != null) {
                return Caret.InText(id, field.textField.selection.start)
            }
            return selected?.let { Caret.OnBlock(it) }
        }

    /** Selects the block [id] as a whole; the format row closes. */
    fun select(id: NodeId) {
        selected = id
        formatRowOpen = false
    }

    /** Drops the selection. */
    fun deselect() {
        selected = null
    }

    /**
     * Runs [change] on the current document with fresh ids after it. A null result changes
     * nothing and returns false; otherwise the edit is applied and this returns true.
     */
    fun edit(change: (EditorDocument, NodeIds) -> DocumentEdit?): Boolean {
        val edit = change(document, NodeIds.after(document)) ?: return false
        apply(edit)
        return true
    }

    /** Applies [edit]: its document becomes the body and the caret moves to its caret. */
    fun apply(edit: DocumentEdit) {
        commit(edit.document, EditChange.Other, null)
        land(edit.caret)
    }

    /** Puts [block] in place of the block with its id, wherever it stands. */
    fun replaceBlock(block: EditorBlock, change: EditChange = EditChange.Other) {
        if (document.block(block.id) == null) return
        commit(document.updateBlock(block.id) { block }, change, null)
    }

    /** Sets the author line of the authored quote [id]. */
    fun setAuthor(id: NodeId, author: String) {
        val quote = document.block(id) as? EditorBlock.AuthoredQuote ?: return
        replaceBlock(quote.copy(author = author), EditChange.Typing(id))
    }

    /** Steps the body back one step; the session's document comes back through [sync]. */
    fun undo() {
        host.undo()
        sync(host.document)
    }

    /** Steps the body forward one undone step. */
    fun redo() {
        host.redo()
        sync(host.document)
    }

    /**
     * Takes in [document], changed elsewhere: the fields of changed blocks take their new text,
     * fields, selection and focus of blocks that are gone are dropped.
     */
    fun sync(document: EditorDocument) {
        if (document == this.document) return
        this.document = document
        settleFields()
    }

    /** The text field of the text or code block [block], made on first use. */
    fun fieldOf(block: EditorBlock): RichTextFieldState =
        fields.getOrPut(block.id) {
            RichTextFieldState(checkNotNull(textOf(block)) { "Block ${block.id} holds no text" }).also {
                it.nests = nests(block.id)
            }
        }

    /** Handles what the field of the block [id] reports. */
    fun onEvent(id: NodeId, event: RichTextFieldEvent) {
        when (event) {
            is RichTextFieldEvent.Changed -> {
                val block = document.block(id) ?: return
                val changed = withText(block, event.text) ?: return
                commit(
                    document.updateBlock(id) { changed },
                    if (event.typing) EditChange.Typing(id) else EditChange.Other,
                    null,
                )
            }
            RichTextFieldEvent.Undo -> undo()
            RichTextFieldEvent.Redo -> redo()
            is RichTextFieldEvent.Enter -> edit { document, ids ->
                // A selected range goes first, then the block splits where it began.
                val cut = if (event.end > event.start) {
                    val block = document.block(id)
                    val text = block?.let(::textOf) ?: return@edit null
                    val rest = withText(block, text.delete(event.start, event.end)) ?: return@edit null
                    document.updateBlock(id) { rest }
                } else {
                    document
                }
                cut.splitBlock(Caret.InText(id, event.start), ids)
            }
            RichTextFieldEvent.Indent -> edit { document, ids ->
                (caretIn(id) ?: return@edit null).let { document.sinkListItem(it, ids) }
            }
            RichTextFieldEvent.Outdent -> edit { document, ids ->
                (caretIn(id) ?: return@edit null).let { document.liftListItem(it, ids) }
            }
            RichTextFieldEvent.JoinBackward -> edit { document, ids ->
                document.joinBackward(Caret.InText(id, 0), ids)
            }
            RichTextFieldEvent.JoinForward -> edit { document, ids ->
                val length = document.block(id)?.let(::textOf)?.length ?: return@edit null
                document.joinForward(Caret.InText(id, length), ids)
            }
        }
    }

    /** Follows the keyboard: a focused text block drops the block selection. */
    fun onFocus(id: NodeId, focused: Boolean) {
        if (focused) {
            this.focused = id
            selected = null
        } else if (this.focused == id) {
            this.focused = null
        }
    }

    /** The pending [focusRequest] has been taken. */
    fun onFocusMoved() {
        focusRequest = null
    }

    /** Puts the field's cursor where [request] says, before its block takes focus. */
    fun placeCaret(request: Caret) {
        val at = request as? Caret.InText ?: return
        val block = document.block(at.blockId) ?: return
        val field = fieldOf(block)
        field.setText(field.text, TextRange(at.offset.coerceIn(0, field.text.length)))
    }

    /** Makes [changed] the document here and in the session. */
    private fun commit(changed: EditorDocument, change: EditChange, shown: BodyDisplayCache?) {
        document = changed
        settleFields()
        host.edit(changed, change, shown ?: BodyDisplayCache())
    }

    /** Moves the caret after a structural edit: into text, or onto a block without text. */
    private fun land(caret: Caret) {
        when (caret) {
            is Caret.InText -> {
                selected = null
                focusRequest = caret
            }
            is Caret.OnBlock -> select(caret.blockId)
        }
    }

    /** Brings every field in step with [document] and forgets what left it. */
    private fun settleFields() {
        val iterator = fields.entries.iterator()
        while (iterator.hasNext()) {
            val (id, field) = iterator.next()
            val text = document.block(id)?.let(::textOf)
            if (text == null) {
                iterator.remove()
                continue
            }
            if (text != field.text) field.setText(text)
            field.nests = nests(id)
        }
        if (selected?.let(document::block) == null) selected = null
        if (focused?.let(document::block) == null) focused = null
    }

    /** The caret in the block [id] at its field's cursor. */
    private fun caretIn(id: NodeId): Caret.InText? =
        fields[id]?.let { Caret.InText(id, it.textField.selection.start) }

    /** Whether the block [id] sits in a list item, where Tab nests it. */
    private fun nests(id: NodeId): Boolean = document.place(id)?.slot is Slot.InItem
}

/** The text a field shows for [block]: its rich text, code as lines, or null for a block without text. */
private fun textOf(block: EditorBlock): RichText? = when (block) {
    is EditorBlock.Textual -> block.text
    is EditorBlock.CodeBlock -> codeAsText(block.code)
    else -> null
}

/** [block] holding [text], or null for a block without text. */
private fun withText(block: EditorBlock, text: RichText): EditorBlock? = when (block) {
    is EditorBlock.Textual -> block.withText(text)
    is EditorBlock.CodeBlock -> block.copy(code = text.toCode())
    else -> null
}
