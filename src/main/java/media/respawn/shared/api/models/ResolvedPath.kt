/*
 * Serializable record pairing a kind and optional ref with a canonical path and URL.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class ResolvedPath(
    val kind: String,
    val ref: String?,
    val canonicalPath: String,
    val url: String,
)
