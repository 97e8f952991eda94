/*
 * Serializable payload of three optional credential strings, each defaulting to null so a caller
 * can send any subset.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class DeleteAccountRequest(
    val password: String? = null,
    val reauthToken: String? = null,
    val emailCode: String? = null,
)
