/*
 * Holds a composable lambda that takes a String and draws nothing, filling a (String) -> Unit slot
 * in previews with no output.
 */
package media.respawn.app.ui.profile

import androidx.compose.runtime.Composable

// =============================================================================
// Previews — an empty (String) -> Unit composable slot.
// =============================================================================
object `ComposableSingletons$PublicProfilePreviewsKt` {
    internal val `lambda$_1251054171`: @Composable (String) -> Unit = {}
}
