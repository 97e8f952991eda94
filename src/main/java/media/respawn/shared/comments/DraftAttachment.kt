package media.respawn.shared.comments

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import media.respawn.shared.api.models.CommentAttachment

@Serializable
/** What a draft comment can carry: an uploaded image or a chosen GIF. The matching API field is `attachmentId` for
 * uploads and `gifId` for GIFs. [preview] renders the thumbnail of the attachment. */
sealed interface DraftAttachment {
    val id: String
    val preview: CommentAttachment

    /** Field name under which [id] is sent. */
    val field: String

    /**
     * The serial name is the type discriminator in encoded data; renaming it stops previously
     * encoded drafts from decoding.
     */
    @Serializable
    @SerialName("upload")
    data class Upload(override val id: String, override val preview: CommentAttachment) : DraftAttachment {
        /**
         * A getter with no backing field, so it is never serialized.
         */
        override val field: String get() = "attachmentId"
    }

    @Serializable
    @SerialName("gif")
    data class Gif(override val id: String, override val preview: CommentAttachment) : DraftAttachment {
        override val field: String get() = "gifId"
    }
}
