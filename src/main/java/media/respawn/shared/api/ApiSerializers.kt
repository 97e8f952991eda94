/*
 * Registers a default deserializer for six polymorphic base types, so that a class discriminator
 * with no registered subclass decodes into that type's Unknown placeholder instead of failing.
 * Each registration goes through fallback, which pairs the placeholder's name with its constructor
 * reference and the raw discriminator the decoder read.
 */
package media.respawn.shared.api

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.modules.SerializersModule
import kotlinx.serialization.modules.polymorphic
import media.respawn.shared.api.models.Block
import media.respawn.shared.api.models.Inline
import media.respawn.shared.api.models.LoginMethod
import media.respawn.shared.api.models.Mark
import media.respawn.shared.api.models.TestResult
import media.respawn.shared.api.models.UnknownBlock
import media.respawn.shared.api.models.UnknownInline
import media.respawn.shared.api.models.UnknownLoginMethod
import media.respawn.shared.api.models.UnknownMark
import media.respawn.shared.api.models.UnknownTestResult
import media.respawn.shared.api.models.UnknownWorkItem
import media.respawn.shared.api.models.WorkItem

/**
 * Forward-compatible polymorphic deserialization: unknown subclass
 * discriminators decode to the matching Unknown fallback instead of erroring.
 */
val apiSerializersModule: SerializersModule = SerializersModule {
    // Each block follows the same pattern, so a new polymorphic base type needs its own block
    // here.
    polymorphic(LoginMethod::class) {
        defaultDeserializer(fallback("UnknownLoginMethod", ::UnknownLoginMethod))
    }
    polymorphic(Block::class) {
        defaultDeserializer(fallback("UnknownBlock", ::UnknownBlock))
    }
    polymorphic(Inline::class) {
        defaultDeserializer(fallback("UnknownInline", ::UnknownInline))
    }
    polymorphic(Mark::class) {
        defaultDeserializer(fallback("UnknownMark", ::UnknownMark))
    }
    polymorphic(TestResult::class) {
        defaultDeserializer(fallback("UnknownTestResult", ::UnknownTestResult))
    }
    polymorphic(WorkItem::class) {
        defaultDeserializer(fallback("UnknownWorkItem", ::UnknownWorkItem))
    }
}

/**
 * Builds the provider that kotlinx serialization calls with the discriminator string. A null
 * discriminator yields null, so no default applies and decoding reports its usual missing-type
 * error. Any other string yields an UnknownVariantDeserializer.
 */
private fun <T : Any> fallback(
    name: String,
    create: (String) -> T,
): (String?) -> DeserializationStrategy<T>? = { raw ->
    raw?.let { UnknownVariantDeserializer(name, it) { create(it) } }
}
