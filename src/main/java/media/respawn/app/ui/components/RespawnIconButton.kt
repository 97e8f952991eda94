package media.respawn.app.ui.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.FloatingActionButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.minimumInteractiveComponentSize
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.dropShadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import media.respawn.app.ui.theme.RespawnMotion
import media.respawn.app.ui.theme.RespawnTheme

/**
 * Icon button variant. [Standard] is a transparent container with a secondary tinted icon;
 * [Filled] is a primary-colored circle with an on-primary icon; [Outlined] is a transparent circle
 * with a divider ring; [Tonal] is a tone-colored circle with an on-tone icon.
 */
enum class IconButtonStyle { Standard, Outlined, Filled, Tonal }

/**
 * Material's usual alpha for disabled content.
 */
private const val DISABLED_CONTENT_ALPHA = 0.38f
/**
 * Matches the 48dp minimum touch target, so `minimumInteractiveComponentSize` adds no extra
 * padding.
 */
private val IconButtonSize = 48.dp
private val IconSize = 24.dp
private val FabIconSize = 22.dp
private val BadgeInset = 6.dp

/** The FAB label's weight. */
private val boldLabel = FontWeight.Bold

/**
 * Circular icon button: a 48dp circle with a 24dp glyph, drawn by a plain [Box] made `clickable`.
 * The circle is the ripple/hit area. Role.Button gives TalkBack its button cue.
 */
@Composable
fun RespawnIconButton(
    icon: ImageVector,
    contentDescription: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    style: IconButtonStyle = IconButtonStyle.Standard,
    enabled: Boolean = true,
    badge: (@Composable () -> Unit)? = null,
) {
    val colors = RespawnTheme.colors
    val (container, content) =
        when {
            // Checked first, so a disabled button ignores its style's fill. An Outlined one still
            // gets its ring, because `outlined` below depends only on style.
            !enabled -> {
                // Disabled: no fill, DISABLED_CONTENT_ALPHA-faded icon.
                Color.Transparent to colors.textPrimary.copy(alpha = DISABLED_CONTENT_ALPHA)
            }
            // Standard and Outlined both fall through to the else branch: no fill and a secondary
            // icon. The ring is what sets Outlined apart.
            style == IconButtonStyle.Filled -> colors.primary to colors.onPrimary
            style == IconButtonStyle.Tonal -> colors.tone to colors.onTone
            else -> Color.Transparent to colors.textSecondary
        }
    // An icon button has no checked state, so plain `clickable` is used rather than `toggleable`.
    val clickable =
        modifier
            .minimumInteractiveComponentSize()
            .clip(CircleShape)
            .clickable(
                interactionSource = null,
                indication = ripple(),
                enabled = enabled,
                role = Role.Button,
                onClick = onClick,
            )
            .semantics { this.contentDescription = contentDescription }
    // IconButtonBody appends `size(IconButtonSize)` and the background after the caller's chain.
    // The clip comes before `clickable`, so the ripple stays inside the circle.
    IconButtonBody(
        icon = icon,
        container = container,
        content = content,
        outlined = style == IconButtonStyle.Outlined,
        badge = badge,
        modifier = clickable,
    )
}

/**
 * Toggle variant of [RespawnIconButton]: a transparent circle that fills with the strong tone when
 * [checked]. Exposes on/off semantics via `toggleable` (Role.Checkbox + toggle state).
 */
@Composable
fun RespawnIconToggleButton(
    icon: ImageVector,
    contentDescription: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    val colors = RespawnTheme.colors
    // Fades the fill over 150ms rather than snapping. The target is `toneStrong` only when checked
    // and enabled.
    val container by
        animateColorAsState(
            targetValue =
                if (checked && enabled) {
                    colors.toneStrong
                } else {
                    Color.Transparent
                },
            animationSpec = tween(150, easing = RespawnMotion.standard),
        )
    val content =
        when {
            // Disabled wins over checked. A checked but disabled toggle shows a faded icon on a
            // transparent circle, while `toggleable` still reports it as on.
            !enabled -> colors.textPrimary.copy(alpha = DISABLED_CONTENT_ALPHA)
            checked -> colors.onTone
            else -> colors.textSecondary
        }
    val interactionSource = remember { MutableInteractionSource() }
    val toggleable =
        modifier
            .minimumInteractiveComponentSize()
            .clip(CircleShape)
            .toggleable(
                value = checked,
                interactionSource = interactionSource,
                indication = ripple(),
                enabled = enabled,
                role = Role.Checkbox,
                onValueChange = onCheckedChange,
            )
            .semantics { this.contentDescription = contentDescription }
    IconButtonBody(
        icon = icon,
        container = container,
        content = content,
        outlined = false,
        badge = null,
        modifier = toggleable,
    )
}

