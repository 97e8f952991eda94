package media.respawn.shared.authoring.post

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Why a document cannot be edited in the visual editor.
 *
 * [path] is the location within the document that the reason refers to.
 * Every variant exposes it, so the editor can tell where in the input the
 * problem came from.
 */
@Serializable
public sealed interface ReadOnlyReason {
    public val path: String

    @Serializable
    @SerialName("invalidValue")
    public data class InvalidValue(
        override val path: String,
        /** Human-readable detail. */
        val detail: String,
    ) : ReadOnlyReason

    @Serializable
    @SerialName("unknownVideoPlatform")
    public data class UnknownVideoPlatform(
        override val path: String,
        val platform: String,
    ) : ReadOnlyReason

    /**
     * Encoded as "name" because "type" is the default class discriminator key and would clash; the
     * same applies to the two variants below.
     */
    @Serializable
    @SerialName("unknownBlock")
    public data class UnknownBlock(
        override val path: String,
        @SerialName("name") val type: String,
    ) : ReadOnlyReason

    @Serializable
    @SerialName("unknownInline")
    public data class UnknownInline(
        override val path: String,
        @SerialName("name") val type: String,
    ) : ReadOnlyReason

    @Serializable
    @SerialName("unknownMark")
    public data class UnknownMark(
        override val path: String,
        @SerialName("name") val type: String,
    ) : ReadOnlyReason

    /**
     * The document carries a schema version ([found]) the editor does not
     * understand. [path] is always `"schemaVersion"`.
     */
    @Serializable
    @SerialName("schemaVersion")
    public data class UnsupportedSchemaVersion(
        val found: Int,
    ) : ReadOnlyReason {
        /**
         * A getter without a backing field is not serialized, so the encoded form holds only the
         * discriminator and found.
         */
        override val path: String get() = "schemaVersion"
    }
}
