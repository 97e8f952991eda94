/*
 * One kotlinx-serializable page pairing a list of TestCard items with a nullable cursor string.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class ProfileTestPage(
    val items: List<TestCard>,
    val nextCursor: String?
)
