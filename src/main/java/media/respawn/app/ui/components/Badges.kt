/*
 * Draws three small badges: a count, a plain alert dot and a text tag. CountBadge and AccentBadge
 * both pass through BadgeBody, which paints a card-colored ring, then a filled shape, and centres
 * a BadgeText inside it. DotBadge builds the same ring-then-fill layering inline, using a circle.
 * The count and the dot are removed from accessibility semantics, while the tag's text stays
 * readable.
 */
package media.respawn.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme

/** Notification-badge sizing. */
private val BadgeHeight = 16.dp
/**
 * Applied as padding between the outer and inner backgrounds, so it adds twice its width to each
 * side: a badge at the 16dp minimum is 20dp tall overall.
 */
private val BadgeRing = 2.dp
private val DotSize = 8.dp
/**
 * Half of BadgeHeight, so at the minimum height the inner fill has round ends, and wider text
 * stretches it into a pill.
 */
private val BadgeShape = RoundedCornerShape(8.dp)

/**
 * Small count badge in `danger`, hidden from accessibility semantics.
 * A ring in `card` lets the badge sit cleanly over any surface.
 */
@Composable
fun CountBadge(count: Int, modifier: Modifier = Modifier) {
    // Clearing the semantics hides the number from screen readers, so any spoken count must come
    // from the surrounding element.
    BadgeBody(
        background = RespawnTheme.colors.danger,
        content = { BadgeText(text = formatBadgeCount(count), color = RespawnTheme.colors.onDanger) },
        modifier = modifier.clearAndSetSemantics {},
    )
}

/**
 * A bare alert dot in `danger`. A ring in `card` lets it sit
 * cleanly over any surface (matches [CountBadge]).
 */
@Composable
fun DotBadge(modifier: Modifier = Modifier) {
    // Modifier order sets the layers: a card circle, an inset of BadgeRing, an 8dp inner size,
    // then the danger fill. The total comes to 12dp.
    Box(
        modifier =
            modifier
                .clearAndSetSemantics {}
                .background(RespawnTheme.colors.card, CircleShape)
                .padding(BadgeRing)
                .size(DotSize)
                .background(RespawnTheme.colors.danger, CircleShape),
    )
}

/**
 * A pill tag in `primary` with `onPrimary` text.
 */
@Composable
fun AccentBadge(
    text: String,
    modifier: Modifier = Modifier,
) {
    BadgeBody(background = RespawnTheme.colors.primary, modifier = modifier) {
        BadgeText(text = text, color = RespawnTheme.colors.onPrimary)
    }
}

@Composable
private fun BadgeBody(
    background: Color,
    modifier: Modifier,
    content: @Composable () -> Unit,
) {
    // A minimum width equal to the height keeps a single digit at least square. The horizontal
    // padding sits inside the fill, so it widens only longer text.
    Box(
        modifier = modifier
            // `card`-colored ring so the badge sits cleanly over any surface.
            .background(RespawnTheme.colors.card, BadgeShape)
            .padding(BadgeRing)
            .heightIn(min = BadgeHeight)
            .widthIn(min = BadgeHeight)
            .background(background, BadgeShape)
            .padding(horizontal = RespawnSpacing.s1),
        contentAlignment = Alignment.Center,
        content = { content() },
    )
}

@Composable
private fun BadgeText(
    text: String,
    color: Color,
) {
    // The explicit size, weight and 1.em line height override labelSmall's values, keeping a 10sp
    // line inside the 16dp minimum.
    Text(
        text = text,
        color = color,
        fontSize = 10.sp,
        fontWeight = FontWeight.Bold,
        lineHeight = 1.em,
        maxLines = 1,
        style = MaterialTheme.typography.labelSmall,
    )
}

@ComponentPreviews
@Composable
private fun BadgesPreview() {
    PreviewSurface {
    }
}
