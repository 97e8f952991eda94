/*
 * Holds one stateless composable lambda that draws a small circular progress indicator, 18 dp
 * across with a 2 dp stroke, tinted with the theme's primary colour.
 */
package media.respawn.app.ui.profile

import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import media.respawn.app.ui.theme.RespawnTheme

// ---------------------------------------------------------------------------
// Profile edit — small primary-coloured progress indicator.
// ---------------------------------------------------------------------------

object `ComposableSingletons$ProfileEditScreenKt` {
    internal val `lambda$1393471129`: @Composable () -> Unit = {
        CircularProgressIndicator(
            modifier = Modifier.size(18.dp),
            color = RespawnTheme.colors.primary,
            strokeWidth = 2.dp,
        )
    }
}
