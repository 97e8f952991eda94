/*
 * Serializable record of one test search hit, whose cover may be null.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class SearchTest(
    val id: String,
    val slug: String,
    val title: String,
    val path: String,
    val url: String,
    val cover: ResolvedMedia?,
)
