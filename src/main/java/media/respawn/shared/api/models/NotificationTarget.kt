package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

/**
 * What a notification points at: the raw [kind] tag (see `kindId`), the [ref] of that object,
 * its site [path] and the full [url].
 */
@Serializable
data class NotificationTarget(
    val kind: String,
    val ref: String,
    val path: String,
    val url: String,
)
