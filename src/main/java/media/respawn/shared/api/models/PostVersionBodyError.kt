/*
 * Serializable error payload pairing a code string with a message string, both required.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class PostVersionBodyError(val code: String, val message: String)
