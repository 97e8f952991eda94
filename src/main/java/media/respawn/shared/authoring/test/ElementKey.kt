package media.respawn.shared.authoring.test

import kotlin.jvm.JvmInline
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid
import kotlinx.serialization.Serializable

/**
 * An authoring element identity — an author-supplied key, or a client-minted [random] one.
 */
@JvmInline
@Serializable
value class ElementKey(val value: String) {
    /** True if [value] is a well-formed key: 8 to 64 letters, digits, `_` or `-`. */
    fun isWritable(): Boolean = PATTERN.matches(value)

    companion object {
        // A random UUID string is 36 hex digits and hyphens, so it fits inside 8..64 and matches.
        private val PATTERN = Regex("^[A-Za-z0-9_-]{8,64}$")

        /** Mints a client-minted identity, always [isWritable]. */
        @OptIn(ExperimentalUuidApi::class)
        fun random(): ElementKey = ElementKey(Uuid.random().toString())
    }
}
