/*
 * Sealed root of output blocks; kotlinx.serialization resolves each concrete subtype by its
 * SerialName.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
sealed interface Block
