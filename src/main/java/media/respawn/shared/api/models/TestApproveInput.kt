/*
 * Serializable value carrying one base revision string for kotlinx.serialization encoding and
 * decoding.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class TestApproveInput(val baseRevision: String)
