/*
 * Lists OAuth handoff providers, each tied to one wire string used for serialization, printing and
 * lookup by value.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.SerialName

public enum class OAuthHandoffProvider(public val value: String) {
    @SerialName(value = "yandex")
    YANDEX("yandex");

    override fun toString(): String = value

    public companion object {
        private val mapping: Map<String, OAuthHandoffProvider> = entries.associateBy { it.value }
        /**
         * Unknown strings yield null.
         */
        public fun fromValue(value: String): OAuthHandoffProvider? = mapping[value]
    }
}
