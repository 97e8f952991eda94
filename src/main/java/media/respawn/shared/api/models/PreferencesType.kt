/*
 * Enumerates four preference kinds, each tied to a snake_case string that toString returns and
 * fromValue resolves back.
 */
package media.respawn.shared.api.models

enum class PreferencesType(val value: String) {
    NEW_POST("new_post"),
    COMMENT("comment"),
    REPLY("reply"),
    LIKE("like")
    ;

                    override fun toString(): String = value

    companion object {
                                        private val mapping = entries.associateBy { it.value }
                        /**
                         * Exact, case-sensitive lookup: "new_post" gives NEW_POST, while
                         * "NEW_POST" or an unknown string gives null.
                         */
                        fun fromValue(value: String) = mapping[value]
            }
}
