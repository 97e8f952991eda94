/*
 * Wraps Material 3 controls and overlays (divider, switch, dropdown menu, snackbar, tooltip,
 * bottom sheet) so each one reads its colours from RespawnTheme.colors and its sizes from the
 * spacing, elevation and radius tokens. The wrappers hold no state of their own beyond the tooltip
 * and sheet states they remember; visibility, anchoring and callbacks stay with the caller.
 * SwitchRow builds on RespawnSwitch, RespawnTooltipBox builds on RespawnPlainTooltip, and the menu
 * preview shows RespawnMenuItem and RespawnDivider composed inside RespawnDropdownMenu. The two
 * alpha constants are shared by the disabled switch colours, the disabled row label and the sheet
 * handle. The private previews render each piece inside PreviewSurface with local sample data.
 */
package media.respawn.app.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.MenuDefaults
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.PlainTooltip
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarData
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarVisuals
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TooltipAnchorPosition
import androidx.compose.material3.TooltipBox
import androidx.compose.material3.TooltipDefaults
import androidx.compose.material3.TooltipScope
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.material3.rememberTooltipState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import media.respawn.app.ui.theme.RespawnElevation
import media.respawn.app.ui.theme.RespawnRadius
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme

/**
 * Color.copy(alpha = ...) replaces the token's alpha rather than multiplying it, so an opaque
 * primary becomes exactly 38% opaque when disabled.
 */
private const val DISABLED_ALPHA = 0.38f
/**
 * Only the bottom-sheet drag handle uses this, as the outline colour with its alpha set to 0.6.
 */
private const val HANDLE_ALPHA = 0.6f

/** 1.dp hairline divider in the token divider colour. */
@Composable
fun RespawnDivider(modifier: Modifier = Modifier) {
    HorizontalDivider(
        modifier = modifier,
        thickness = 1.dp,
        color = RespawnTheme.colors.divider,
    )
}

// --- Switch -----------------------------------------------------------------------------------

/** Standalone brand-toned [Switch]. Off uses the outlined-neutral treatment. */
@Composable
fun RespawnSwitch(
    checked: Boolean,
    onCheckedChange: ((Boolean) -> Unit)?,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    // Each disabled colour is the matching enabled token with its alpha set to DISABLED_ALPHA, so
    // a disabled checked switch keeps the primary hue at reduced opacity instead of switching to a
    // neutral grey.
    val c = RespawnTheme.colors
    // A null onCheckedChange makes the Material Switch passive, showing state without handling
    // clicks; SwitchRow relies on this.
    Switch(
        checked = checked,
        onCheckedChange = onCheckedChange,
        modifier = modifier,
        enabled = enabled,
        colors =
            SwitchDefaults.colors(
                checkedThumbColor = c.onPrimary,
                checkedTrackColor = c.primary,
                checkedBorderColor = c.primary,
                uncheckedThumbColor = c.outline,
                uncheckedTrackColor = c.subtle,
                uncheckedBorderColor = c.outline,
                disabledCheckedThumbColor = c.onPrimary.copy(alpha = DISABLED_ALPHA),
                disabledCheckedTrackColor = c.primary.copy(alpha = DISABLED_ALPHA),
                disabledCheckedBorderColor = c.primary.copy(alpha = DISABLED_ALPHA),
                disabledUncheckedThumbColor = c.outline.copy(alpha = DISABLED_ALPHA),
                disabledUncheckedTrackColor = c.subtle.copy(alpha = DISABLED_ALPHA),
                disabledUncheckedBorderColor = c.outline.copy(alpha = DISABLED_ALPHA),
            ),
    )
}

/**
 * A full-width settings row with a start-aligned title (+ optional supporting line) and a [RespawnSwitch] at the
 * end; tapping anywhere on the row (incl. label) toggles the switch. The row is at least the touch-target height.
 *
 * [checked] follows the caller's value; [onCheckedChange] is applied by the toggle so the row clicks as one
 * (the inner [RespawnSwitch] takes a null onCheckedChange and mirrors state only).
 */
@Composable
fun SwitchRow(
    title: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    supportingText: String? = null,
    enabled: Boolean = true,
) {
    val c = RespawnTheme.colors
    // Only the title dims when the row is disabled; the supporting line keeps c.textMuted either
    // way.
    val labelColor = if (enabled) c.textPrimary else c.textPrimary.copy(alpha = DISABLED_ALPHA)
    // Modifier order matters: heightIn sits before toggleable so the clickable area is at least
    // the touch height, and padding comes after toggleable so the vertical padding is still inside
    // the tap and ripple area. Because the caller's modifier comes first, any padding it adds lies
    // outside the clickable area.
    Row(
        modifier =
            modifier
                .fillMaxWidth()
                .heightIn(min = RespawnSpacing.touch)
                .toggleable(
                    value = checked,
                    enabled = enabled,
                    role = Role.Switch,
                    onValueChange = onCheckedChange,
                )
                .padding(vertical = RespawnSpacing.s1),
        horizontalArrangement = Arrangement.spacedBy(RespawnSpacing.s3),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives the text column all width left after the switch and spacing, so a long
        // title wraps instead of pushing the switch off the end.
        Column(modifier = Modifier.weight(1f)) {
            Text(text = title, style = MaterialTheme.typography.bodyMedium, color = labelColor)
            // Only null hides the second line; an empty string still adds a blank Text.
            if (supportingText != null) {
                // The bodySmall style is kept for everything except size, which is taken from
                // labelMedium.
                Text(
                    text = supportingText,
                    style = MaterialTheme.typography.bodySmall,
                    fontSize = MaterialTheme.typography.labelMedium.fontSize,
                    color = c.textMuted,
                )
            }
        }
        // Passing null leaves the toggleable Row as the single click target, so a tap on the
        // switch and a tap on the label fire onCheckedChange once each. Passing enabled keeps the
        // switch's dimming in step with the row.
        RespawnSwitch(checked = checked, onCheckedChange = null, enabled = enabled)
    }
}

