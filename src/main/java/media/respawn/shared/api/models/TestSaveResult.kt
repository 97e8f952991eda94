/*
 * Wraps one EditorTest, which serializes as an object under a test key.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class TestSaveResult(
    val test: EditorTest,
)
