/*
 * Sealed serializable root whose subtypes are told apart in JSON by a kind field.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonClassDiscriminator

@Serializable
@JsonClassDiscriminator("kind")
public sealed interface WorkItem
