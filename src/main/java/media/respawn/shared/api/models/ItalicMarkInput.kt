/*
 * Singleton italic MarkInput with no fields, using the same serial name "italic" as ItalicMark.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("italic")
public object ItalicMarkInput : MarkInput
