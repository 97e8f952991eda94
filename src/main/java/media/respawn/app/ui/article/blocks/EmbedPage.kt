package media.respawn.app.ui.article.blocks

import io.ktor.http.Url

/**
 * The pages behind one scheme, host and port that an embed may show,
 * limited to paths under [pathPrefix].
 */
data class EmbedPage(
  val scheme: String,
  val host: String,
  val pathPrefix: String,
  val port: Int = DEFAULT_PORT,
) {
  fun matches(url: Url): Boolean {
    // Ktor reports an unwritten port as 0 in specifiedPort, so 0 is turned into -1 to equal
    // DEFAULT_PORT. The prefix is checked only after dot segments are ruled out.
    return url.protocol.name == scheme &&
      url.host == host &&
      (url.specifiedPort.takeUnless { it == 0 } ?: -1) == port &&
      // A `.` or `..` segment could lead out from under the prefix.
      !hasDotSegment(url.encodedPath) &&
      url.encodedPath.startsWith(pathPrefix)
  }

  companion object {
    /** No port written in the address. */
    const val DEFAULT_PORT = -1

    /** An https page on the default port. */
    fun https(host: String, pathPrefix: String) = EmbedPage("https", host, pathPrefix)
  }
}