// --- Dropdown menu ----------------------------------------------------------------------------

/**
 * Themed [DropdownMenu]: shadow elevation sm, medium corners, a min 200.dp / max 280.dp width, and a 1.dp
 * divider-coloured outline border. Anchoring + open state stay with the caller; this supplies themed surfaces and
 * sizing.
 */
@Composable
fun RespawnDropdownMenu(
    expanded: Boolean,
    onDismissRequest: () -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit,
) {
    val c = RespawnTheme.colors
    // Tonal elevation is zeroed, so the surface stays plain c.card and its depth comes only from
    // the sm shadow and the divider border.
    DropdownMenu(
        expanded = expanded,
        onDismissRequest = onDismissRequest,
        modifier = modifier.widthIn(min = 200.dp, max = 280.dp),
        shape = MaterialTheme.shapes.medium,
        containerColor = c.card,
        tonalElevation = 0.dp,
        shadowElevation = RespawnElevation.sm,
        border = BorderStroke(width = 1.dp, color = c.divider),
        content = content,
    )
}

/**
 * Themed [DropdownMenuItem]: bodyMedium label in textPrimary (danger when [destructive]), an optional leading
 * [icon], and an optional [trailingText] metadata block at the end.
 */
@Composable
fun RespawnMenuItem(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    icon: ImageVector? = null,
    trailingText: String? = null,
    destructive: Boolean = false,
) {
    val c = RespawnTheme.colors
    // enabled is fixed to true, so these items have no disabled look. A destructive item turns
    // both the label and the leading icon to c.danger, while the trailing text keeps c.onTone in
    // either case.
    DropdownMenuItem(
        text = { Text(text = text, style = MaterialTheme.typography.bodyMedium) },
        onClick = onClick,
        modifier = modifier,
        leadingIcon =
            icon?.let {
                { Icon(imageVector = it, contentDescription = null, modifier = Modifier.size(20.dp)) }
            },
        trailingIcon = trailingText?.let { value -> { Text(text = value, style = MaterialTheme.typography.bodyMedium) } },
        colors =
            MenuDefaults.itemColors(
                textColor = if (destructive) c.danger else c.textPrimary,
                leadingIconColor = if (destructive) c.danger else c.textSecondary,
                trailingIconColor = c.onTone,
            ),
        contentPadding = androidx.compose.foundation.layout.PaddingValues(horizontal = RespawnSpacing.s4, vertical = 0.dp),
        enabled = true,
    )
}

// --- Snackbar ---------------------------------------------------------------------------------

/**
 * Themed [Snackbar]: inverseSurface / onInverseSurface, medium corners. Pass as the `snackbar` slot of a
 * `SnackbarHost`. Hoisting [androidx.compose.material3.SnackbarHostState] and calling `showSnackbar` stay with the
 * caller.
 */
@Composable
fun RespawnSnackbar(
    snackbarData: SnackbarData,
    modifier: Modifier = Modifier,
) {
    val c = RespawnTheme.colors
    // The action uses inversePrimary for both of its colour parameters, and the dismiss icon uses
    // onInverseSurface so it matches the message text.
    Snackbar(
        snackbarData = snackbarData,
        modifier = modifier,
        shape = MaterialTheme.shapes.medium,
        containerColor = c.inverseSurface,
        contentColor = c.onInverseSurface,
        actionColor = c.inversePrimary,
        actionContentColor = c.inversePrimary,
        dismissActionContentColor = c.onInverseSurface,
    )
}

// --- Tooltip ----------------------------------------------------------------------------------

/**
 * Themed plain [PlainTooltip]: labelMedium text on inverseSurface, small corners, caret shape. Place inside the
 * tooltip slot of a [TooltipBox]; the box's anchor positioning/state stay with the caller.
 */
@Composable
fun TooltipScope.RespawnPlainTooltip(
    text: String,
    modifier: Modifier = Modifier,
) {
    val c = RespawnTheme.colors
    // The TooltipScope receiver is required to call PlainTooltip with a caret, which limits this
    // function to a TooltipBox tooltip lambda such as the one in RespawnTooltipBox.
    PlainTooltip(
        modifier = modifier,
        caretShape = TooltipDefaults.caretShape(),
        shape = MaterialTheme.shapes.small,
        contentColor = c.onInverseSurface,
        containerColor = c.inverseSurface,
    ) {
        Text(text = text, style = MaterialTheme.typography.labelMedium)
    }
}

