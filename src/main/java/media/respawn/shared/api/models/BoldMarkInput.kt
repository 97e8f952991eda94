/*
 * Stateless singleton MarkInput with serial name "bold", the same name BoldMark uses.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@SerialName("bold")
@Serializable
public object BoldMarkInput : MarkInput
