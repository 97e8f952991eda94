package media.respawn.shared.api.models

public enum class OAuthHandoffProvider(public val value: String) {
    YANDEX("yandex");

    override fun toString(): String = value

    public companion object {
        private val mapping: Map<String, OAuthHandoffProvider> = entries.associateBy { it.value }
        /**
         * Returns null for unknown strings; matching is exact and case-sensitive.
         */
        public fun fromValue(value: String): OAuthHandoffProvider? = mapping[value]
    }
}
