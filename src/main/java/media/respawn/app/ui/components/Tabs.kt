/*
 * Draws two selection widgets that keep no selection of their own. Each takes a selected index
 * from the caller, highlights that entry and reports taps through onSelect with the tapped
 * position, so the caller must write that position back before the highlight moves. The tab row
 * hands layout and indicator placement to Material's PrimaryTabRow. The segmented control builds
 * its segments by hand from equally weighted boxes in a Row. Shared sizes and the segment shadow
 * are private top-level values, and two previews drive each widget from local state.
 */
package media.respawn.app.ui.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.indication
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.PrimaryTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRowDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.dropShadow
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.shadow.Shadow
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import media.respawn.app.ui.theme.RespawnMotion
import media.respawn.app.ui.theme.RespawnTheme

/**
 * Material primary tab row. A fixed-width primary indicator with rounded top corners follows the selected tab;
 * each tab shows a single-line text label.
 */
@Composable
fun RespawnTabRow(
    tabs: List<String>,
    selectedIndex: Int,
    onSelect: (Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = RespawnTheme.colors
    // The indicator takes its width from TabIndicatorWidth rather than from the label, since
    // matchContentSize is false; rounding its top corners by TabIndicatorHeight, 3dp on a 3dp bar,
    // makes the upper ends fully round.
    PrimaryTabRow(
        selectedTabIndex = selectedIndex,
        modifier = modifier,
        containerColor = colors.background,
        contentColor = colors.primary,
        indicator = {
            TabRowDefaults.PrimaryIndicator(
                modifier = Modifier.tabIndicatorOffset(selectedIndex, matchContentSize = false),
                width = TabIndicatorWidth,
                height = TabIndicatorHeight,
                color = colors.primary,
                shape = RoundedCornerShape(
                    topStart = TabIndicatorHeight,
                    topEnd = TabIndicatorHeight,
                ),
            )
        },
        divider = { HorizontalDivider(thickness = 1.dp, color = colors.divider) },
    ) {
        // Tabs are emitted in list order, so the index passed to onSelect is the label's position
        // in tabs; unselected labels use textMuted, and long labels are cut to one line with an
        // ellipsis.
        tabs.forEachIndexed { index, label ->
            Tab(
                selected = index == selectedIndex,
                onClick = { onSelect(index) },
                text = {
                    Text(
                        text = label,
                        style = MaterialTheme.typography.labelLarge,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                },
                selectedContentColor = colors.primary,
                unselectedContentColor = colors.textMuted,
            )
        }
    }
}

/**
 * Segmented control. Distinct from tabs: no indicator; the selected segment gets an animated
 * `colors.segmentSelected` fill and a drop shadow, and the whole control sits on a `colors.subtle` track.
 * Caller owns the [selectedIndex] state.
 */
@Composable
fun RespawnSegmentedControl(
    options: List<SegmentOption>,
    selectedIndex: Int,
    onSelect: (Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = RespawnTheme.colors
    // Horizontal track padding sits on this Row, while the vertical 3dp comes from each segment's
    // own padding, so taps on the track's top and bottom margins still land on a segment.
    Row(
        modifier = modifier
            .background(colors.subtle, MaterialTheme.shapes.medium)
            .padding(horizontal = SegmentTrackPadding)
            .selectableGroup(),
        horizontalArrangement = Arrangement.spacedBy(SegmentGap),
        verticalAlignment = Alignment.Top,
    ) {
        // The animation state and interaction source below are remembered by loop position, so if
        // the list changes they stay with an index rather than with a particular option.
        options.forEachIndexed { index, option ->
            val selected = index == selectedIndex
            val shape = MaterialTheme.shapes.small
            // Fades between transparent and segmentSelected over 150ms, so when the selected index
            // moves the old segment fades out while the new one fades in.
            val containerColor by animateColorAsState(
                targetValue = if (selected) colors.segmentSelected else Color.Transparent,
                animationSpec = tween(150, easing = RespawnMotion.standard),
            )
            // The outer selectable and the inner indication share this source, so a press anywhere
            // in the segment, padding included, shows its ripple on the inner row.
            val interactionSource = remember { MutableInteractionSource() }

            // weight(1f) gives every segment an equal share of the width; the built-in indication
            // is off here because it would cover the whole padded box instead of the rounded fill.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .selectable(
                        selected = selected,
                        interactionSource = interactionSource,
                        indication = null,
                        role = Role.RadioButton,
                        onClick = { onSelect(index) },
                    )
                    .padding(vertical = SegmentTrackPadding),
                contentAlignment = Alignment.TopStart,
            ) {
                // Modifier order matters here: the shadow comes before clip so it is not cut off,
                // the fill is read inside drawBehind so each animation frame only redraws, and the
                // ripple comes after clip so it stays within the rounded shape.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = SegmentMinHeight)
                        .then(if (selected) Modifier.dropShadow(shape, SegmentShadow) else Modifier)
                        .clip(shape)
                        .drawBehind { drawRect(containerColor) }
                        .indication(interactionSource, ripple())
                        .padding(horizontal = 10.dp),
                    horizontalArrangement = Arrangement.spacedBy(6.dp, Alignment.CenterHorizontally),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The icon and the label share this one color, so both switch together on
                    // selection.
                    val contentColor = if (selected) colors.textPrimary else colors.textSecondary
                    // The icon has no content description because the label beside it names the
                    // option.
                    option.icon?.let {
                        Icon(
                            imageVector = it,
                            contentDescription = null,
                            modifier = Modifier.size(SegmentIconSize),
                            tint = contentColor,
                        )
                    }
                    // Keeps labelLarge's other text attributes but takes bodySmall's font size.
                    Text(
                        text = option.label,
                        style = MaterialTheme.typography.labelLarge,
                        fontSize = MaterialTheme.typography.bodySmall.fontSize,
                        color = contentColor,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
        }
    }
}

/**
 * Fixed length of the tab indicator, the same for every label width.
 */
private val TabIndicatorWidth = 64.dp
private val TabIndicatorHeight = 3.dp

private val SegmentTrackPadding = 3.dp
private val SegmentGap = 2.dp
private val SegmentMinHeight = 42.dp
private val SegmentIconSize = 16.dp
/**
 * Soft shadow of 12% black, shifted 1dp downward, drawn only under the selected segment.
 */
private val SegmentShadow = Shadow(
    radius = 3.dp,
    color = Color.Black.copy(alpha = 0.12f),
    offset = DpOffset(0.dp, 1.dp),
)

@ComponentPreviews
@Composable private fun RespawnTabRowPreview() = PreviewSurface {
    // Holds the selection locally and writes back each tapped index, as any caller must.
    var selected by remember { mutableIntStateOf(0) }
    RespawnTabRow(tabs = listOf("Feed", "Check-ins", "Ping", "Blackout"), selectedIndex = selected, onSelect = { selected = it })
}

@ComponentPreviews
@Composable private fun RespawnSegmentedControlPreview() = PreviewSurface {
    // The options are built from labels alone, which previews the text-only layout.
    var selected by remember { mutableIntStateOf(0) }
    RespawnSegmentedControl(
        options = listOf(SegmentOption("Active"), SegmentOption("Done"), SegmentOption("Archive")),
        selectedIndex = selected,
        onSelect = { selected = it },
    )
}
