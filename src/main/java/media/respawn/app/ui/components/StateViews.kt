/*
 * Renders two status views, a centered hero for empty, pending or error screens and a full-width
 * inline banner, each colored by a StateTone. Both read RespawnTheme colors during composition and
 * turn the tone into a container color and a content color: the hero through stateIconColors, the
 * banner through its own mapping. Each StateAction goes to a RespawnButton, through ActionButton
 * at the default size in the hero and through BannerAction at the small size in the banner. The
 * Muted banner tone changes the layout as well as the colors, so its actions sit at the end of the
 * row instead of under the text.
 */
package media.respawn.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme

// EmptyState: 64 dp icon circle -> title -> muted body -> optional centered
// action stack -> optional code line.
//
// RespawnBanner: tinted md-corner container (or unstyled inline when muted),
// leading icon, title + body, trailing actions.

private val StateIconCircle = 64.dp
/**
 * The 28 dp glyph inside the 64 dp circle leaves an 18 dp ring on every side, since (64 - 28) / 2
 * = 18.
 */
private val StateIconSize = 28.dp
private val BannerIconSize = 20.dp
/**
 * Only the body is capped at this width, so long copy wraps into a narrow centered block while the
 * title can use the full width.
 */
private val StateBodyMaxWidth = 300.dp

/**
 * Centered full-area empty / pending / error hero. The caller owns
 * weighting and background.
 */
