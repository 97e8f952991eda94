package media.respawn.shared.api.models

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonClassDiscriminator

/**
 * Discriminated union of all supported login methods.
 *
 * Variants:
 * - [EmailLoginMethod]: serialized with kind "email".
 * - [OAuthLoginMethod]
 */
@Serializable
@JsonClassDiscriminator("kind")
sealed interface LoginMethod
