/*
 * Serializable holder for links to the previous and next post; either link may be null.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class PostNavigation(
    val prev: PostNavigationLink?,
    val next: PostNavigationLink?
)
