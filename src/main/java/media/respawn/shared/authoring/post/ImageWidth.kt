package media.respawn.shared.authoring.post

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Width choice for an image block. */
@Serializable
public sealed interface ImageWidth {
    /** Render at the body image default. */
    @Serializable
    @SerialName("default")
    public data object Default : ImageWidth

    /** Render across the complete body-content band. */
    @Serializable
    @SerialName("full")
    public data object Full : ImageWidth

    /** An explicit pixel width within [BodyBounds.imageWidth]. */
    @Serializable
    @SerialName("pixels")
    public data class Pixels(public val value: Int) : ImageWidth {
        /**
         * Checked in init, so every instance, whether built directly or decoded, stays within
         * BodyBounds.imageWidth.
         */
        init { require(value in BodyBounds.imageWidth) { "Image width $value is outside ${BodyBounds.imageWidth}" } }
    }
}
