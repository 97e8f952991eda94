/*
 * Serializable bundle of the user, their session and ugcRules status; all three fields are
 * required, since none has a default.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CurrentSession(
    @SerialName(value = "user") val user: AuthUser,
    @SerialName(value = "session") val session: AuthSession,
    @SerialName(value = "ugcRules") val ugcRules: UgcRulesStatus,
)
