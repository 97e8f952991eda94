/*
 * Kotlinx-serializable record of one legal document's title, link and revision stamp, all as plain
 * strings.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class LegalDocumentLink(
    val title: String,
    val url: String,
    val revisedAt: String
)
