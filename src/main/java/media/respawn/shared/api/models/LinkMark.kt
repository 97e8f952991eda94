/*
 * Serializable link mark that holds a target href and a dofollow flag.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Serialized under the name link; internal may be left out and then is null.
 */
@Serializable
@SerialName("link")
data class LinkMark(
    val href: String,
    val dofollow: Boolean,
    val internal: Boolean? = null
) : Mark
