package media.respawn.app.ui.article.blocks

import io.ktor.http.URLBuilder
import io.ktor.http.URLDecodeException
import io.ktor.http.URLParserException
import io.ktor.http.Url
import io.ktor.http.takeFrom

/**
 * Every address an embed is allowed to load.
 */
data class EmbedPolicy internal constructor(val pages: List<EmbedPage>) {
  /**
   * Whether the address parses and matches one of the [pages].
   */
  fun allows(url: String): Boolean {
    val parsed = url.parse() ?: return false
    return pages.any { it.matches(parsed) }
  }

  /**
   * How to answer a navigation the page just started.
   */
  fun navigation(url: String, hasGesture: Boolean): EmbedNavigation = when {
    // Allowed pages load without a gesture. An address that does not parse gives a null scheme
    // below and is blocked.
    allows(url) -> EmbedNavigation.Load
    // Only web addresses may be handed on.
    url.parse()?.protocol?.name !in setOf("https", "http") -> EmbedNavigation.Block
    // A navigation the reader started is opened outside the embed.
    hasGesture -> EmbedNavigation.Leave(url)
    else -> EmbedNavigation.Block
  }

  /**
   * Parser and decoding failures become null, which means not allowed; other exceptions pass on.
   */
  private fun String.parse(): Url? = try {
    URLBuilder().takeFrom(this).build()
  } catch (failure: URLParserException) {
    null
  } catch (failure: URLDecodeException) {
    null
  }
}
