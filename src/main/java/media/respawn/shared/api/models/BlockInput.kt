/*
 * Sealed root of input blocks; an input quote nests only BlockInput, never Block.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
sealed interface BlockInput
