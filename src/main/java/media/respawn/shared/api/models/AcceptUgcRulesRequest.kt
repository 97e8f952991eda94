/*
 * Serializable request model whose only field is a version string, carried with the UGC rules
 * acceptance.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class AcceptUgcRulesRequest(val version: String)