/** A [TooltipBox] that shows [tooltip] as a [RespawnPlainTooltip] above the [content]. */
@Composable
fun RespawnTooltipBox(
    tooltip: String,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    // Each call site remembers its own tooltip state with default settings, so boxes show and hide
    // independently.
    TooltipBox(
        positionProvider = TooltipDefaults.rememberTooltipPositionProvider(TooltipAnchorPosition.Above),
        tooltip = { RespawnPlainTooltip(text = tooltip) },
        state = rememberTooltipState(),
        modifier = modifier,
        content = content,
    )
}

// --- Modal bottom sheet -----------------------------------------------------------------------

/**
 * Themed [ModalBottomSheet]: card surface, top-only `RespawnRadius.lg` corners, and a custom [BottomSheetDefaults.DragHandle] in the
 * token outline at ~0.6 alpha, 32.dp x 4.dp, 10.dp vertical padding. Visibility stays with the caller.
 */
@Composable
fun RespawnModalBottomSheet(
    onDismissRequest: () -> Unit,
    modifier: Modifier = Modifier,
    skipPartiallyExpanded: Boolean = false,
    content: @Composable ColumnScope.() -> Unit,
) {
    val c = RespawnTheme.colors
    // The sheet state is created and remembered here and never exposed, so the caller cannot drive
    // it. It can only react through onDismissRequest and stop calling this composable.
    ModalBottomSheet(
        onDismissRequest = onDismissRequest,
        modifier = modifier,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = skipPartiallyExpanded),
        containerColor = c.card,
        contentColor = c.textPrimary,
        tonalElevation = 0.dp,
        shape = RoundedCornerShape(topStart = RespawnRadius.lg, topEnd = RespawnRadius.lg),
        scrimColor = c.scrim,
        dragHandle = {
            BottomSheetDefaults.DragHandle(
                modifier = Modifier.padding(vertical = 10.dp),
                width = 32.dp,
                height = 4.dp,
                color = c.outline.copy(alpha = HANDLE_ALPHA),
            )
        },
        content = content,
    )
}

// --- Previews ---------------------------------------------------------------------------------

@ComponentPreviews
@Composable
private fun SwitchRowPreview() =
    PreviewSurface {
        // The state is local to the preview, so tapping the row in interactive mode flips it
        // through the same onCheckedChange path a screen would use.
        var checked by remember { mutableStateOf(true) }
        SwitchRow(
            title = "Send notifications",
            supportingText = "Permission is off",
            checked = checked,
            onCheckedChange = { checked = it },
        )
    }

@ScreenPreviews
@Composable
private fun RespawnDropdownMenuPreview() =
    PreviewSurface {
        // expanded is fixed to true and dismissal is a no-op, so the menu stays open for
        // rendering.
        RespawnDropdownMenu(expanded = true, onDismissRequest = {}) {
            RespawnMenuItem(text = "Edit server", onClick = {})
            RespawnDivider()
            RespawnMenuItem(text = "Remove", onClick = {}, destructive = true)
        }
    }

@ComponentPreviews
@Composable
private fun RespawnSnackbarPreview() =
    PreviewSurface {
        RespawnSnackbar(
            snackbarData =
                object : SnackbarData {
                    override val visuals: SnackbarVisuals =
                        object : SnackbarVisuals {
                            override val message: String = "Server created"
                            override val actionLabel: String = "Undo"
                            override val withDismissAction: Boolean = true
                            override val duration = SnackbarDuration.Short
                        }

                    override fun performAction() {}

                    override fun dismiss() {}
                },
        )
    }

@ScreenPreviews
@Composable
private fun RespawnTooltipPreview() =
    PreviewSurface {
        // TooltipBox is used directly here, with a persistent state so the tooltip stays up until
        // dismissed instead of timing out. It also uses the default position provider rather than
        // the Above anchor that RespawnTooltipBox uses.
        TooltipBox(
            positionProvider = TooltipDefaults.rememberTooltipPositionProvider(),
            tooltip = { RespawnPlainTooltip(text = "Reinstall the daemon") },
            state = rememberTooltipState(isPersistent = true),
        ) {
            RespawnIconButton(icon = Icons.Filled.Refresh, onClick = {}, contentDescription = "Reinstall")
        }
    }

@ScreenPreviews
@Composable
private fun RespawnModalBottomSheetPreview() =
    PreviewSurface {
        // The no-op dismissal keeps the sheet showing, and skipPartiallyExpanded stays at its
        // false default.
        RespawnModalBottomSheet(onDismissRequest = {}) {
            Column(
                modifier = Modifier.padding(horizontal = 20.dp, vertical = 16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                Text(
                    text = "Server name",
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Medium,
                )
                Text(
                    text = "How this server appears in the list.",
                    style = MaterialTheme.typography.bodyMedium,
                )
                RespawnButton(text = "Continue", onClick = {})
            }
        }
    }
