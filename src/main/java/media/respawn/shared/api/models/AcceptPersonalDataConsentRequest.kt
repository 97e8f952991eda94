/*
 * Serializable request model whose only field is a version string, carried with the personal data
 * consent acceptance.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class AcceptPersonalDataConsentRequest(val version: String)
