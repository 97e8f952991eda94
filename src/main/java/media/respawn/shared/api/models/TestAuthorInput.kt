/*
 * Serializable value carrying one author id string for encoding and decoding.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class TestAuthorInput(val authorId: String)
