/*
 * Sticker categories, each holding a lowercase string that toString returns and fromValue looks
 * up.
 */
package media.respawn.shared.api.models

enum class GifStickerCategory(val value: String) {
    LAUGH("laugh"),
    LOVE("love"),
    SHOCK("shock"),
    SAD("sad"),
    ANGRY("angry"),
    NEUTRAL("neutral");

    override fun toString(): String = value

    companion object {
        private val mapping = entries.associateBy(GifStickerCategory::value)

        /**
         * Lookup is exact and case-sensitive: "laugh" gives LAUGH, while "Laugh" or unknown text
         * gives null.
         */
        fun fromValue(value: String): GifStickerCategory? = mapping[value]
    }
}