/** The shared circle wrapper + icon (+ optional [badge] overlay) for both icon button kinds. */
@Composable
private fun IconButtonBody(
    icon: ImageVector,
    container: Color,
    content: Color,
    outlined: Boolean,
    badge: (@Composable () -> Unit)?,
    modifier: Modifier,
) {
    val outline = RespawnTheme.colors.dividerStrong
    // A 48dp circle with the container fill, an optional 1dp `dividerStrong` outline, and the 24dp
    // glyph centred inside.
    Box(
        modifier =
            modifier
                .size(IconButtonSize)
                .background(container, CircleShape)
                .then(
                    if (outlined) {
                        // A 1dp ring, added only for the Outlined style. The bare `Modifier` in
                        // the else branch leaves the chain unchanged.
                        Modifier.border(1.dp, outline, CircleShape)
                    } else {
                        Modifier
                    },
                ),
        contentAlignment = Alignment.Center,
    ) {
        // Null because the `semantics` on the wrapper already carries the name. Naming the icon
        // too would make TalkBack read it twice.
        Icon(imageVector = icon, contentDescription = null, modifier = Modifier.size(IconSize), tint = content)
        // Drawn after the icon so it sits on top. It is pinned 6dp in from the circle's top-end
        // corner.
        badge?.let { overlay ->
            Box(modifier = Modifier.align(Alignment.TopEnd).padding(top = BadgeInset, end = BadgeInset)) { overlay() }
        }
    }
}

/**
 * Extended FAB built on M3 `ExtendedFloatingActionButton`, wrapped in a `dropShadow`. The button's
 * semantics carry the accessible name (`text`); the icon is decorative. [expanded] drives the label
 * expand/collapse.
 */
@Composable
fun RespawnFab(
    text: String,
    icon: ImageVector,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    expanded: Boolean = true,
) {
    val colors = RespawnTheme.colors
    // One shape is shared by `dropShadow` and the FAB, so the shadow follows the button's outline.
    val shape = MaterialTheme.shapes.large
    ExtendedFloatingActionButton(
        text = { Text(text = text, fontWeight = boldLabel) },
        icon = { Icon(imageVector = icon, contentDescription = null, modifier = Modifier.size(FabIconSize)) },
        onClick = onClick,
        modifier =
            modifier
                .dropShadow(shape, shadow = RespawnTheme.shadows.sm)
                .semantics { contentDescription = text },
        expanded = expanded,
        shape = shape,
        containerColor = colors.primary,
        contentColor = colors.onPrimary,
        // The dropShadow supplies the shadow, so the M3 elevation is zeroed.
        elevation =
            FloatingActionButtonDefaults.elevation(
                defaultElevation = 0.dp,
                pressedElevation = 0.dp,
                focusedElevation = 0.dp,
                hoveredElevation = 0.dp,
            ),
    )
}

@ComponentPreviews
@Composable
private fun RespawnIconButtonPreview() =
    PreviewSurface {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Iterating `entries` means any new style shows up in the preview without further
            // edits.
            IconButtonStyle.entries.forEach { style ->
                RespawnIconButton(
                    icon = Icons.Default.Settings,
                    contentDescription = style.name,
                    onClick = {},
                    style = style,
                )
            }
            // Shown checked so the preview displays the `toneStrong` fill and `onTone` icon.
            RespawnIconToggleButton(
                icon = Icons.Default.Search,
                contentDescription = "Filter",
                checked = true,
                onCheckedChange = {},
            )
        }
    }

@ComponentPreviews
@Composable
private fun RespawnFabPreview() =
    PreviewSurface {
        RespawnFab(text = "New session", icon = Icons.Default.Add, onClick = {})
    }
