/*
 * Holds two stateless composable lambdas used by the public profile screen: one draws each
 * snackbar through RespawnSnackbar, the other shows BlockedTab as a lazy list item.
 */
package media.respawn.app.ui.profile

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.SnackbarData
import androidx.compose.runtime.Composable

import media.respawn.app.ui.components.RespawnSnackbar

// ---------------------------------------------------------------------------
// Body — snackbar slot and the blocked-tab list item.
// ---------------------------------------------------------------------------

object `ComposableSingletons$PublicProfileScreenKt` {
    /**
     * Hands the SnackbarData on unchanged, so message and action come from whoever posted it.
     */
    internal val `lambda$1899119492`: @Composable (SnackbarData) -> Unit = {
        RespawnSnackbar(it)
    }

    internal val `lambda$_123446101`: @Composable LazyItemScope.() -> Unit = {
        BlockedTab()
    }
}
