package media.respawn.app.navigation

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * Serializes an [AppNavigator] as its [NavigatorState]; decoding goes through
 * [AppNavigator.restore], so a saved state has to pass its checks.
 */
object AppNavigatorSerializer : KSerializer<AppNavigator> {
    /**
     * Reuses the layout of `NavigatorState` under the navigator's own serial name.
     */
    override val descriptor =
        SerialDescriptor(
            "media.respawn.app.navigation.AppNavigator",
            NavigatorState.serializer().descriptor,
        )

    override fun serialize(encoder: Encoder, value: AppNavigator) {
        encoder.encodeSerializableValue(NavigatorState.serializer(), value.toState())
    }

    /**
     * An invalid saved state fails here with `IllegalArgumentException` from `restore`.
     */
    override fun deserialize(decoder: Decoder): AppNavigator =
        AppNavigator.restore(decoder.decodeSerializableValue(NavigatorState.serializer()))
}
