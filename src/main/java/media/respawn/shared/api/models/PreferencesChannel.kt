/*
 * Enumerates three channels, each tied to a lowercase string that toString returns and fromValue
 * resolves back.
 */
package media.respawn.shared.api.models

enum class PreferencesChannel(val value: String) {
    EMAIL("email"),
    TELEGRAM("telegram"),
    PUSH("push")
    ;

                    override fun toString(): String = value

    companion object {
                                        private val mapping = entries.associateBy { it.value }
                        /**
                         * Exact, case-sensitive lookup: "email" gives EMAIL, while "Email" or an
                         * unknown string gives null.
                         */
                        fun fromValue(value: String) = mapping[value]
            }
}
