package media.respawn.app.ui.editor.text

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.input.TextFieldDecorator
import androidx.compose.foundation.text.input.TextFieldLineLimits
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.isAltPressed
import androidx.compose.ui.input.key.isCtrlPressed
import androidx.compose.ui.input.key.isShiftPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.CustomAccessibilityAction
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.customActions
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.em
import media.respawn.app.R
import media.respawn.app.ui.article.blocks.InlineColors
import media.respawn.app.ui.article.blocks.inlineColors
import media.respawn.app.ui.editor.post.blocks.MarketLinkSheet
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.authoring.post.MarkSet
import media.respawn.shared.authoring.post.MarketLink
import media.respawn.shared.authoring.post.RichText
import media.respawn.shared.authoring.post.TextMark

/**
 * The rich-text field: a [BasicTextField] over the [RichTextFieldState]'s buffer, styled by [MarkOutput] and
 * painting market links as chips (see [MarketChips]).
 *
 * The hosting owner holds the [RichTextFieldState] and receives the [RichTextFieldEvent]s it raises through [onEvent].
 * Outside read-only mode, tapping a chip or using its accessibility action opens the market-link sheet.
 */
@Composable
fun RichTextField(
    state: RichTextFieldState,
    onEvent: (RichTextFieldEvent) -> Unit,
    modifier: Modifier = Modifier,
    readOnly: Boolean = false,
    textStyle: TextStyle = MaterialTheme.typography.bodyLarge,
    placeholder: String = stringResource(R.string.editor_text_placeholder),
) {
    /* The latest callback, so the event loop below stays keyed on the state alone and is not restarted whenever the
     * host hands over a fresh lambda. */
    val currentOnEvent by rememberUpdatedState(onEvent)
    LaunchedEffect(state) { for (event in state.events) currentOnEvent(event) }

    /* The buffer keeps no undo history of its own: whenever it reports something to undo, the history is cleared. */
    LaunchedEffect(state) {
        snapshotFlow { state.textField.undoState.canUndo }.collect { canUndo ->
            if (canUndo) state.textField.undoState.clearHistory()
        }
    }

    val colors = RespawnTheme.colors
    val colorCache = inlineColors()
    // The caller's colour wins when textStyle sets one. The primary colour fills in only when it
    // is unspecified.
    val style = fieldStyle(textStyle, colors.textPrimary)

    val measurer = rememberTextMeasurer()
    val density = LocalDensity.current
    val chipLabel = stringResource(R.string.editor_text_market_chip)
    // The chips are rebuilt whenever the measurer, density, style, colours or label change. The
    // output transformation follows on the next line.
    val chips = remember(measurer, density, style, colorCache, chipLabel) {
        MarketChips(measurer, density, style, colorCache, colorCache.codeBackground, chipLabel)
    }
    val output = remember(state, colorCache, chips) { MarkOutput(state, colorCache, chips) }
    var layout: (() -> TextLayoutResult?)? by remember { mutableStateOf(null) }

    val editEditEn = stringResource(R.string.editor_text_market_edit)
    /* One accessibility action per market link, opening the same edit sheet a tap on its chip does. */
    val actions: List<CustomAccessibilityAction> = if (readOnly) emptyList() else {
        state.text.marketLinks().map { (start, link) ->
            CustomAccessibilityAction(String.format(editEditEn, link.query)) {
                state.editMarketLink(start); true
            }
        }
    }

    BasicTextField(
        state = state.textField,
        modifier = modifier
            /* Preview, so the edit keys are handled before the field sees them. */
            .onPreviewKeyEvent { !readOnly && handleKey(state, it) }
            /* Tapping a link chip opens the link sheet. Skipped in read-only mode. */
            .then(if (readOnly) Modifier else Modifier.pointerInput(state, chips) {
                // The layout is read when the tap happens, not when the handler starts. The
                // handler restarts only on a new state or chips, so a captured result would go
                // stale.
                detectChipTaps({ layout?.invoke() }, state, chips)
            })
            .semantics {
                if (actions.isNotEmpty()) customActions = actions
            },
        readOnly = readOnly,
        textStyle = style,
        inputTransformation = state.inputTransformation,
        lineLimits = TextFieldLineLimits.MultiLine(),
        onTextLayout = { layout = it },
        cursorBrush = SolidColor(colors.primary),
        outputTransformation = output,
        /* The chips are painted over the drawn content; the placeholder shows while the buffer is empty. */
        decorator = TextFieldDecorator { inner ->
            Box(Modifier.drawWithContent {
                drawContent()
                // Chips paint after the content, so they sit on top of the text. Before the first
                // layout nothing is painted.
                layout?.invoke()?.let { result -> with(chips) { draw(result, state.text.nodes) } }
            }) {
                // The placeholder is placed before inner(), so the cursor draws over it.
                if (state.textField.text.isEmpty()) Text(
                    text = placeholder,
                    color = colors.textMuted,
                    style = textStyle,
                )
                inner()
            }
        },
    )

    // In read-only mode the sheet never shows, even if an edit is pending.
    if (!readOnly) {
        state.editedMarketLink?.let { start ->
            val link = state.text.marketLinkAt(start) ?: return@let
            MarketLinkSheet(
                query = link.query,
                onDone = { state.changeMarketLink(start, it) },
                onRemove = { state.removeMarketLink(start) },
                onDismiss = state::endMarketLinkEdit
            )
        }
    }
}

/**
 * Every market link in the text, paired with the offset it starts at.
 */
