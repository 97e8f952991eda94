/*
 * Converts a test kind to and from its wire string. The serializer writes each value's wire and
 * reads it back through of. That function returns the known objects for their own strings and
 * wraps any other string in Other, so an unknown kind survives a round trip.
 */
package media.respawn.shared.authoring.test

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

// The kind of a test, serialized as its plain wire string. Unknown wire
// strings are kept as [Other] rather than rejected.
@Serializable(with = TestType.Serializer::class)
sealed interface TestType {
    val wire: String
    data object Quiz : TestType { override val wire = "quiz" }
    data object Personality : TestType { override val wire = "personality" }
    data class Other(override val wire: String) : TestType

    companion object {
        /**
         * Matching is exact and case-sensitive, so "Quiz" becomes Other("Quiz"). An Other("quiz")
         * built directly reads back as Quiz.
         */
        fun of(wire: String): TestType = when (wire) {
            Quiz.wire -> Quiz
            Personality.wire -> Personality
            else -> Other(wire)
        }
    }

    object Serializer : KSerializer<TestType> {
        /**
         * The descriptor is a primitive string, so JSON encodes a test type as a bare string
         * rather than an object.
         */
        override val descriptor: SerialDescriptor =
            PrimitiveSerialDescriptor("TestType", PrimitiveKind.STRING)
        override fun serialize(encoder: Encoder, value: TestType) = encoder.encodeString(value.wire)
        override fun deserialize(decoder: Decoder): TestType = of(decoder.decodeString())
    }
}
