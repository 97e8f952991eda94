package media.respawn.app.ui.components

import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import media.respawn.app.ui.theme.RespawnTheme

/**
 * An indeterminate spinner [size] wide in [color], its stroke a tenth of its size (2 dp at least).
 */
@Composable
fun LoadingIndicator(
    modifier: Modifier = Modifier,
    size: Dp = 24.dp,
    color: Color = RespawnTheme.colors.primary,
) {
    CircularProgressIndicator(
        modifier = modifier.size(size),
        color = color,
        strokeWidth = maxOf(size / 10, 2.dp),
    )
}
