package media.respawn.app.navigation

/**
 * What a site page resolves to: either a native screen, or an address that only
 * the browser can show.
 */
sealed interface SiteLinkOutcome {

    /**
     * On completion, [route] replaces the pending [SiteLinkRoute] on the current tab.
     */
    data class Screen(val route: DetailRoute) : SiteLinkOutcome

    /**
     * [reason] is a diagnostic of why no screen fits, [url] is the address to open.
     */
    data class Browser(val url: String, val reason: String) : SiteLinkOutcome
}
