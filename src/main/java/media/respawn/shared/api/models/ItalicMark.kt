/*
 * Singleton italic Mark with no fields, serialized under the name "italic".
 */
package media.respawn.shared.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("italic")
public object ItalicMark : Mark
