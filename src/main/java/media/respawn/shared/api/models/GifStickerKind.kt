/*
 * Pairs each kind with its wire string, which toString also returns; fromValue gives null for
 * strings not listed.
 */
package media.respawn.shared.api.models

enum class GifStickerKind(val value: String) {
    GIF("gif"),
    STICKER("sticker");
    override fun toString(): String = value
    companion object {
        private val mapping = entries.associateBy { it.value }
        fun fromValue(value: String) = mapping[value]
    }
}
