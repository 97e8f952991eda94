package media.respawn.shared.authoring.test

private fun QuestionItem.option(key: ElementKey): OptionItem =
    options.firstOrNull { it.key == key } ?: unknown("option of question ${this.key.value}", key)

private fun requireNew(key: ElementKey, taken: List<ElementKey>) {
    // Both checks throw IllegalArgumentException, so a new key is never added to a document that
    // cannot be written back.
    require(key.isWritable) { "Not a writable key: ${key.value}" }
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
            if (!key.isWritable) reasons += ReadOnlyReason.KeyNotWritable(path(i))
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
