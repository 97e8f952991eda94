/*
 * Serializable pairing of a report target kind with its string identifier.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class ReportTargetInput(
    val kind: ReportTargetInputKind,
    val id: String,
)
