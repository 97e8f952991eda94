package media.respawn.shared.authoring.test

import kotlinx.serialization.Serializable

/**
 * A single test — type, lifecycle status, information dialog, possible results, and
 * questions.
 *
 * It enforces the *kind of a single change*, never the *completeness* of the whole.
 *
 * ### The two kinds of invariants
 *
 * The local ones are transactional: they run inside every method and a violation throws
 * `IllegalArgumentException` — no such state is modellable. Among them are the threshold
 * bounds (0..100), the cap on possible results (30) and on questions (100), and that the
 * result a selected option points to must exist.
 *
 * The whole-structure ones have no effect on their own: the empty test is valid,
 * dangling `resultKey` values while editing are legal. Where one change fixes them at the
 * same time — [removeResult] strips `resultKey` values pointing to the result being deleted
 * itself — it does so.
 */
@Serializable
public data class TestDocument(
    val type: TestType,
    val status: TestStatus,
    val info: TestInfo,
    val results: List<ResultItem>,
    val questions: List<QuestionItem>,
) {
    /** Why the test is only readable right now — computed, not stored. */
    public fun readOnlyReasons(): List<ReadOnlyReason> = readOnlyReasonsOf(this)

    /** Only a draft may change its type. */
    val canChangeType: Boolean
        get() = status == TestStatus.Draft

    /** The question with [key], or throws ([unknown]) — a key is always looked up to exist. */
    public fun question(key: ElementKey): QuestionItem =
        questions.firstOrNull { it.key == key } ?: unknown("question", key)

    /** The possible result with [key], or throws ([unknown]). */
    public fun result(key: ElementKey): ResultItem =
        results.firstOrNull { it.key == key } ?: unknown("result", key)

    // region Type and information

    /**
     * The test type may only be set on a *draft*.
     */
    public fun withType(type: TestType): TestDocument {
        require(canChangeType) {
            "The type of a ${status.wire} test does not change"
        }
        // The status check runs first, so a non-draft test reports the status message even when
        // the type is also Other.
        require(type !is TestType.Other) { "Unknown test type: ${type.wire}" }
        return copy(type = type)
    }

    /**
     * Unlike the type, info is replaced in any status, with no draft check.
     */
    public fun withInfo(info: TestInfo): TestDocument = copy(info = info)

    // endregion

    // region Questions

    /** A fresh, empty question — text and options are filled later. */
    public fun addQuestion(key: ElementKey = ElementKey.random()): TestDocument {
        // Checked before adding, so the 100th question can still be added and only the 101st
        // throws.
        require(questions.size < TestLimits.MAX_QUESTIONS) { "A test has at most 100 questions" }
        requireNew(key, questions.map { it.key })
        return copy(questions = questions + QuestionItem(key = key, description = "", imageMediaId = null, options = emptyList()))
    }

    public fun removeQuestion(key: ElementKey): TestDocument {
        val item = question(key)
        // Keys are unique via requireNew, so removing by equality drops exactly this question.
        return copy(questions = questions - item)
    }

    public fun moveQuestion(key: ElementKey, toIndex: Int): TestDocument =
        copy(questions = questions.moved(question(key), toIndex))

    /** Replaces a question, keeping its key and options; changes on those go elsewhere. */
    public fun updateQuestion(key: ElementKey, change: (QuestionItem) -> QuestionItem): TestDocument {
        val old = question(key)
        val new = change(old)
        // Options are guarded here so edits cannot bypass addOption and updateOption, where the
        // 12-option cap, unique keys and the resultKey check are enforced.
        require(new.key == old.key && new.options == old.options) { "A question's key and options change apart" }
        return replaceQuestion(new)
    }

    // endregion

    // region Options

    /**
     * A fresh, empty option. A question has at most 12 options.
     */
    public fun addOption(questionKey: ElementKey, key: ElementKey = ElementKey.random()): TestDocument {
        val question = question(questionKey)
        // The question lookup above throws for an unknown question before this cap is checked.
        require(question.options.size < TestLimits.MAX_OPTIONS_PER_QUESTION) { "A question has at most 12 options" }
        requireNew(key, question.options.map { it.key })
        val option = OptionItem(key = key, title = "", null, null, false, null)
        return replaceQuestion(question.copy(options = question.options + option))
    }

    public fun removeOption(questionKey: ElementKey, key: ElementKey): TestDocument {
        val question = question(questionKey)
        return replaceQuestion(question.copy(options = question.options - question.option(key)))
    }

    public fun moveOption(questionKey: ElementKey, key: ElementKey, toIndex: Int): TestDocument {
        val question = question(questionKey)
        return replaceQuestion(question.copy(options = question.options.moved(question.option(key), toIndex)))
    }

    /**
     * Replaces an option; its `resultKey` must point to an existing possible result (local
     * invariant). The key does not change.
     */
    public fun updateOption(
        questionKey: ElementKey,
        key: ElementKey,
        change: (OptionItem) -> OptionItem,
    ): TestDocument {
        val question = question(questionKey)
        val new = change(question.option(key))
        require(new.key == key) { "An option's key does not change" }
        // Only checked for its throw: a non-null resultKey must name an existing result, while
        // null is always allowed, so an option may point to no result.
        new.resultKey?.let { result(it) }
        return replaceQuestion(question.copy(options = question.options.map { if (it.key == key) new else it }))
    }

    // endregion

    // region Results

    /** A fresh, empty possible result. */
    public fun addResult(key: ElementKey = ElementKey.random()): TestDocument {
        // As with questions, the cap check comes first, so 30 results is reachable and the 31st
        // add throws.
        require(results.size < TestLimits.MAX_RESULTS) { "A test has at most 30 results" }
        requireNew(key, results.map { it.key })
        return copy(results = results + ResultItem(key = key, title = "", null, null, null))
    }

    /**
     * Removes a possible result; `resultKey` values pointing to it are cleaned up by the
     * same transaction.
     */
    public fun removeResult(key: ElementKey): TestDocument {
        // Looked up first so an unknown key throws instead of silently changing nothing; the
        // cleanup then walks every option of every question.
        val item = result(key)
        return copy(
            results = results - item,
            questions = questions.map { q ->
                q.copy(options = q.options.map { o -> if (o.resultKey == key) o.copy(resultKey = null) else o })
            },
        )
    }

    public fun moveResult(key: ElementKey, toIndex: Int): TestDocument =
        copy(results = results.moved(result(key), toIndex))

    /** Replaces a result; the key does not change, a threshold is within 0..100 (local invariant). */
    public fun updateResult(key: ElementKey, change: (ResultItem) -> ResultItem): TestDocument {
        val new = change(result(key))
        require(new.key == key) { "A result's key does not change" }
        // A null threshold is left unchecked; otherwise both ends count, so 0 and 100 pass and 101
        // throws.
        new.points?.let { require(it in 0..100) { "A threshold is within 0..100" } }
        // Mapping in place keeps the result's position in the list.
        return copy(results = results.map { if (it.key == key) new else it })
    }

    // endregion

    private fun replaceQuestion(question: QuestionItem): TestDocument =
        copy(questions = questions.map { if (it.key == question.key) question else it })

    public companion object {
        /** A new, empty draft of a known [type]. */
        public fun new(type: TestType): TestDocument {
            // Same rule as withType; a new test always starts as a draft with no results or
            // questions.
            require(type !is TestType.Other) { "Unknown test type: ${type.wire}" }
            return TestDocument(
                type = type,
                status = TestStatus.Draft,
                info = TestInfo.Empty,
                results = emptyList(),
                questions = emptyList(),
            )
        }
    }
}

