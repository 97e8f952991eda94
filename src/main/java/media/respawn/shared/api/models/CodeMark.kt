/*
 * A field-less singleton mark for code, serialized under the name "code".
 */
package media.respawn.shared.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("code")
object CodeMark : Mark
