@file:JvmName("BlockEnvironmentKt")

package media.respawn.app.ui.article.blocks

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import io.ktor.http.URLBuilder
import io.ktor.http.URLDecodeException
import io.ktor.http.URLParserException
import io.ktor.http.URLProtocol
import io.ktor.http.Url
import io.ktor.http.takeFrom
import media.respawn.shared.article.SiteDestination
import media.respawn.shared.article.SiteLinks

/**
 * Reading this without a provider throws.
 */
val LocalBlockEnvironment: ProvidableCompositionLocal<BlockEnvironment> = staticCompositionLocalOf<BlockEnvironment> {
    error("Blocks are rendered outside of a BlockEnvironment")
}

/**
 * How a link in the article opens. Site links follow the shared classifier: an in-app
 * destination opens natively, a site page goes to the browser. Mail and telephone URIs open
 * in an external app; other links resolve against [base] and open in the browser only when
 * they are HTTP or HTTPS, otherwise they are refused.
 */
fun linkTargetOf(href: String, base: String): LinkTarget? {
    // Site links are classified first, so they never reach the generic scheme checks below.
    SiteLinks.resolve(href, base)?.let { destination ->
        return when (destination) {
            is SiteDestination.Page -> LinkTarget.Browser(destination.url)
            else -> LinkTarget.InApp(destination)
        }
    }
    // An href without a colon gets an empty scheme, so relative links fall through to resolution
    // against base. Lowercasing lets "MAILTO:" match.
    val scheme = href.substringBefore(':', missingDelimiterValue = "").lowercase()
    if (scheme == "mailto" || scheme == "tel") return LinkTarget.ExternalApp(href)
    val url: Url = try {
        URLBuilder(base).takeFrom(href).build()
    } catch (_: URLParserException) {
        return null
    } catch (_: URLDecodeException) {
        return null
    }
    if (url.protocol != URLProtocol.HTTPS && url.protocol != URLProtocol.HTTP) return null
    return LinkTarget.Browser(url.toString())
}

/**
 * The scheme must be followed by "://", so "http:foo" is not a web link. Matching ignores case.
 */
internal fun isWebLink(url: String): Boolean {
    val scheme = url.substringBefore(':', missingDelimiterValue = "").lowercase()
    return (scheme == "https" || scheme == "http") &&
        url.startsWith(prefix = "$scheme://", ignoreCase = true)
}
