/*
 * Holds a SiteLinkResolver together with an openInBrowser callback that takes one string.
 */
package media.respawn.app.navigation

class SiteLinkEnvironment(
    val resolver: SiteLinkResolver,
    val openInBrowser: (String) -> Unit,
)
