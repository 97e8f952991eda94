package media.respawn.app.navigation

import android.util.Log
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.staticCompositionLocalOf
import media.respawn.app.ui.links.SiteLinkWaitScreen

private const val LOG_TAG = "Respawn"

/** Provides the [SiteLinkEnvironment] to the screens that resolve site links. */
val LocalSiteLinks = staticCompositionLocalOf<SiteLinkEnvironment> {
    // There is no default, so reading this without a provider throws.
    error("A site link is opened outside of a SiteLinkEnvironment")
}

/**
 * Resolves one site link: a keyed [LaunchedEffect] runs [SiteLinkResolver.resolve] and passes the
 * outcome to [complete], which navigates or falls back to the browser. A wait screen is shown
 * meanwhile.
 */
@Composable
internal fun SiteLinkRouteScreen(
    route: SiteLinkRoute,
    navigator: AppNavigator,
) {
    val environment = LocalSiteLinks.current

    // Keyed on route and environment, so recomposition alone never restarts the resolve; a new
    // route or environment cancels the running one and resolves again.
    LaunchedEffect(route, environment) {
        val outcome = environment.resolver.resolve(route)
        if (outcome is SiteLinkOutcome.Browser) {
            Log.w(LOG_TAG, "Site link to the browser: ${outcome.reason}")
        }
        navigator.complete(route, outcome, environment.openInBrowser)
    }

    SiteLinkWaitScreen(route.url, onBack = { navigator.goBack() })
}
