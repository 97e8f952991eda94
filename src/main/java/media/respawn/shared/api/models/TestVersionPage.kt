/*
 * Serializable page of test version summaries paired with an optional next cursor.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class TestVersionPage(
    val items: List<TestVersionSummary>,
    val nextCursor: String?,
)
