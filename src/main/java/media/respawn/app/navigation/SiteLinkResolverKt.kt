@file:JvmName("SiteLinkResolverKt")

package media.respawn.app.navigation

/**
 * Finishes a resolution, returning `false` when the route is no longer on top of
 * the current tab's stack. Answering such a route would put its screen back on a
 * page the user already left.
 *
 * A [SiteLinkOutcome.Browser] outcome pops the route before opening the browser,
 * so no pending screen is left behind.
 */
fun AppNavigator.complete(
    route: SiteLinkRoute,
    outcome: SiteLinkOutcome,
    openInBrowser: (String) -> Unit,
): Boolean {
    // Compared with equals, so an equal link pushed again later also counts as on top and is
    // answered.
    if (backStack(currentTab).last() != route) return false
    when (outcome) {
        is SiteLinkOutcome.Screen -> replace(outcome.route)
        is SiteLinkOutcome.Browser -> {
            goBack()
            openInBrowser(outcome.url)
        }
    }
    return true
}
