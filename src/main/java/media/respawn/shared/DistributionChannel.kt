package media.respawn.shared

/**
 * The app's distribution channel, identified by its stable [id].
 */
enum class DistributionChannel(val id: String) {
    /**
     * fromId compares these ids exactly, so changing one makes lookups of the old string throw.
     */
    RUSTORE("rustore"),
    PLAY("play"),
    SITE("site");

    companion object {
        /**
         * Reverse lookup of [id]; the inverse of the listing in the
         * declaration. An unknown id throws.
         */
        fun fromId(id: String): DistributionChannel =
            entries.firstOrNull { it.id == id }
                ?: throw IllegalArgumentException("Unknown distribution channel id: '$id'")
    }
}
