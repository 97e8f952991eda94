/*
 * Serializable viewer record holding a list of option ids, typed as strings like PollOption.id.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class PollViewer(
    val optionIds: List<String>
)
