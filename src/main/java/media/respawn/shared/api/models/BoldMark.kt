/*
 * Stateless singleton Mark that kotlinx.serialization names "bold" when it encodes or decodes it.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@SerialName("bold")
@Serializable
public object BoldMark : Mark
