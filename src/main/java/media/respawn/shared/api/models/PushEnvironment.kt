/*
 * Push environment enum whose entries serialize and print as their value string, and fromValue
 * maps that string back to the entry.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.SerialName

enum class PushEnvironment(val value: String) {
    @SerialName("prod") PROD("prod"),
    @SerialName("test") TEST("test");

    override fun toString(): String = value

    companion object {
        private val mapping = PushEnvironment.entries.associateBy { it.value }
        /**
         * Unknown strings, including "PROD", give null.
         */
        fun fromValue(value: String): PushEnvironment? = mapping[value]
    }
}
