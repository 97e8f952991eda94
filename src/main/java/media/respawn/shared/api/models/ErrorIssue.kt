package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

/**
 * One validation problem: the dotted [path] of the field it concerns (e.g. `body.email`) and a
 * human-readable [message].
 */
@Serializable
data class ErrorIssue(
    val path: String,
    val message: String,
)
