/*
 * Provides four chip composables (filter toggle, single choice, dropdown trigger and removable
 * input) plus a row that groups choice chips. The filter, choice and dropdown chips each remember
 * one MutableInteractionSource and pass it to both their click modifier, which has its indication
 * turned off, and to ChipFrame, which draws the ripple on the inner visible row. ChipFrame
 * animates background and border between selected and unselected colours and supplies the content
 * colour to its children. The input chip builds the same layered Box-and-Row structure inline,
 * with fixed card colours. A preview shows every variant.
 */
package media.respawn.app.ui.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.indication
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.minimumInteractiveComponentSize
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.theme.RespawnMotion
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme

/**
 * Minimum height of the visible chip row only; the touch target is enlarged separately by the
 * outer Box.
 */
private val ChipHeight = 32.dp
private val ChipPadding = 12.dp
private val ChipIconSize = 16.dp
private val ChipChevronSize = 14.dp

/**
 * Applied to the whole chip row in ChipFrame when enabled is false; RespawnInputChip has no
 * disabled state.
 */
private const val DISABLED_ALPHA = 0.38f

@Composable
fun RespawnFilterChip(
    label: String,
    selected: Boolean,
    onSelectedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    // The same source goes to toggleable and to ChipFrame, so presses on the enlarged outer Box
    // ripple on the inner clipped row; indication = null stops a second ripple on the touch area.
    val interactionSource = remember { MutableInteractionSource() }
    ChipFrame(
        selected = selected,
        enabled = enabled,
        interactionSource = interactionSource,
        startPadding = if (selected) RespawnSpacing.s2 else ChipPadding,
        modifier = modifier.toggleable(
            value = selected,
            enabled = enabled,
            role = Role.Checkbox,
            interactionSource = interactionSource,
            indication = null,
            onValueChange = onSelectedChange,
        ),
    ) {
        if (selected) {
            Icon(
                imageVector = RespawnIcons.check,
                contentDescription = null,
                modifier = Modifier.size(ChipIconSize),
            )
        }
        ChipLabel(label = label, selected = selected)
    }
}

@Composable
fun RespawnChoiceChip(
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    val interactionSource = remember { MutableInteractionSource() }
    ChipFrame(
        selected = selected,
        enabled = enabled,
        interactionSource = interactionSource,
        startPadding = ChipPadding,
        modifier = modifier.selectable(
            selected = selected,
            enabled = enabled,
            role = Role.RadioButton,
            interactionSource = interactionSource,
            indication = null,
            onClick = onClick,
        ),
    ) {
        ChipLabel(label = label, selected = selected)
    }
}

@Composable
fun RespawnChoiceChipRow(
    options: List<String>,
    selectedIndex: Int,
    onSelect: (Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    // selectableGroup makes accessibility treat the chips as one radio group. A selectedIndex
    // outside 0 until options.size, such as -1, leaves every chip unselected. Chips in this row
    // are always enabled.
    Row(
        modifier = modifier.selectableGroup(),
        horizontalArrangement = Arrangement.spacedBy(RespawnSpacing.s2),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        options.forEachIndexed { index, option ->
            RespawnChoiceChip(
                label = option,
                selected = index == selectedIndex,
                onClick = { onSelect(index) },
            )
        }
    }
}

@Composable
fun RespawnDropdownChip(
    label: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    selected: Boolean = false,
    leadingIcon: ImageVector? = null,
    enabled: Boolean = true,
) {
    val interactionSource = remember { MutableInteractionSource() }
    ChipFrame(
        selected = selected,
        enabled = enabled,
        interactionSource = interactionSource,
        startPadding = if (leadingIcon != null) RespawnSpacing.s2 else ChipPadding,
        endPadding = RespawnSpacing.s2,
        modifier = modifier.clickable(
            interactionSource = interactionSource,
            indication = null,
            enabled = enabled,
            role = Role.DropdownList,
            onClick = onClick,
        ),
    ) {
        if (leadingIcon != null) {
            Icon(
                imageVector = leadingIcon,
                contentDescription = null,
                modifier = Modifier.size(ChipIconSize),
            )
        }
        ChipLabel(label = label, selected = selected)
        // Always shown. Its tint comes from the LocalContentColor that ChipFrame provides, so it
        // follows the selected state.
        Icon(
            imageVector = RespawnIcons.chevronDown,
            contentDescription = null,
            modifier = Modifier.size(ChipChevronSize),
        )
    }
}

@Composable
fun RespawnInputChip(
    label: String,
    removeLabel: String,
    onRemove: () -> Unit,
    modifier: Modifier = Modifier,
    avatarName: String? = null,
) {
    val colors = RespawnTheme.colors
    val interactionSource = remember { MutableInteractionSource() }
    // A click anywhere on the chip, not only on the close icon, calls onRemove. removeLabel
    // becomes the onClickLabel that accessibility announces.
    Box(
        modifier = modifier
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClickLabel = removeLabel,
                role = Role.Button,
                onClick = onRemove,
            )
            .minimumInteractiveComponentSize(),
        contentAlignment = Alignment.Center,
    ) {
        Row(
            modifier = Modifier
                .heightIn(min = ChipHeight)
                .clip(MaterialTheme.shapes.medium)
                .drawBehind { drawRect(colors.card) }
                .border(1.dp, colors.dividerStrong, MaterialTheme.shapes.medium)
                .indication(interactionSource, ripple())
                .padding(
                    start = if (avatarName != null) RespawnSpacing.s1 else ChipPadding,
                    end = RespawnSpacing.s1,
                ),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            if (avatarName != null) {
                RespawnAvatar(
                    name = avatarName,
                    tone = AvatarTone.Own,
                    size = AvatarSize.Chip,
                )
            }
            // The colour is set explicitly because no LocalContentColor provider wraps this row.
            Text(
                text = label,
                color = colors.textPrimary,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                fontWeight = FontWeight.W500,
                style = MaterialTheme.typography.bodySmall,
            )
            // A 24dp circle that only frames the close icon; it has no click handler of its own,
            // so taps here reach the outer clickable.
            Box(
                modifier = Modifier
                    .size(24.dp)
                    .clip(CircleShape),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    imageVector = RespawnIcons.close,
                    contentDescription = null,
                    modifier = Modifier.size(ChipChevronSize),
                    tint = colors.textMuted,
                )
            }
        }
    }
}