@Composable
fun EmptyState(
    icon: ImageVector,
    title: String,
    modifier: Modifier = Modifier,
    body: String? = null,
    tone: StateTone = StateTone.Neutral,
    primaryAction: StateAction? = null,
    secondaryAction: StateAction? = null,
    /** Error code rendered under the actions (diagnostic/help context). */
    code: String? = null,
    /** When set, the state is announced politely for assistive tech. */
    announce: Boolean = false,
) {
    val colors = RespawnTheme.colors
    // Unlike the banner, the hero maps Neutral to tone/onTone and Muted to subtle/textMuted.
    val (iconBackground, iconTint) = stateIconColors(tone)
    Column(
        modifier =
            modifier
                .fillMaxWidth()
                .semantics {
                    // When announce is false the block sets no property, so the column is not a
                    // live region.
                    if (announce) liveRegion = LiveRegionMode.Polite
                }.padding(horizontal = RespawnSpacing.s6, vertical = RespawnSpacing.s8),
        verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s2),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The padding comes before size, so it lies outside the circle: the background stays 64 dp
        // and the gap to the title becomes s2 padding plus the column's s2 spacing.
        Box(
            modifier =
                Modifier
                    .padding(bottom = RespawnSpacing.s2)
                    .size(StateIconCircle)
                    .background(iconBackground, CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                imageVector = icon,
                contentDescription = null, // decorative; the title carries semantics
                modifier = Modifier.size(StateIconSize),
                tint = iconTint,
            )
        }
        // Marking the title as a heading gives screen readers a stop for this state, since the
        // icon has no description.
        Text(
            text = title,
            modifier = Modifier.semantics { heading() },
            color = colors.textPrimary,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.titleLarge,
        )
        // Only null omits the body, and with it the text slot and its spacing.
        if (body != null) {
            Text(
                text = body,
                modifier = Modifier.widthIn(max = StateBodyMaxWidth),
                color = colors.textSecondary,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        // When both actions are null the wrapper is skipped, so no extra top padding or spaced gap
        // appears under the body.
        if (primaryAction != null || secondaryAction != null) {
            // This inner column sets no spacing, so the two buttons stack directly with no gap of
            // their own.
            Column(
                modifier = Modifier.padding(top = RespawnSpacing.s2),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The primary action is always placed above the secondary one, and either may
                // appear alone.
                primaryAction?.let { ActionButton(it) }
                secondaryAction?.let { ActionButton(it) }
            }
        }
        // The code text is centered as a whole by the parent column, but it sets no textAlign or
        // width cap, so wrapped lines are aligned to the start.
        if (code != null) {
            Text(
                text = code,
                color = colors.textMuted,
                style = MaterialTheme.typography.labelSmall,
            )
        }
    }
}

/**
 * Inline notice banner. The muted tone renders unstyled on a single line
 * with its actions trailing.
 */
@Composable
fun RespawnBanner(
    text: String,
    icon: ImageVector,
    modifier: Modifier = Modifier,
    title: String? = null,
    tone: StateTone = StateTone.Neutral,
    actions: List<StateAction> = emptyList(),
) {
    val colors = RespawnTheme.colors
    // This one flag drives the shape, padding, vertical alignment and action placement below.
    val muted = tone == StateTone.Muted
    val (containerColor, contentColor) =
        when (tone) {
            // In the banner Neutral has no colors of its own and renders exactly like Info.
            StateTone.Neutral, StateTone.Info -> colors.infoContainer to colors.info
            StateTone.Success -> colors.successContainer to colors.success
            StateTone.Warning -> colors.warningContainer to colors.warning
            StateTone.Danger -> colors.dangerContainer to colors.danger
            // Muted pairs the contrast surface with secondary text color, and its container is
            // drawn square by the shape choice below.
            StateTone.Muted -> colors.contrast to colors.textSecondary
        }
    val containerShape = if (muted) RectangleShape else MaterialTheme.shapes.medium
    // Styled banners pad 14 dp at both start and end. Muted banners pad s4 at the start but only
    // s2 at the end, where the trailing actions sit.
    val horizontalPadding = if (muted) RespawnSpacing.s4 else 14.dp
    val endPadding = if (muted) RespawnSpacing.s2 else 14.dp
    val verticalPadding = if (muted) RespawnSpacing.s2 else RespawnSpacing.s3
    // Muted rows center the icon, text and trailing buttons on one line, while styled rows align
    // the icon with the top of a possibly multi-line title and body.
    Row(
        modifier =
            modifier
                .fillMaxWidth()
                .background(containerColor, containerShape)
                .padding(
                    start = horizontalPadding,
                    top = verticalPadding,
                    end = endPadding,
                    bottom = verticalPadding,
                ),
        horizontalArrangement = Arrangement.spacedBy(RespawnSpacing.s3),
        verticalAlignment = if (muted) Alignment.CenterVertically else Alignment.Top,
    ) {
        Icon(
            imageVector = icon,
            contentDescription = null, // decorative; the text carries semantics
            modifier = Modifier.size(BannerIconSize),
            tint = contentColor,
        )
        // The weight makes the text column take all width left after the icon, and in the muted
        // case after the trailing buttons, which pushes those buttons to the end of the row.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
        ) {
            if (title != null) {
                Text(
                    text = title,
                    color = colors.textPrimary,
                    fontWeight = FontWeight.W600,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
            // With a title the message drops to secondary color as supporting copy, and without
            // one it becomes the primary line.
            Text(
                text = text,
                color = if (title != null) colors.textSecondary else colors.textPrimary,
                style = MaterialTheme.typography.bodySmall,
            )
            // An empty list adds no row and no top padding, and muted banners never use this
            // position.
            if (!muted && actions.isNotEmpty()) {
                // Banner actions render on their own line below the copy.
                Row(
                    modifier = Modifier.padding(top = RespawnSpacing.s1),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                ) {
                    for (action in actions) {
                        BannerAction(action)
                    }
                }
            }
        }
        // These buttons are direct children of the outer row, so its s3 spacing separates them
        // from the text and from each other.
        if (muted) {
            for (action in actions) BannerAction(action)
        }
    }
}

@Composable
private fun ActionButton(action: StateAction) {
    // No size is passed, so the hero uses RespawnButton's default size rather than the small size
    // used in banners.
    RespawnButton(
        text = action.label,
        onClick = action.onClick,
        variant = action.variant,
        leadingIcon = action.icon,
    )
}

@Composable
private fun BannerAction(action: StateAction) {
    // Every banner action, whether below the text or trailing, uses the small size.
    RespawnButton(
        text = action.label,
        onClick = action.onClick,
        variant = action.variant,
        size = ButtonSize.Small,
        leadingIcon = action.icon,
    )
}

@Composable
private fun stateIconColors(tone: StateTone): Pair<Color, Color> {
    // This mapping matches the banner's mapping for Info, Success, Warning and Danger, and differs
    // only for Neutral and Muted.
    val colors = RespawnTheme.colors
    return when (tone) {
        StateTone.Neutral -> colors.tone to colors.onTone
        StateTone.Info -> colors.infoContainer to colors.info
        StateTone.Success -> colors.successContainer to colors.success
        StateTone.Warning -> colors.warningContainer to colors.warning
        StateTone.Danger -> colors.dangerContainer to colors.danger
        StateTone.Muted -> colors.subtle to colors.textMuted
    }
}

// region Previews

@ComponentPreviews
@Composable
private fun EmptyStatePreview() {
    // Shows the Warning tone with both actions stacked, and leaves code and announce unset.
    PreviewSurface {
        EmptyState(
            icon = RespawnIcons.wifiOff,
            title = "Pod offline",
            body = "No local cache yet. Connect once to bring this pod's knowledge onto the device.",
            tone = StateTone.Warning,
            primaryAction =
                StateAction(
                    label = "Retry",
                    onClick = {},
                    variant = ButtonVariant.Primary,
                    icon = RespawnIcons.refresh,
                ),
            secondaryAction =
                StateAction(
                    label = "Use without pod",
                    onClick = {},
                    variant = ButtonVariant.Text,
                    icon = RespawnIcons.logOut,
                ),
        )
    }
}

@ComponentPreviews
@Composable
private fun RespawnBannerPreview() {
    PreviewSurface {
        Column(verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s2)) {
            // A styled Warning banner puts its Retry action on a separate line under the message.
            RespawnBanner(
                text = "Pod unreachable. Showing cached data from 5m ago.",
                icon = RespawnIcons.wifiOff,
                tone = StateTone.Warning,
                actions = listOf(StateAction("Retry", {}, icon = RespawnIcons.refresh)),
            )
            // The Muted banner keeps its message and the Sync now action on one square-cornered
            // line, with the button trailing.
            RespawnBanner(
                text = "Synced at 11:08 (38m ago).",
                icon = RespawnIcons.checkCircle,
                tone = StateTone.Muted,
                actions = listOf(StateAction("Sync now", {}, icon = RespawnIcons.refresh)),
            )
        }
    }
}

// endregion
