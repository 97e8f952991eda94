/*
 * Renders small pill-shaped labels that run a callback when tapped, and a wrapping row that lays
 * several of them out. Each chip separates its touch target from its visible shape. The outer Box
 * takes the clicks and is enlarged to the minimum interactive size. The inner Row draws the fill,
 * border and ripple at its own smaller height. Both share one interaction source, so a press
 * anywhere in the enlarged area ripples on the visible pill.
 */
package media.respawn.app.ui.taxonomy

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.indication
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.minimumInteractiveComponentSize
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import media.respawn.app.R
import media.respawn.app.ui.components.ComponentPreviews
import media.respawn.app.ui.components.PreviewSurface
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme

/**
 * Minimum height of the visible pill only; the clickable area around it can be taller because of
 * minimumInteractiveComponentSize.
 */
private val ChipHeight = 32.dp
private val ChipPadding = 12.dp

@Composable
fun TaxonomyChip(
    label: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    hash: Boolean = false,
) {
    val colors = RespawnTheme.colors
    val shape = MaterialTheme.shapes.medium
    // Shared between the outer click target and the inner ripple
    val interactionSource = remember { MutableInteractionSource() }
    // Resolved here because stringResource is composable and cannot be called inside the
    // non-composable semantics block below.
    val tagDescription = stringResource(R.string.taxonomy_tag)

    // The indication is null here so no ripple covers the whole enlarged touch box; the inner Row
    // draws it instead, driven by the same interactions.
    Box(
        modifier = modifier
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                role = Role.Button,
                onClick = onClick,
            )
            .minimumInteractiveComponentSize(),
        contentAlignment = Alignment.Center,
    ) {
        // Order matters: clip comes before the background and ripple so both stay inside the
        // shape, and padding comes last so it insets only the content.
        Row(
            modifier = Modifier
                .heightIn(min = ChipHeight)
                .clip(shape)
                .drawBehind { drawRect(colors.chip) }
                .border(1.dp, colors.chipBorder, shape)
                .indication(
                    interactionSource = interactionSource,
                    indication = ripple(),
                )
                .padding(horizontal = ChipPadding),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            // With hash set, a muted "#" prefix is shown and the label below switches to the
            // stronger primary text colour.
            if (hash) {
                Text(
                    text = "#",
                    color = colors.textMuted,
                    style = MaterialTheme.typography.bodySmall,
                    fontWeight = FontWeight.W600,
                    modifier = Modifier.clearAndSetSemantics {
                        // This replaces the symbol's own text, so screen readers announce the
                        // localized tag word instead of reading "#".
                        contentDescription = tagDescription
                    },
                )
            }
            // A single line with ellipsis truncates long labels instead of letting the chip grow
            // taller.
            Text(
                text = label,
                color = if (hash) colors.textPrimary else colors.textSecondary,
                style = MaterialTheme.typography.bodySmall,
                fontWeight = FontWeight.W500,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

@Composable
fun TaxonomyChipFlow(
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    // Chips wrap onto new lines and are spaced only horizontally. The lambda adapts the plain
    // content to FlowRow's scoped content parameter.
    FlowRow(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(RespawnSpacing.s2),
        itemVerticalAlignment = Alignment.CenterVertically,
        content = { content() },
    )
}

@ComponentPreviews
@Composable
private fun TaxonomyChipsPreview() {
    PreviewSurface {
        TaxonomyChipFlow {
            TaxonomyChip(label = "casual", onClick = {})
            // The preview shows both variants side by side, plain and with the hash prefix.
            TaxonomyChip(label = "abandoned", onClick = {}, hash = true)
        }
    }
}
