package media.respawn.app.ui.editor.test

import media.respawn.shared.authoring.test.ElementKey
import media.respawn.shared.authoring.test.TestDocument

/**
 * A place a picked photo can land in a test. The cover, a question's image, an answer
 * option's image and a result's picture all share this one name.
 */
sealed interface TestImageSlot {
    /** The picture currently in this slot, `null` if none. */
    fun mediaIdIn(document: TestDocument): String?

    /** The document with [mediaId] in this slot. */
    fun set(document: TestDocument, mediaId: String?): TestDocument

    /** Whether this slot still exists in [document]. The cover always exists. */
    fun existsIn(document: TestDocument): Boolean

    /** The cover photo. */
    data object Cover : TestImageSlot {
        override fun mediaIdIn(document: TestDocument) = document.info.coverMediaId
        override fun set(document: TestDocument, mediaId: String?) =
            document.withInfo(document.info.copy(coverMediaId = mediaId))
        override fun existsIn(document: TestDocument) = true
    }

    /** An answer option's own picture. */
    data class Option(
        val question: ElementKey,
        val option: ElementKey,
    ) : TestImageSlot {
        /**
         * A missing question, a missing option and an option with no picture all give `null`, so
         * `null` alone does not show that the slot is gone. Check [existsIn] for that.
         */
        override fun mediaIdIn(document: TestDocument) = document.questions
            .firstOrNull { it.key == question }?.options
            ?.firstOrNull { it.key == option }?.imageMediaId
        override fun set(document: TestDocument, mediaId: String?) =
            document.updateOption(question, option) { it.copy(imageMediaId = mediaId) }
        /**
         * `orEmpty` turns a missing question into no options, so the answer is false rather than
         * null.
         */
        override fun existsIn(document: TestDocument): Boolean =
            document.questions.firstOrNull { it.key == question }?.options
                .orEmpty().any { it.key == option }
    }

    /** A question's own picture. */
    data class Question(val question: ElementKey) : TestImageSlot {
        /**
         * Also `null` when the question is gone, not only when it has no picture.
         */
        override fun mediaIdIn(document: TestDocument) =
            document.questions.firstOrNull { it.key == question }?.imageMediaId
        override fun set(document: TestDocument, mediaId: String?) =
            document.updateQuestion(question) { it.copy(imageMediaId = mediaId) }
        override fun existsIn(document: TestDocument) = document.questions.any { it.key == question }
    }

    /** A result's own picture. */
    data class Result(val result: ElementKey) : TestImageSlot {
        /**
         * Likewise `null` for a removed result as for one with no picture.
         */
        override fun mediaIdIn(document: TestDocument) =
            document.results.firstOrNull { it.key == result }?.imageMediaId
        override fun set(document: TestDocument, mediaId: String?) =
            document.updateResult(result) { it.copy(imageMediaId = mediaId) }
        override fun existsIn(document: TestDocument) = document.results.any { it.key == result }
    }
}
