/*
 * Serializable sign-up payload: required credentials and name, plus optional consent answers.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class SignUpRequest(
    val email: String,
    val password: String,
    val name: String,
    val personalDataConsentVersion: String? = null,
    val ageConfirmed: Boolean? = null,
    val termsVersion: String? = null,
    val rulesAccepted: Boolean? = null,
)