private fun QuestionItem.option(key: ElementKey): OptionItem =
    options.firstOrNull { it.key == key } ?: unknown("option of question ${this.key.value}", key)

private fun requireNew(key: ElementKey, taken: List<ElementKey>) {
    // Both checks throw IllegalArgumentException, so a new key is never added to a document that
    // cannot be written back.
    require(key.isWritable()) { "Not a writable key: ${key.value}" }
    require(key !in taken) { "The key ${key.value} is taken" }
}

/**
 * Every reason this document cannot be written back. Empty when there is none.
 */
internal fun readOnlyReasonsOf(document: TestDocument): List<ReadOnlyReason> {
    val reasons = mutableListOf<ReadOnlyReason>()

    // Flags unwritable and repeated keys, each named by its [path].
    fun keys(all: List<ElementKey>, path: (Int) -> String) {
        val seen = mutableSetOf<ElementKey>()
        all.forEachIndexed { i, key ->
            if (!key.isWritable()) reasons += ReadOnlyReason.KeyNotWritable(path(i))
            // The first occurrence of a key is accepted and each later repeat is flagged, so a key
            // that is both unwritable and repeated yields two reasons.
            if (!seen.add(key)) reasons += ReadOnlyReason.DuplicateKey(path(i))
        }
    }

    (document.type as? TestType.Other)?.let {
        reasons.add(ReadOnlyReason.UnknownType(it.wire))
    }
    (document.status as? TestStatus.Other)?.let { reasons.add(ReadOnlyReason.UnknownStatus(it.wire)) }
    keys(document.results.map { it.key }) { "results.$it.key" }
    document.results.forEachIndexed { i, r ->
        val points = r.points
        // Points outside 0..100 cannot be written back.
        if (points != null && points !in 0..100) reasons.add(ReadOnlyReason.PointsOutOfRange("results.$i.points"))
    }
    keys(document.questions.map { it.key }) { "questions.$it.key" }

    // Options may point at any result key, including one that is itself repeated or unwritable.
    val resultKeys = document.results.map { it.key }.toSet()
    document.questions.forEachIndexed { i, question ->
        keys(question.options.map { it.key }) {
            "questions.$i.options.$it.key"
        }
        question.options.forEachIndexed { j, option ->
            val referenced = option.resultKey
            if (referenced != null && referenced !in resultKeys) {
                reasons.add(ReadOnlyReason.UnknownResult("questions.$i.options.$j.resultKey"))
            }
        }
    }
    return reasons
}

private fun unknown(what: String, key: ElementKey): Nothing =
    throw IllegalArgumentException("No $what ${key.value}")

/**
 * Moves [item] to [toIndex]. An index outside the list is rejected.
 */
internal fun <T> List<T>.moved(item: T, toIndex: Int): List<T> {
    // The index is checked against the list before removal, so the last valid position puts the
    // item at the end.
    require(toIndex in indices) { "No position $toIndex among $size" }
    // Removes only the first equal element. Moving a to 2 in [a, b, c] leaves [b, c] here and
    // gives [b, c, a].
    val without = this - item
    return without.subList(0, toIndex) + item + without.subList(toIndex, without.size)
}
