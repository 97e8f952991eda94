package media.respawn.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

import media.respawn.app.ui.theme.RespawnTheme

/**
 * A full-width card that groups its content in a column.
 *
 * A [contained] card fills with `card` (or `subtle` when [tonal]) and clips its content to the
 * medium shape; an uncontained one draws no fill and no clip, so its rows run edge to edge.
 * [showBorder] adds the 1 dp `divider` outline in the same shape.
 */
@Composable
fun RespawnCard(
    modifier: Modifier = Modifier,
    contained: Boolean = true,
    showBorder: Boolean = true,
    tonal: Boolean = false,
    content: @Composable ColumnScope.() -> Unit,
) {
    val colors = RespawnTheme.colors
    val shape = MaterialTheme.shapes.medium
    Column(
        modifier
            .fillMaxWidth()
            .then(
                if (contained) {
                    Modifier.clip(shape).background(if (tonal) colors.subtle else colors.card, shape)
                } else {
                    Modifier
                },
            )
            .then(if (showBorder) Modifier.border(1.dp, colors.divider, shape) else Modifier),
        content = content,
    )
}
