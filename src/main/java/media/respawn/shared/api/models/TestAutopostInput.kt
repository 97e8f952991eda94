/*
 * Holds one autopost flag that kotlinx.serialization can encode and decode.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

/**
 * Because autopost has no default, decoding input without it fails.
 */
@Serializable
data class TestAutopostInput(
    val autopost: Boolean,
)
