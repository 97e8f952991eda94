/*
 * Serializable input for an image request: the slot and test title are required, and text, details
 * and hints are optional and decode to null when absent.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TestImageInput(

    @SerialName("slot")
    val slot: TestImageSlot,

    @SerialName("testTitle")
    val testTitle: String,

    @SerialName("text")
    val text: String? = null,

    @SerialName("details")
    val details: String? = null,

    @SerialName("hints")
    val hints: String? = null,
)