@Composable
private fun ChipFrame(
    selected: Boolean,
    enabled: Boolean,
    interactionSource: MutableInteractionSource,
    startPadding: Dp,
    modifier: Modifier,
    endPadding: Dp = ChipPadding,
    content: @Composable RowScope.() -> Unit,
) {
    val colors = RespawnTheme.colors
    val shape = MaterialTheme.shapes.medium
    // One tween is shared by both animated colours, so background and border fade together over
    // 150ms.
    val colorSpec = tween<Color>(durationMillis = 150, easing = RespawnMotion.standard)
    val background by animateColorAsState(
        targetValue = if (selected) colors.chipSelected else colors.chip,
        animationSpec = colorSpec,
    )
    val border by animateColorAsState(
        targetValue = if (selected) colors.chipSelectedBorder else colors.chipBorder,
        animationSpec = colorSpec,
    )
    // Not animated: text and icons switch colour at once while background and border fade.
    val contentColor = if (selected) colors.onTone else colors.textSecondary

    // The caller's modifier, which already holds the click handling, goes on this Box.
    // minimumInteractiveComponentSize can make the Box larger than the centred visible row.
    Box(
        modifier = modifier.minimumInteractiveComponentSize(),
        contentAlignment = Alignment.Center,
    ) {
        // Modifier order matters here. alpha comes first so it dims border, background, ripple and
        // content alike. clip comes before drawBehind and indication so fill and ripple follow the
        // shape. border is drawn over the fill. padding comes last so it insets only the content.
        Row(
            modifier = Modifier
                .alpha(if (enabled) 1f else DISABLED_ALPHA)
                .heightIn(min = ChipHeight)
                .clip(shape)
                .drawBehind { drawRect(background) }
                .border(1.dp, border, shape)
                .indication(interactionSource, ripple())
                .padding(start = startPadding, end = endPadding),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The Icon and ChipLabel children take their tint and text colour from this provided
            // value.
            CompositionLocalProvider(LocalContentColor provides contentColor) {
                content()
            }
        }
    }
}

@Composable
private fun ChipLabel(label: String, selected: Boolean) {
    // No colour is passed, so the text uses the LocalContentColor set by ChipFrame. Weight rises
    // to W600 when selected.
    Text(
        text = label,
        fontWeight = if (selected) FontWeight.W600 else FontWeight.W500,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1,
        style = MaterialTheme.typography.bodySmall,
    )
}

@ComponentPreviews
@Composable
private fun RespawnChipsPreview() {
    PreviewSurface {
        // choice and filter are real state, so in an interactive preview the choice row and the
        // first filter chip respond. The other chips have fixed selected values and empty
        // callbacks.
        var choice by remember { mutableStateOf(0) }
        var filter by remember { mutableStateOf(true) }
        Column(verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s2)) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(RespawnSpacing.s1),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                RespawnChoiceChip("Events", selected = false, onClick = {})
                RespawnChoiceChip("Reminders", selected = true, onClick = {})
                // Shows the disabled choice chip drawn at DISABLED_ALPHA.
                RespawnChoiceChip("Rejected", selected = false, enabled = false, onClick = {})
            }
            RespawnChoiceChipRow(
                options = listOf("Weekly", "Bi-weekly", "Monthly"),
                selectedIndex = choice,
                onSelect = { choice = it },
            )
            Row(
                horizontalArrangement = Arrangement.spacedBy(RespawnSpacing.s1),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                RespawnFilterChip("Home", selected = filter, onSelectedChange = { filter = it })
                RespawnFilterChip("City Marathon", selected = true, onSelectedChange = {})
                RespawnFilterChip("Book Club", selected = false, onSelectedChange = {})
                RespawnFilterChip("Long Run", selected = false, enabled = false, onSelectedChange = {})
            }
            Row(
                horizontalArrangement = Arrangement.spacedBy(RespawnSpacing.s1),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                RespawnDropdownChip("Home", leadingIcon = RespawnIcons.pin, onClick = {})
                // Shows a disabled dropdown chip with a leading icon, which uses the reduced start
                // padding.
                RespawnDropdownChip("Rooftop", leadingIcon = RespawnIcons.pin, onClick = {}, enabled = false)
                RespawnDropdownChip("Today", onClick = {})
            }
            Row(
                horizontalArrangement = Arrangement.spacedBy(RespawnSpacing.s1),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The first input chip has an avatar and reduced start padding; the second uses
                // the default 12dp.
                RespawnInputChip("Jordan Example", "Remove Jordan Example", onRemove = {}, avatarName = "Jordan Example")
                RespawnInputChip("Tag", "Remove tag", onRemove = {})
            }
        }
    }
}
