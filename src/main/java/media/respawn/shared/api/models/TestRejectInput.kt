/*
 * Serializable payload holding one text reason for rejecting a test.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class TestRejectInput(val reason: String)
