package media.respawn.shared.authoring.post

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The post body: either [Editable] text, or [ReadOnly], which carries the
 * reasons the body cannot be edited.
 */
@Serializable
internal sealed interface StoredPostBody {
    /**
     * The serial name is the stored type tag; changing it stops previously saved posts from
     * decoding.
     */
    @Serializable
    @SerialName("editable")
    public data class Editable(val text: String) : StoredPostBody

    @Serializable
    @SerialName("readOnly")
    public data class ReadOnly(val reasons: List<ReadOnlyReason>) : StoredPostBody
}
