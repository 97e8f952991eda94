/*
 * Serializable input that carries one optional hint, which decodes to null when the JSON omits it.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TestIdeasInput(

    @SerialName("hint")
    val hint: String? = null,
)
