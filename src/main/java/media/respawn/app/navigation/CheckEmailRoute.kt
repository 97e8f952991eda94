/*
 * Auth-flow route carrying an email address and its EmailPurpose, serialized under the name
 * check-email.
 */
package media.respawn.app.navigation

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("check-email")
data class CheckEmailRoute(
    val email: String,
    val purpose: EmailPurpose,
) : AuthFlowRoute {
    /**
     * Only blankness is checked, not address format.
     */
    init {
        require(email.isNotBlank()) { "Email must not be blank" }
    }
}
