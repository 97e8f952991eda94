@file:JvmName("EmbedPolicyKt")

package media.respawn.app.ui.article.blocks

import io.ktor.http.URLBuilder
import media.respawn.shared.api.VideoPlatformId
import media.respawn.shared.api.platformId
import media.respawn.shared.api.models.VideoEmbedBlock

private val DOT_SEGMENTS = setOf(".", "..")

/**
 * Hosts are compared exactly, so the bare and www forms are each listed.
 */
private val youtubePlayer = EmbedPolicy(
  listOf(
    EmbedPage.https("www.youtube.com", "/embed/"),
    EmbedPage.https("youtube.com", "/embed/"),
    EmbedPage.https("www.youtube-nocookie.com", "/embed/"),
    EmbedPage.https("youtube-nocookie.com", "/embed/"),
  ),
)

private val rutubePlayer = EmbedPolicy(
  listOf(
    EmbedPage.https("rutube.ru", "/play/embed/"),
    EmbedPage.https("www.rutube.ru", "/play/embed/"),
  ),
)

private val vkPlayer = EmbedPolicy(
  listOf(
    EmbedPage.https("vk.com", "/video_ext.php"),
    EmbedPage.https("www.vk.com", "/video_ext.php"),
    EmbedPage.https("vkvideo.ru", "/video_ext.php"),
    EmbedPage.https("www.vkvideo.ru", "/video_ext.php"),
  ),
)

/** Whether any path segment is `.` or `..`, percent-encoded or not. */
internal fun hasDotSegment(encodedPath: String): Boolean = encodedPath.split('/').any {
  // Case is ignored, so `%2E%2e` counts as `..`. Example: `/embed/%2e./x` splits into "", embed,
  // .., x and matches. Empty segments never match.
  it.replace("%2e", ".", ignoreCase = true) in DOT_SEGMENTS
}

/**
 * How one video block shows up in the column: as a player, as a card
 * that opens the page outside, or not at all.
 */
fun embedPresentationOf(block: VideoEmbedBlock): EmbedPresentation {
  val platform = block.platformId
  val policy = when (platform) {
    VideoPlatformId.Youtube -> youtubePlayer
    VideoPlatformId.Rutube -> rutubePlayer
    VideoPlatformId.Vk -> vkPlayer
    // These platforms get no in-app player.
    VideoPlatformId.Twitter,
    VideoPlatformId.Twitch,
    VideoPlatformId.Reddit,
    VideoPlatformId.Telegram -> null
    is VideoPlatformId.Unknown -> return EmbedPresentation.OnSite
  }

  if (policy != null) {
    val player = block.embedUrl?.takeIf(policy::allows)
    if (player != null) {
      return EmbedPresentation.Player(platform, playerUrlOf(platform, player), block.previewUrl, policy)
    }
  }

  // Rejected or missing players, and platforms with no player, end here. With no external address
  // there is nothing to show.
  val reference = block.externalUrl ?: return EmbedPresentation.Hidden
  return EmbedPresentation.ExternalCard(platform, reference)
}

/**
 * The address the player loads; YouTube's gets `autoplay=1` added.
 */
private fun playerUrlOf(platform: VideoPlatformId, embedUrl: String): String = when (platform) {
  // Only the query changes. Matching looks at scheme, host, port and path, so the allowed address
  // stays allowed.
  VideoPlatformId.Youtube -> URLBuilder(embedUrl).apply {
    parameters.append("autoplay", "1")
  }.buildString()
  else -> embedUrl
}
