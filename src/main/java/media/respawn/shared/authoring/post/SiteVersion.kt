package media.respawn.shared.authoring.post

/**
 * The site's current revision and its [content].
 */
data class SiteVersion(
    val revision: String,
    val content: PostContent,
)
