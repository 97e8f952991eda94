/*
 * Serializable record pairing an integer schema version with a list of Block values.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
public data class BlocksDocument (
    val schemaVersion: Int,
	val blocks: List<Block>,
)
