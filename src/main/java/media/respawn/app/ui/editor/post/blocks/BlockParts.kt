/*
 * Composable pieces shared by the post editor's content blocks: a bordered card, a 16:9 media
 * placeholder, a caption, a text field kept in step with a string owned by the caller, and a modal
 * bottom sheet with its body and a full-width button. BlockSheet only wraps BlockSheetBody in a
 * modal sheet. The body lays out a title row, then the caller's content, then the optional primary
 * action, in that order. BlockTextField owns its own TextFieldState and reconciles it with the
 * caller's value through two effects, one for each direction.
 */
package media.respawn.app.ui.editor.post.blocks

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.input.TextFieldLineLimits
import androidx.compose.foundation.text.input.TextFieldState
import androidx.compose.foundation.text.input.setTextAndPlaceCursorAtEnd
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import media.respawn.app.R
import media.respawn.app.ui.components.RespawnButton
import media.respawn.app.ui.components.RespawnModalBottomSheet
import media.respawn.app.ui.components.RespawnTextField
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme

/**
 * Shared visual language for the per-type content blocks.
 */

/** Locked 16:9 — every media block occupies the same box. */
const val MEDIA_RATIO = 16f / 9f

/** Flat bordered surface shared by block bodies. */
@Composable
fun BlockCard(
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit,
) {
    val colors = RespawnTheme.colors
    val shape = MaterialTheme.shapes.medium
    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(colors.subtle, shape)
            .border(1.dp, colors.divider, shape)
            .padding(horizontal = RespawnSpacing.s4, vertical = RespawnSpacing.s3),
        verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s2),
        content = content,
    )
}

/** 16:9 empty-state placeholder with icon + cue label (no decorative image). */
@Composable
fun MediaPlaceholder(
    icon: ImageVector,
    text: String,
    modifier: Modifier = Modifier,
) {
    val colors = RespawnTheme.colors
    // aspectRatio takes its height from the width, so a 320dp-wide placeholder is 180dp tall.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .aspectRatio(MEDIA_RATIO)
            .background(colors.contrast, MaterialTheme.shapes.medium),
        verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s2, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The icon has no content description; the label beside it carries the meaning for
        // accessibility.
        Icon(imageVector = icon, contentDescription = null, tint = colors.textMuted, modifier = Modifier.size(28.dp))
        Text(text = text, color = colors.textSecondary, style = MaterialTheme.typography.labelLarge)
    }
}

/** Centered caption rendered under committed media. */
@Composable
fun BlockCaption(text: String) {
    // Blank or whitespace-only text renders nothing, so no empty padded line is left under the
    // media.
    if (text.isBlank()) return
    Text(
        text = text,
        color = RespawnTheme.colors.textMuted,
        style = MaterialTheme.typography.bodySmall,
        textAlign = TextAlign.Center,
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 6.dp),
    )
}

/**
 * Seeded text field: the field's [TextFieldState] is initialized once with
 * [value] and then mirrored bidirectionally — external changes are pushed into
 * the field, and local keystrokes are pushed out through [onValueChange].
 */
@Composable
fun BlockTextField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    modifier: Modifier = Modifier,
    helperText: String? = null,
    errorText: String? = null,
    placeholder: String? = null,
    enabled: Boolean = true,
    singleLine: Boolean = true,
) {
    // The remember call has no keys, so the state is seeded only from the first value; later
    // values reach it only through the first effect below.
    val state = remember { TextFieldState(value) }
    // These are read by the long-running collector, so it sees the latest value and callback
    // without being restarted when they change.
    val externalValue by rememberUpdatedState(value)
    val outputCallback by rememberUpdatedState(onValueChange)

    // External model changes win over the local mirror.
    LaunchedEffect(value) {
        // Writing only on a mismatch keeps the cursor where it is when the caller just echoes back
        // what the user typed.
        if (state.text.toString() != value) {
            state.setTextAndPlaceCursorAtEnd(value)
        }
    }
    // Local edits flow out; the externalValue guard breaks the echo loop.
    LaunchedEffect(state) {
        // snapshotFlow emits the current text and then each change; the first emission normally
        // equals value, so nothing is reported on entry.
        snapshotFlow { state.text.toString() }
            .collect { current ->
                if (current != externalValue) {
                    outputCallback(current)
                }
            }
    }

    RespawnTextField(
        state = state,
        label = label,
        helperText = helperText,
        errorText = errorText,
        placeholder = placeholder,
        enabled = enabled,
        lineLimits = if (singleLine) {
            TextFieldLineLimits.SingleLine
        } else {
            // A multi-line field grows to at most four lines tall.
            TextFieldLineLimits.MultiLine(maxHeightInLines = 4)
        },
        modifier = modifier.fillMaxWidth(),
    )
}

/**
 * Block content editing sheet: a [RespawnModalBottomSheet] hosting
 * [BlockSheetBody].
 */
@Composable
fun BlockSheet(
    title: String,
    onDismiss: () -> Unit,
    primary: (@Composable () -> Unit)?,
    headerActions: @Composable () -> Unit = {},
    content: @Composable ColumnScope.() -> Unit,
) {
    RespawnModalBottomSheet(
        onDismissRequest = onDismiss,
        skipPartiallyExpanded = true,
    ) {
        BlockSheetBody(title, primary, headerActions, content)
    }
}

/** Sheet surface body of [BlockSheet]. */
@Composable
fun BlockSheetBody(
    title: String,
    primary: (@Composable () -> Unit)?,
    headerActions: @Composable () -> Unit = {},
    content: @Composable ColumnScope.() -> Unit,
) {
    // The inset paddings come after verticalScroll, so they pad the scrolled content, and the last
    // fields and the primary action can scroll clear of the keyboard and navigation bar.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .verticalScroll(rememberScrollState())
            .navigationBarsPadding()
            .imePadding()
            .padding(horizontal = RespawnSpacing.s4, vertical = RespawnSpacing.s2),
        verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s3),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = title,
                modifier = Modifier
                    .weight(1f)
                    .semantics { heading() },
                color = RespawnTheme.colors.textPrimary,
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold,
            )
            headerActions()
        }
        content()
        // A null primary adds nothing below the content.
        primary?.invoke()
    }
}

/** Dense block sheet action (full-width confirm/apply). */
@Composable
fun DoneButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    text: String = stringResource(R.string.editor_blocks_done),
) {
    // fillMaxWidth is appended to the caller's modifier, so the button fills the width whatever
    // modifier is passed.
    RespawnButton(text = text, onClick = onClick, modifier = modifier.fillMaxWidth())
}
