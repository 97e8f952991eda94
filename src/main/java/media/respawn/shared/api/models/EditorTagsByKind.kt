package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

// Editor tags grouped by their kind; every list is required on the wire.
@Serializable
data class EditorTagsByKind(
    val topic: List<EditorTag>,
    val platform: List<EditorTag>,
    val technology: List<EditorTag>,
    val company: List<EditorTag>,
    val person: List<EditorTag>,
    val franchise: List<EditorTag>,
)
