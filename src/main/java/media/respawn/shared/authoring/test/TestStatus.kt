package media.respawn.shared.authoring.test

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * Server status of a test. An unrecognised value is preserved as [Other]
 * rather than dropped.
 */
@Serializable(with = TestStatus.Serializer::class)
public sealed interface TestStatus {

    public val wire: String

    public data object Draft : TestStatus {
        override val wire: String = "draft"
    }

    public data object Pending : TestStatus {
        override val wire: String = "pending"
    }

    public data object Rejected : TestStatus {
        override val wire: String = "rejected"
    }

    public data object Published : TestStatus {
        override val wire: String = "published"
    }

    /** A status the client does not model; carried verbatim. */
    public data class Other(override val wire: String) : TestStatus

    public companion object {
        /**
         * Matching is exact and case-sensitive, so "Draft" or an empty string becomes Other rather
         * than Draft; decoding never fails on an unknown status.
         */
        public fun of(wire: String): TestStatus = when (wire) {
            Draft.wire -> Draft
            Pending.wire -> Pending
            Rejected.wire -> Rejected
            Published.wire -> Published
            else -> Other(wire)
        }
    }

    /**
     * Encodes as the bare wire identifier rather than as a discriminated object.
     */
    public object Serializer : KSerializer<TestStatus> {
        /**
         * A primitive string descriptor makes the JSON value a bare string such as "published",
         * not an object.
         */
        override val descriptor = PrimitiveSerialDescriptor("TestStatus", PrimitiveKind.STRING)
        override fun serialize(encoder: Encoder, value: TestStatus) = encoder.encodeString(value.wire)
        /**
         * Round-trips through the wire string, so Other("archived") re-encodes as "archived"
         * unchanged.
         */
        override fun deserialize(decoder: Decoder): TestStatus = of(decoder.decodeString())
    }
}
