package media.respawn.shared.quiz

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Catalog sort order, with its raw string value. */
@Serializable
enum class QuizSort(val raw: String) {
    /**
     * Each serial name equals its raw value; keep them in step.
     */
    @SerialName("new") New("new"),
    @SerialName("popular") Popular("popular"),
}
