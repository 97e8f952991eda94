/*
 * Serializable page of TestCard items, paired with a nextCursor string that may be null.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class TestCatalogPage(val items: List<TestCard>, val nextCursor: String?)
