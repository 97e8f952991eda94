/*
 * Serializable OAuth login method that names its provider as a plain string and is tagged "oauth"
 * when serialized polymorphically.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonClassDiscriminator

@Serializable
@SerialName("oauth")
@OptIn(ExperimentalSerializationApi::class)
@JsonClassDiscriminator("kind")
public data class OAuthLoginMethod(
    val provider: String,
) : LoginMethod
