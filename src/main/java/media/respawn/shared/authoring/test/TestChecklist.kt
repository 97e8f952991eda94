/*
 * Checks a test draft before publishing and returns the list of readiness issues it finds; an
 * empty list means none were found. For a Published document, check runs inPlace, which reports
 * every result and answer option whose title is blank. For any other status it runs submission,
 * which quietly drops blank results and options before the structure check. Both paths add the
 * category, structure and description-length checks. Every blank test uses jsTrim, so a title made
 * only of whitespace counts as empty.
 */
package media.respawn.shared.authoring.test

// Чистая проверка черновика перед публикацией.

// `trim()` JS-класса: срезает как String.prototype.trim() — все кодовые единицы
// с boolean-свойством WhiteSpace (пробелы, управляющие, NBSP, LS/PS, BOM).
private val JS_WHITE_SPACE = setOf(
    '\u0009', '\u000A', '\u000B', '\u000C', '\u000D', '\u0020', '\u00A0', '\u1680',
    '\u2028', '\u2029', '\u202F', '\u205F', '\u3000', '\uFEFF'
) + ('\u2000'..'\u200A')

internal fun String.jsTrim(): String = trim { it in JS_WHITE_SPACE }

object TestChecklist {

    fun check(document: TestDocument): List<ReadinessIssue> =
        if (document.status == TestStatus.Published) inPlace(document) else submission(document)

    /** In-place (Published): пустые результаты/варианты + общие разделы. */
    private fun inPlace(doc: TestDocument): List<ReadinessIssue> {
        // Each blank result and each blank option gets its own issue, identified by the result key
        // or by the question key plus the option key.
        val empties = doc.results
            .filter { it.title.jsTrim().isEmpty() }
            .map { ReadinessIssue.EmptyResult(it.key) } +
            doc.questions.flatMap { q ->
                q.options.filter { it.title.jsTrim().isEmpty() }
                    .map { ReadinessIssue.EmptyOption(q.key, it.key) }
            }
        // Here structure sees the unpruned document, so blank results still count toward
        // MAX_RESULTS.
        return empties + category(doc) + structure(doc) + texts(doc)
    }

    /** Submission: пустые срезаются молча + общие разделы. */
    private fun submission(doc: TestDocument): List<ReadinessIssue> {
        // copy leaves doc unchanged, and only structure sees the pruned version; category and
        // texts still read the original, so a blank option with an overlong description is still
        // reported.
        val pruned = doc.copy(
            results = doc.results.filter { it.title.jsTrim().isNotEmpty() },
            questions = doc.questions.map { q ->
                q.copy(options = q.options.filter { it.title.jsTrim().isNotEmpty() })
            }
        )
        return structure(pruned) + category(doc) + texts(doc)
    }

    /** Потолки длины описаний: теста, результатов и вариантов ответа. */
    private fun texts(doc: TestDocument): List<ReadinessIssue> {
        // A null description passes, and the untrimmed length is what gets compared.
        fun String?.tooLong(): Boolean = this != null && this.length > TestLimits.MAX_TEXT_LENGTH

        val out = mutableListOf<ReadinessIssue>()
        if (doc.info.description.tooLong()) out += ReadinessIssue.DescriptionTooLong
        doc.results.forEach {
            if (it.description.tooLong()) out += ReadinessIssue.ResultDescriptionTooLong(it.key)
        }
        doc.questions.forEachIndexed { qi, q ->
            if (q.options.any { it.description.tooLong() }) {
                // There is one issue per question however many of its options are too long, with a
                // 1-based question number.
                out += ReadinessIssue.OptionDescriptionTooLong(q.key, qi + 1)
            }
        }
        return out
    }

    /** У теста обязана быть категория. */
    private fun category(doc: TestDocument): List<ReadinessIssue> =
        if (doc.info.categoryId.isNullOrEmpty()) listOf(ReadinessIssue.CategoryMissing) else emptyList()

    private fun structure(doc: TestDocument): List<ReadinessIssue> {
        val out = mutableListOf<ReadinessIssue>()

        // The minimum is checked on the trimmed title and the maximum on the raw title, so
        // surrounding spaces count toward the ceiling.
        if (doc.info.title.jsTrim().length < TestLimits.MIN_TITLE_LENGTH) out += ReadinessIssue.TitleTooShort
        if (doc.info.title.length > TestLimits.MAX_TEXT_LENGTH) out += ReadinessIssue.TitleTooLong

        // Результат учитывается, только если у него непустой заголовок.
        val named = doc.results.filter { it.title.jsTrim().isNotEmpty() }
        val wired = named.map { it.key }.toSet()

        if (wired.isEmpty()) out += ReadinessIssue.NoNamedResult
        if (doc.results.size > TestLimits.MAX_RESULTS) out += ReadinessIssue.TooManyResults
        doc.results.forEach { r ->
            if (r.title.length > TestLimits.MAX_TEXT_LENGTH) out += ReadinessIssue.ResultTitleTooLong(r.key)
        }

        if (doc.questions.isEmpty()) out += ReadinessIssue.NoQuestions
        if (doc.questions.size > TestLimits.MAX_QUESTIONS) out += ReadinessIssue.TooManyQuestions

        // Пороги квизовых результатов: каждый — целое в [0..N], уникальное.
        if (doc.type == TestType.Quiz) {
            val seen = mutableSetOf<Int>()
            // ri indexes named results only: if the second of three results is blank, the third is
            // reported as number 2.
            named.forEachIndexed { ri, r ->
                val p = r.points
                // Only the first matching branch runs. With 4 questions, points 5 is out of range
                // and never enters seen. With points 0, 2, 2, the third result gets
                // ThresholdTaken(…, 2).
                when {
                    p == null -> out += ReadinessIssue.ThresholdMissing(r.key, ri + 1)
                    p !in 0..doc.questions.size -> out += ReadinessIssue.ThresholdOutOfRange(r.key, ri + 1, doc.questions.size)
                    !seen.add(p) -> out += ReadinessIssue.ThresholdTaken(r.key, ri + 1, p)
                }
            }
        }

        doc.questions.forEachIndexed { qi, q ->
            val n = qi + 1
            if (q.description.jsTrim().isEmpty()) out += ReadinessIssue.QuestionTextMissing(q.key, n)
            if (q.description.length > TestLimits.MAX_TEXT_LENGTH) out += ReadinessIssue.QuestionTextTooLong(q.key, n)
            if (q.options.size > TestLimits.MAX_OPTIONS_PER_QUESTION) out += ReadinessIssue.TooManyOptions(q.key, n)
            if (q.options.any { it.title.length > TestLimits.MAX_TEXT_LENGTH }) out += ReadinessIssue.OptionTitleTooLong(q.key, n)

            // Options with blank titles are ignored here: titles "Yes" and " " give TooFewOptions
            // with a count of 1.
            val answered = q.options.filter { it.title.jsTrim().isNotEmpty() }
            if (answered.size < 2) out += ReadinessIssue.TooFewOptions(q.key, n, answered.size)
            if (doc.type == TestType.Quiz && answered.none { it.isCorrect }) {
                out += ReadinessIssue.NoCorrectOption(q.key, n)
            }
            if (doc.type == TestType.Personality) {
                // An option is orphaned if its resultKey is null or names a result without a
                // title, and all orphans of a question go into one issue.
                val orphan = answered.filter { it.resultKey == null || it.resultKey !in wired }
                if (orphan.isNotEmpty()) {
                    out += ReadinessIssue.OptionsWithoutResult(q.key, n, orphan.map { it.key })
                }
            }
        }
        return out
    }
}
