package media.respawn.shared.authoring.test

import kotlinx.serialization.Serializable

/**
 * One scoring tier's authored outcome.
 * [key] is the result's authoring key. [title]/[description] are the authored
 * outcome labels, and the optional [imageMediaId] references a media item.
 * [points] is the tier's point value, or null when none is set.
 */
@Serializable
data class ResultItem(
    val key: ElementKey,
    val title: String,
    val description: String?,
    val imageMediaId: String?,
    val points: kotlin.Int?
)
