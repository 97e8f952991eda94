package media.respawn.app.ui.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import media.respawn.app.ui.theme.RespawnMotion
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme

private const val DISABLED_ALPHA = 0.38f

private val RadioSize = 20.dp

private val RadioDotSize = 10.dp

/**
 * A radio button with a label and optional supporting text; put the rows of one choice in a
 * `selectableGroup()`.
 *
 * Drawn like [CheckboxRow]: a 20 dp circle with a 2 dp `outline` border that turns primary, with a
 * primary dot, when [selected]; the colour changes over 150 ms with [RespawnMotion.standard].
 * The whole row is the touch target, at least [RespawnSpacing.touch] tall. A disabled row shows
 * its label and circle at 38% alpha. The row holds no state: [onClick] reports the tap, and nothing
 * changes until the caller passes the new [selected] value back.
 */
@Composable
fun RadioRow(
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    supporting: String? = null,
    enabled: Boolean = true,
) {
    val colors = RespawnTheme.colors
    val labelColor = if (enabled) colors.textPrimary else colors.textPrimary.copy(alpha = DISABLED_ALPHA)
    Row(
        modifier
            .fillMaxWidth()
            .heightIn(min = RespawnSpacing.touch)
            .selectable(
                selected = selected,
                enabled = enabled,
                role = Role.RadioButton,
                onClick = onClick,
            )
            .padding(vertical = RespawnSpacing.s3),
        horizontalArrangement = Arrangement.spacedBy(RespawnSpacing.s3),
        verticalAlignment = Alignment.Top,
    ) {
        RadioCircle(
            selected = selected,
            modifier = Modifier
                .padding(top = 1.dp)
                .alpha(if (enabled) 1f else DISABLED_ALPHA),
        )
        Column(Modifier.weight(1f)) {
            Text(
                text = label,
                style = MaterialTheme.typography.bodyMedium,
                color = labelColor,
            )
            if (supporting != null) {
                Text(
                    text = supporting,
                    style = MaterialTheme.typography.bodySmall,
                    color = colors.textMuted,
                    fontSize = 12.sp,
                )
            }
        }
    }
}

/** The 20 dp circle: `outline` border when not selected, primary border and dot when selected. */
@Composable
private fun RadioCircle(
    selected: Boolean,
    modifier: Modifier = Modifier,
) {
    val colors = RespawnTheme.colors
    val borderColor by animateColorAsState(
        targetValue = if (selected) colors.primary else colors.outline,
        animationSpec = tween(durationMillis = 150, easing = RespawnMotion.standard),
    )
    Box(
        modifier
            .size(RadioSize)
            .border(2.dp, borderColor, CircleShape),
        contentAlignment = Alignment.Center,
    ) {
        if (selected) {
            Box(Modifier.size(RadioDotSize).background(colors.primary, CircleShape))
        }
    }
}

@ComponentPreviews
@Composable
private fun RadioRowPreview() {
    PreviewSurface(ComposableSingletonsRadioRow.radioRowsPreviewContent)
}
