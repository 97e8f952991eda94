package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

/** Ответ на один вопрос теста: id вопроса и выбранный вариант. */
@Serializable
data class TestAnswer(
    val questionId: String,
    val optionId: String,
)
