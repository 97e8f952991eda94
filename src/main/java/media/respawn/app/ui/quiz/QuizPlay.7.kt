package media.respawn.app.ui.quiz

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectable
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import media.respawn.app.ui.article.blocks.ArticleImage
import media.respawn.app.ui.feed.CARD_SLOT_WIDTH
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.api.models.TestOption

/**
 * One answer option as a radio-button tile: the photo on top, then the title strip, with an
 * optional mark over the photo's corner.
 */
@Composable
private fun OptionTile(
    option: TestOption,
    mark: String?,
    look: OptionLook,
    selected: Boolean,
    enabled: Boolean,
    animate: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val colors = RespawnTheme.colors
    // When animate is set, these colours move towards the new look rather than jumping to it.
    val base = animatedOptionColors(look, animate)
    // Read inside the offset lambda below, so each shake frame only moves the tile at placement
    // and does not recompose it.
    val offsetX = shakeOffset(look, animate)
    // The same shape is used for the clip, background and border, so all three share one outline.
    val tileShape = MaterialTheme.shapes.medium
    // The spoken verdict: the colours say it at a glance, the words say it on
    // a screen reader, so a verdict is never a colour alone.
    val status = spokenState(look)
    // Offset comes first so the border and ripple shake with the tile, and clip comes before
    // selectable so the ripple stays inside the rounded corners.
    Column(
        modifier = modifier
            .offset { IntOffset(offsetX.value.dp.roundToPx(), 0) }
            // Dimmed options still show in full, but quieted.
            .alpha(if (look == OptionLook.Dim) 0.55f else 1f)
            // One clipped rounded card holding both the image and the title strip.
            .clip(tileShape)
            .background(colors.card, tileShape)
            .border(
                width = if (look.filledFrame) 2.dp else 1.dp,
                color = base.border,
                shape = tileShape
            )
            .selectable(
                selected = selected,
                enabled = enabled,
                role = Role.RadioButton,
                onClick = onClick
            )
            .semantics(mergeDescendants = false) {
                // Left unset when there is no verdict, so the selectable's own selected state is
                // what gets announced.
                if (status != null) stateDescription = status
            },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The image owns a 4:3 slot. The mark is pinned to the top-start of the
        // same photo area rather than the tile, so it lands on the image and not
        // on the title text.
        Box(contentAlignment = Alignment.TopStart) {
            // checkNotNull throws IllegalStateException when the option has no image, so this tile
            // is only for options that carry one.
            ArticleImage(
                src = checkNotNull(option.image),
                contentDescription = null,
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(4f / 3),
                // Decode the photo to the slot it lands in, at device density.
                targetWidthPx = with(LocalDensity.current) {
                    (CARD_SLOT_WIDTH / 2).dp.roundToPx()
                }
            )
            // The mark only shows when there is a mark to show or the option is
            // checked.
            if (mark != null || look.checked) {
                // Insets the mark 6dp from the photo's corner.
                Box(modifier = Modifier.padding(6.dp), contentAlignment = Alignment.TopStart) {
                    OptionMark(
                        mark = mark,
                        look = look,
                        colors = base.onPicture(look),
                        wiggle = animate
                    )
                }
            }
        }
        // Flush against the picture, in the same tile, on the option's
        // container colour.
        Text(
            text = option.title,
            modifier = Modifier
                .fillMaxWidth()
                .background(base.container)
                .heightIn(min = 44.dp)
                .padding(horizontal = 10.dp, vertical = 8.dp),
            // textPrimary, not the option's own text colour: the marks are what say
            // right and wrong.
            color = colors.textPrimary,
            fontSize = 14.sp,
            fontWeight = FontWeight.W600,
            lineHeight = 18.sp
        )
    }
}

/**
 * Colours for a mark drawn over the picture: a checked option keeps its own,
 * any other gets the picture plate with white content.
 */
private fun OptionColors.onPicture(look: OptionLook): OptionColors =
    if (look.checked) this
    else copy(container = PicturePlate, content = Color.White)

/** The translucent plate behind a mark drawn over a picture. */
private val PicturePlate = Color(0xB80E0D12)
