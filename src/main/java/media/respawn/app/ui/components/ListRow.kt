/*
 * Builds one settings-list row composable and a preview that stacks several rows inside cards. The
 * row reads the theme palette once and picks the title and icon tints from the danger flag. It
 * also prepares optional divider and click modifiers, then lays out the leading icon, text column,
 * value, trailing slot and chevron from left to right in a single Row. Any piece whose parameter
 * is null or false is not emitted at all, so the spacedBy gap appears only between children that
 * are actually present.
 */
package media.respawn.app.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme

/**
 * This is only a floor set through heightIn, so a row with supporting text or a large font scale
 * can grow taller than 56dp.
 */
private val ListRowMinHeight = 56.dp
private val LeadSlot = 24.dp
private val ListRowGap = 14.dp

/**
 * The settings list row. A 24dp left icon slot, primary title (15/500), optional muted
 * supporting text, an optional right-aligned trailing value, a [trailing] slot and a
 * chevron; an optional 1dp top divider rule ([dividerAbove]). [danger] tints the title +
 * icon red (the destructive "Delete account / Sign out" treatment).
 *
 * Rows where [onClick] is set are tappable; purely decorative rows pass `onClick = null`.
 */
@Composable
fun ListRow(
    title: String,
    modifier: Modifier = Modifier,
    supportingText: String? = null,
    leadingIcon: ImageVector? = null,
    value: String? = null,
    showChevron: Boolean = false,
    danger: Boolean = false,
    dividerAbove: Boolean = false,
    onClick: (() -> Unit)? = null,
    trailing: (@Composable () -> Unit)? = null,
) {
    val palette = RespawnTheme.colors
    val titleColor = if (danger) palette.danger else palette.textPrimary

    // The rule is drawn at y = 0 across the full measured width. Because this modifier sits before
    // the padding in the chain, the line runs edge to edge instead of stopping at the gutters. The
    // stroke width is converted from 1dp to pixels inside the draw scope, so it follows the screen
    // density.
    val dividerModifier =
        if (dividerAbove) {
            Modifier.drawBehind {
                drawLine(
                    color = palette.divider,
                    start = Offset(0f, 0f),
                    end = Offset(size.width, 0f),
                    strokeWidth = 1.dp.toPx(),
                )
            }
        } else {
            Modifier
        }

    // Attaching clickable only when a handler exists means decorative rows get no ripple, no focus
    // target and no Button role in accessibility semantics.
    val clickModifier =
        if (onClick != null) {
            Modifier.clickable(role = Role.Button, onClick = onClick)
        } else {
            Modifier
        }

    // The click modifier is applied before the padding, so the tap target and ripple cover the
    // whole row, including the gutter and vertical padding, not just the content area.
    Row(
        modifier =
            modifier
                .fillMaxWidth()
                .heightIn(min = ListRowMinHeight)
                .then(dividerModifier)
                .then(clickModifier)
                .padding(horizontal = RespawnSpacing.gutter, vertical = RespawnSpacing.s2),
        horizontalArrangement = Arrangement.spacedBy(ListRowGap),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The 24dp slot exists only when an icon is given. In a group that mixes rows with and
        // without icons, the titles therefore do not line up.
        if (leadingIcon != null) {
            val iconTint = if (danger) palette.danger else palette.textSecondary
            Box(
                modifier = Modifier.width(LeadSlot),
                contentAlignment = Alignment.Center,
            ) {
                // The description is null because the title text next to the icon already carries
                // the meaning for screen readers.
                Icon(
                    imageVector = leadingIcon,
                    contentDescription = null,
                    modifier = Modifier.size(LeadSlot),
                    tint = iconTint,
                )
            }
        }

        // Row measures the unweighted children first, then gives this column all the remaining
        // width. That pushes the value, trailing slot and chevron to the right edge, and a long
        // value shrinks the room left for the title.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(1.dp),
        ) {
            // The explicit size, weight, line height and color take precedence over the matching
            // bodyLarge values, so the style only supplies the remaining attributes, such as the
            // font family.
            Text(
                text = title,
                color = titleColor,
                fontSize = 15.sp,
                fontWeight = FontWeight.W500,
                lineHeight = 20.sp,
                style = MaterialTheme.typography.bodyLarge,
            )
            if (supportingText != null) {
                Text(
                    text = supportingText,
                    style = MaterialTheme.typography.bodySmall,
                    color = palette.textMuted,
                )
            }
        }

        if (value != null) {
            Text(
                text = value,
                style = MaterialTheme.typography.bodySmall,
                color = palette.textMuted,
                maxLines = 1,
            )
        }

        // Caller content goes between the value and the chevron and receives the same 14dp gap as
        // the other children.
        trailing?.invoke()

        if (showChevron) {
            Icon(
                imageVector = RespawnIcons.chevronRight,
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = palette.textMuted,
            )
        }
    }
}

@ComponentPreviews
@Composable
private fun ListRowPreview() {
    // The first card has no border and shows tappable navigation rows. The bordered second card
    // shows the danger tint, where dividerAbove draws a rule between the two destructive rows.
    RespawnTheme {
        // A navigation group, then the destructive group (danger).
        RespawnCard(contained = false, showBorder = false) {
            Column(Modifier.padding(vertical = RespawnSpacing.s2)) {
                ListRow(
                    title = "Profile",
                    supportingText = "@handle",
                    leadingIcon = RespawnIcons.account,
                    showChevron = true,
                    onClick = {},
                )
                ListRow(
                    title = "Help & support",
                    supportingText = "FAQ, contact, about",
                    leadingIcon = RespawnIcons.account,
                    showChevron = true,
                    onClick = {},
                )
            }
        }
        RespawnCard(contained = true, modifier = Modifier.padding(top = RespawnSpacing.s4), showBorder = true) {
            Column {
                ListRow(
                    title = "Sign out",
                    leadingIcon = RespawnIcons.account,
                    danger = true,
                    showChevron = false,
                    onClick = {},
                )
                ListRow(
                    title = "Delete account",
                    supportingText = "Permanently removes your account",
                    leadingIcon = RespawnIcons.account,
                    danger = true,
                    showChevron = false,
                    dividerAbove = true,
                    onClick = {},
                )
            }
        }
    }
}
