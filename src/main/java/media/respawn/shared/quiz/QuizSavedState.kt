/*
 * Converts QuizProgress and QuizFilter to JSON text and back through one shared Json instance.
 */
package media.respawn.shared.quiz

import kotlinx.serialization.json.Json

/**
 * The JSON save format, in one place.
 */
object QuizSavedState {
    /**
     * With default settings, properties still at their default values are left out when encoding,
     * and decoding rejects unknown keys.
     */
    private val json = Json

    fun encode(progress: QuizProgress): String =
        json.encodeToString(QuizProgress.serializer(), progress)

    fun decodeProgress(text: String): QuizProgress =
        json.decodeFromString(QuizProgress.serializer(), text)

    fun encode(filter: QuizFilter): String =
        json.encodeToString(QuizFilter.serializer(), filter)

    fun decodeFilter(text: String): QuizFilter =
        json.decodeFromString(QuizFilter.serializer(), text)
}
