/*
 * Serializable request model whose only field is a version string, carried with the terms
 * acceptance.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class AcceptTermsRequest(val version: String)
