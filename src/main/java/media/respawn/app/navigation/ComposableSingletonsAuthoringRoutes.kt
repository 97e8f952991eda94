package media.respawn.app.navigation

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import media.respawn.app.R

/**
 * One shared lambda instance held here, so callers reuse it rather than allocating their own.
 */
internal object ComposableSingletonsAuthoringRoutes {

    // Loading indicator shown while the site versions are being fetched.
    val versionsLoading: @Composable () -> Unit = {
        Progress(stringResource(R.string.editor_versions_site_loading))
    }
}
