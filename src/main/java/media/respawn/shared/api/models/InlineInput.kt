/*
 * Sealed serializable root for inline input, so each subtype is encoded and decoded by its serial
 * name.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
public sealed interface InlineInput
