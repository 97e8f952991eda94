package media.respawn.app.navigation

import io.ktor.http.Parameters
import io.ktor.http.URLDecodeException
import io.ktor.http.parseQueryString
import media.respawn.shared.analytics.ArticleOpenSource
import media.respawn.shared.article.SiteDestination
import media.respawn.shared.article.SiteLinks

/**
 * Turns an `https` URL the OS hands this app into an [AppLink], or `null` when the URL is not
 * one of this app's links.
 *
 * Constructed with the verified host, so only links on that host are accepted.
 */
class AppLinks(private val host: String) {

    fun parse(url: LinkUrl): AppLink? {
        val verified = url.scheme == HTTPS &&
            url.host.equals(host, ignoreCase = true) &&
            // An explicit port other than the default one is not treated as this host.
            (url.port == -1 || url.port == HTTPS_PORT)

        val path = url.encodedPath
        // An unverified URL or one without a path is not this app's link, so null rather than
        // Broken.
        if (!verified || path == null) return null

        return when (path) {
            // The fragment may be null and is passed on still encoded.
            OAUTH_CONTINUE_PATH, OAUTH_CALLBACK_PATH -> AppLink.OAuthCallback(url.encodedFragment)
            VERIFY_EMAIL_PATH -> mailLink(path, url.encodedFragment, ::VerifyEmailRoute)
            RESET_PASSWORD_PATH -> mailLink(path, url.encodedFragment, ::ResetPasswordRoute)
            else -> contentOf(path, url.encodedFragment)
        }
    }

    private fun contentOf(encodedPath: String, encodedFragment: String?): AppLink.Content? {
        val address = "https://$host$encodedPath" + encodedFragment?.let { "#$it" }.orEmpty()
        val destination = SiteLinks.resolveAppLink(address, host) ?: return null
        // A destination without a tab makes the URL not this app's link.
        val tab = destination.tab() ?: return null
        val route = destination.toRoute(ArticleOpenSource.AppLink)
            ?: error("$destination has no screen")
        val under = (destination as? SiteDestination.Comment)?.page
            ?.let { it.pageRoute(ArticleOpenSource.AppLink) }
        return AppLink.Content(tab, route, under)
    }

    private fun mailLink(
        path: String,
        encodedFragment: String?,
        screen: (String) -> DetailRoute,
    ): AppLink {
        // A fragment that cannot be decoded is reported as a broken link.
        val fields: Parameters = try {
            // A missing fragment parses as no fields and so ends as NoToken.
            parseQueryString(encodedFragment.orEmpty())
        } catch (e: URLDecodeException) {
            return AppLink.Broken(path, LinkDefect.UndecodableFragment)
        }

        // Exactly one non-blank token; a missing or repeated one is a broken link.
        val token = fields.getAll(TOKEN)?.singleOrNull()?.takeIf { it.isNotBlank() }
            ?: return AppLink.Broken(path, LinkDefect.NoToken)
        return AppLink.Screen(screen(token))
    }

    companion object {
        const val VERIFY_EMAIL_PATH = "/verify-email"
        const val RESET_PASSWORD_PATH = "/reset-password"

        const val OAUTH_CONTINUE_PATH = "/app/auth/continue"
        const val OAUTH_CALLBACK_PATH = "/app/auth/callback"

        /**
         * Only the fixed paths; content paths are resolved through SiteLinks instead.
         */
        val PATHS = listOf(OAUTH_CALLBACK_PATH, OAUTH_CONTINUE_PATH, VERIFY_EMAIL_PATH, RESET_PASSWORD_PATH)

        private const val HTTPS_PORT = 443

        private const val HTTPS = "https"
        private const val TOKEN = "token"
    }
}
