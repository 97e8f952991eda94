package media.respawn.shared.authoring.test

import media.respawn.shared.api.models.ErrorIssue

/**
 * Segment count of a bare questions.N.options path; the option index is also segment 3, counting
 * from 0.
 */
private const val OPTIONS_LIST = 3
private const val OPTION_INDEX = 3

/**
 * Преобразует путь [ErrorIssue.path] сервера в [TestLocation].
 *
 * Пути вида `body.questions.0.answer`, `body.results.2.title`, `body.fields.description`
 * разбираются по первому сегменту (`fields`/`questions`/`results`). Возвращает `null`, если
 * путь не относится к телу теста или указывает на несуществующий элемент.
 */
fun TestDocument.locate(issue: ErrorIssue): TestLocation? {
    // Turns body.results.2.title into results.2.title; a bare body path becomes empty and yields
    // null.
    val path = issue.path.removePrefix("body").removePrefix(".")
    if (path.isEmpty()) return null
    val parts = path.split('.')
    return when (parts.first()) {
        "fields" -> parts.getOrNull(1)?.let { field -> TestLocation.Info(field) }
        "results" -> {
            val result = results.at(parts, 1) ?: return null
            TestLocation.Result(result.key, parts.getOrNull(2))
        }
        "questions" -> locateInQuestion(parts)
        else -> null
    }
}

private fun TestDocument.locateInQuestion(parts: List<String>): TestLocation? {
    val question = questions.at(parts, 1) ?: return null
    val slot = parts.getOrNull(2)
    if (slot != "options") return TestLocation.Question(question.key, slot)

    // questions.N.options без индекса варианта адресуется к самому вопросу.
    if (parts.size == OPTIONS_LIST) return TestLocation.Question(question.key, "options")
    // For questions.1.options.4.text this is option 4 of question 1, with slot text.
    val option = question.options.at(parts, OPTION_INDEX) ?: return null
    return TestLocation.Option(question.key, option.key, parts.getOrNull(4))
}

/**
 * A non-numeric or out-of-range segment gives null rather than an exception.
 */
private fun <T> List<T>.at(parts: List<String>, index: Int): T? =
    parts.getOrNull(index)?.toIntOrNull()?.let { getOrNull(it) }
