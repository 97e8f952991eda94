/*
 * Serializable record pairing an integer schema version with a list of BlockInput values.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
public data class BlocksDocumentInput (
    val schemaVersion: Int,
	val blocks: List<BlockInput>,
)
