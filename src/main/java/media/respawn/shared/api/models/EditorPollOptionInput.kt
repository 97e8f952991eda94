/*
 * Serializable poll option fields without the id, resolved image or vote count that
 * EditorPollOption carries.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class EditorPollOptionInput(val key: String, val name: String, val imageMediaId: String?)