private fun RichText.marketLinks(): List<Pair<Int, MarketLink>> {
    val links = mutableListOf<Pair<Int, MarketLink>>()
    // Offsets add up the lengths of earlier nodes. A run of length 4 followed by a link puts the
    // link at 4.
    var start = 0
    for (node in nodes) {
        (node as? MarketLink)?.let { links += start to it }
        start += node.length
    }
    return links
}

/**
 * Opens the link sheet when a press is released on a chip, observed in the Initial pass. A press that moves
 * further than the touch slop is not a tap.
 */
private suspend fun PointerInputScope.detectChipTaps(
    layout: () -> TextLayoutResult?,
    state: RichTextFieldState,
    chips: MarketChips,
) = awaitEachGesture {
    // The Initial pass sees the press before the inner field does, and requireUnconsumed = false
    // still catches a down the field has claimed. Nothing is consumed here, so the field still
    // moves the cursor as usual.
    val down = awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
    while (true) {
        val change = awaitPointerEvent(PointerEventPass.Initial).changes
            .firstOrNull { it.id == down.id } ?: break
        // Past the touch slop this is a drag or a selection, not a chip tap.
        if ((change.position - down.position).getDistance() > viewConfiguration.touchSlop) break
        // A release within the slop counts as the tap.
        if (!change.pressed) {
            // Before the first layout there is nothing to hit-test, so the tap is ignored.
            val result = layout() ?: break
            chips.linkAt(result, state.text.nodes, change.position)?.let(state::editMarketLink)
            break
        }
    }
}

/** The field's text style: [textStyle] over a default text colour of [primary]. */
fun fieldStyle(textStyle: TextStyle, primary: Color): TextStyle =
    TextStyle(color = primary).merge(textStyle)

/**
 * The field's edit keys: undo and redo, joining with the neighbouring block at the edges, shift-enter line breaks
 * and tab indentation. Returns whether the key was handled.
 */
private fun handleKey(state: RichTextFieldState, event: KeyEvent): Boolean {
    // Only key-down acts; key-up events always pass through.
    if (event.type != KeyEventType.KeyDown) return false
    val selection = state.textField.selection
    // A caret is needed: Backspace over a selection deletes it as usual. With an IME composition
    // open, the key belongs to the composition and must not join blocks.
    val atStart = selection.collapsed && selection.start == 0 && state.textField.composition == null
    val atEnd = selection.collapsed && selection.start == state.textField.text.length &&
        state.textField.composition == null
    val action: (() -> Unit)? = when {
        // Ctrl+Shift+Z is redo, matching Ctrl+Y.
        event.isCtrlPressed && event.key == Key.Z -> ({
            state.send(if (event.isShiftPressed) RichTextFieldEvent.Redo else RichTextFieldEvent.Undo)
        })
        event.isCtrlPressed && event.key == Key.Y -> ({ state.send(RichTextFieldEvent.Redo) })
        event.key == Key.Backspace && atStart -> ({ state.send(RichTextFieldEvent.JoinBackward) })
        event.key == Key.Delete && atEnd -> ({ state.send(RichTextFieldEvent.JoinForward) })
        /* Shift+Enter inserts a line break inside the block. */
        (event.key == Key.Enter || event.key == Key.NumPadEnter) && event.isShiftPressed ->
            ({ state.insertHardBreak() })
        /* Tab indents and Shift+Tab outdents, only where the field nests and without Ctrl or Alt. */
        event.key == Key.Tab && state.nests && !event.isCtrlPressed && !event.isAltPressed ->
            ({ state.send(if (event.isShiftPressed) RichTextFieldEvent.Outdent else RichTextFieldEvent.Indent) })
        else -> null
    }
    action?.invoke()
    // True consumes the event so the field does not also act on it. Unhandled keys return false
    // and reach the field.
    return action != null
}

/** TextMark-to-span styling: null for a plain run, one merged span otherwise. Underline and strikethrough
 * decorations are combined, so a run with both shows both. */
fun markStyle(marks: MarkSet, colors: InlineColors): SpanStyle? {
    // Plain runs get no span at all.
    if (marks.isEmpty) return null
    var span = SpanStyle()
    val decorations = mutableListOf<TextDecoration>()
    for (mark in marks.marks) {
        span = when (mark) {
            TextMark.Bold -> span.merge(SpanStyle(fontWeight = FontWeight.Bold))
            TextMark.Italic -> span.merge(SpanStyle(fontStyle = FontStyle.Italic))
            // Underline is only collected here and applied once at the end.
            TextMark.Underline -> {
                decorations += TextDecoration.Underline
                span
            }
            TextMark.Strike -> {
                decorations += TextDecoration.LineThrough
                span.merge(SpanStyle(color = colors.strike))
            }
            // At a 16sp base, code runs at 0.86 × 16 = 13.76sp.
            TextMark.Code -> span.merge(SpanStyle(
                fontFamily = FontFamily.Monospace,
                fontSize = CODE_SIZE.em,
                background = colors.codeBackground,
            ))
            is TextMark.Link -> {
                // A run that is both linked and underlined lists Underline twice. The combined
                // decoration still draws a single underline.
                decorations += TextDecoration.Underline
                span.merge(SpanStyle(color = colors.link))
            }
        }
    }
    if (decorations.isEmpty()) return span
    // Strike plus Underline gives one span with both LineThrough and Underline.
    return span.merge(SpanStyle(textDecoration = TextDecoration.combine(decorations)))
}

/** The inline-code font size, relative to the surrounding text. */
private const val CODE_SIZE: Float = 0.86f
