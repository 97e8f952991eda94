/*
 * Serializable pairing of a Poll with a PollViewer, which holds the viewer's option ids.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class PollParticipation(
    val poll: Poll,
    val viewer: PollViewer
)
