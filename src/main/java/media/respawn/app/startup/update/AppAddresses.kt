package media.respawn.app.startup.update

/**
 * Where the running app lives: the package name and the site base URL that hosts it.
 */
data class AppAddresses(
    val packageName: String,
    val siteBaseUrl: String,
)
