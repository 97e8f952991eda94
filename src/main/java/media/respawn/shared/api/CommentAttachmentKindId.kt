package media.respawn.shared.api

import media.respawn.shared.api.models.CommentAttachment

/** Typed view of [CommentAttachment.kind]. An unrecognized value lands in
 *  [Unknown] rather than null, so it still carries its raw tag. */
sealed interface CommentAttachmentKindId {
    val raw: String

    data object Image : CommentAttachmentKindId { override val raw = "image" }
    data object Gif : CommentAttachmentKindId { override val raw = "gif" }
    data object Video : CommentAttachmentKindId { override val raw = "video" }

    /** An attachment kind not in [known]; [raw] is preserved so a caller can
     *  still surface or display it. */
    data class Unknown(override val raw: String) : CommentAttachmentKindId

    companion object {
        /**
         * A new kind must be added here as well, or fromRaw maps it to Unknown.
         */
        val known: List<CommentAttachmentKindId> = listOf(Image, Gif, Video)

        /**
         * Matching is exact and case-sensitive, so "GIF" gives Unknown("GIF"), not Gif.
         */
        fun fromRaw(raw: String): CommentAttachmentKindId =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}

/** The typed [kind]; never null since unrecognized kinds map to [CommentAttachmentKindId.Unknown]. */
val CommentAttachment.kindId: CommentAttachmentKindId
    get() = CommentAttachmentKindId.fromRaw(kind)
