/*
 * A field-less singleton input mark, serialized under "code" just like CodeMark.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("code")
object CodeMarkInput : MarkInput
