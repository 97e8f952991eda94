package media.respawn.shared.api

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.json.JsonDecoder

/**
 * Internal helper deserializer that swallows whatever JSON element it
 * encounters and produces a caller-supplied [create] instance carrying
 * the [discriminator], so an unknown polymorphic variant can land on a
 * single `Unknown` value.
 */
@OptIn(ExperimentalSerializationApi::class)
internal class UnknownVariantDeserializer<T : Any>(
    name: String,
    private val discriminator: String,
    private val create: (String) -> T,
) : DeserializationStrategy<T> {
    /**
     * Serial name is prefixed with the package, e.g. name "Block" gives
     * "media.respawn.shared.api.Block".
     */
    override val descriptor: SerialDescriptor =
        buildClassSerialDescriptor("media.respawn.shared.api.$name")

    /**
     * Only works under Json: any other decoder fails the cast with ClassCastException. The element
     * is read fully so decoding continues after this value.
     */
    override fun deserialize(decoder: Decoder): T {
        (decoder as JsonDecoder).decodeJsonElement() // drain
        // The drained element's contents are dropped; only discriminator reaches the result.
        return create(discriminator)
    }
}
