/*
 * Push provider enum whose entries serialize and print as their value string, with a reverse
 * lookup by that string.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.SerialName

enum class PushProvider(val value: String) {
    @SerialName("rustore") RUSTORE("rustore"),
    @SerialName("fcm") FCM("fcm");

    override fun toString(): String = value

    companion object {
        private val mapping = PushProvider.entries.associateBy { it.value }
        /**
         * Case-sensitive, so unknown strings give null.
         */
        fun fromValue(value: String): PushProvider? = mapping[value]
    }
}
