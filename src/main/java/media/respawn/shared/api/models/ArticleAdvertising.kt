/*
 * Serializable advertising data for an article: a required label, with advertiser and erid allowed
 * to be null.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class ArticleAdvertising(
    val label: String,
    val advertiser: String?,
    val erid: String?,
)
