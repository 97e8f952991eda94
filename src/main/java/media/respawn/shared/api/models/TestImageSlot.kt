package media.respawn.shared.api.models

import kotlinx.serialization.SerialName

/**
 * Куда именно применяется картинка.
 */
enum class TestImageSlot(
    val value: String,
) {
    @SerialName(value = "cover")
    COVER("cover"),
    @SerialName(value = "result")
    RESULT("result"),
    @SerialName(value = "question")
    QUESTION("question"),
    @SerialName(value = "option")
    OPTION("option"),
    ;

    /**
     * Prints the wire string, e.g. "cover".
     */
    override fun toString(): String = value

    companion object {
        private val mapping = entries.associateBy { it.value }

        /** Слот по строковому значению или null, если такого нет. */
        fun fromValue(value: String) = mapping[value]
    }
}
