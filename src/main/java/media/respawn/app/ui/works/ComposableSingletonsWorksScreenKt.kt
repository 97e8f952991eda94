/*
 * Holds two shared composable lambdas for the works screen: a loading placeholder of four skeleton
 * post rows, and a renderer that draws each snackbar.
 */
package media.respawn.app.ui.works

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.SnackbarData
import androidx.compose.runtime.Composable
import media.respawn.app.ui.components.PostRowSkeleton
import media.respawn.app.ui.components.RespawnSnackbar

internal val worksSkeletonRows: @Composable ColumnScope.() -> Unit = {
    repeat(4) { PostRowSkeleton() }
}

internal val worksSnackbar: @Composable (SnackbarData) -> Unit =
    { data: SnackbarData -> RespawnSnackbar(data) }
