package media.respawn.shared.quiz

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Quiz type filter; [raw] is the server-side value. */
@Serializable
enum class QuizTypeFilter(val raw: String) {
    /**
     * SerialName equals raw, so serialized and server values match.
     */
    @SerialName("quiz") Quiz("quiz"),
    @SerialName("personality") Personality("personality"),
}
