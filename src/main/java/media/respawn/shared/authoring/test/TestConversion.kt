/*
 * Converts between the server's test models and the editor's TestDocument and TestDisplay, in both
 * directions. Loaded tests and versions become a document, with keys wrapped as ElementKey and the
 * type parsed by TestType.of, plus a display that maps each picture id to its resolved media; an
 * EditorTest can also become a RemoteDraft built from both. Going the other way, toWriteInput and
 * toCreateInput both build their payloads through writable. writable rejects read-only documents
 * and unknown types, then normalizes the text so that both write paths send the same shape.
 */
package media.respawn.shared.authoring.test

import media.respawn.shared.api.models.EditorTest
import media.respawn.shared.api.models.EditorTestOption
import media.respawn.shared.api.models.EditorTestQuestion
import media.respawn.shared.api.models.EditorTestResult
import media.respawn.shared.api.models.ResolvedMedia
import media.respawn.shared.api.models.TestCreateInput
import media.respawn.shared.api.models.TestFields
import media.respawn.shared.api.models.TestFieldsInput
import media.respawn.shared.api.models.TestOptionInput
import media.respawn.shared.api.models.TestQuestionInput
import media.respawn.shared.api.models.TestResultInput
import media.respawn.shared.api.models.TestTypeInput
import media.respawn.shared.api.models.TestVersion
import media.respawn.shared.api.models.TestWriteInput
import media.respawn.shared.authoring.drafts.RemoteDraft

/** A loaded test as an editor document. */
public fun EditorTest.toDocument(): TestDocument = documentOf(TestStatus.of(status), fields, results, questions)

/**
 * A loaded test's media display from what the tree carries (resolved cover, result
 * pictures, each question's image and option pictures): picture ids live in the
 * document, the resolved media live here.
 */
public fun EditorTest.toDisplay(): TestDisplay = displayOf(fields, cover, results, questions)

/** A loaded test as a remote draft: its revision and a snapshot of its document and display. */
public fun EditorTest.toRemoteDraft(): RemoteDraft =
    RemoteDraft(revision = revision, snapshot = TestEditorFormat.snapshot(toDocument(), toDisplay()))

/** A test version as an editor document with the given [status]. */
public fun TestVersion.toDocument(status: TestStatus): TestDocument = documentOf(status, fields, results, questions)

/**
 * Builds the display the same way as the EditorTest overload, since both sources carry fields,
 * cover, results and questions.
 */
public fun TestVersion.toDisplay(): TestDisplay = displayOf(fields, cover, results, questions)

/**
 * The editor world's document as server writes' input. A read-only document is refused
 * with its reasons; the document is normalized first.
 */

/**
 * The write form of this document. [overwrite] true sends `overwrite: true`; false
 * leaves it out. [baseRevision] is sent either way.
 */
public fun TestDocument.toWriteInput(baseRevision: String, overwrite: Boolean): TestWriteInput {
    // If the document is read-only or of an unknown type, writable throws here, so no input object
    // is ever built.
    val write = writable()
    return TestWriteInput(
        baseRevision = baseRevision,
        overwrite = if (overwrite) true else null,
        fields = write.fields,
        results = write.results,
        questions = write.questions,
    )
}

/**
 * The document with its text trimmed and blank optional texts dropped: the form
 * writes send.
 */
public fun TestDocument.normalized(): TestDocument {
    // Trims the text and turns an empty result into null, so "  " becomes null and " a " becomes
    // "a".
    fun String.orNullIfBlank(): String? = jsTrim().ifEmpty { null }
    // The title is required, so it is only trimmed and may end up empty. categoryId is not
    // trimmed: only an exact "" becomes null.
    val normalizedInfo = info.copy(
        title = info.title.jsTrim(),
        description = info.description?.orNullIfBlank(),
        kicker = info.kicker?.orNullIfBlank(),
        categoryId = info.categoryId?.ifEmpty { null },
        seoTitle = info.seoTitle?.orNullIfBlank(),
        seoDescription = info.seoDescription?.orNullIfBlank(),
    )
    val results = results.map { result ->
        result.copy(title = result.title.jsTrim(), description = result.description?.orNullIfBlank())
    }
    // A question's description is trimmed but kept even when it ends up empty, unlike result and
    // option descriptions, which become null when blank.
    val questions = questions.map { question ->
        val questionDescription = question.description.jsTrim()
        val questionOptions = question.options.map { option ->
            option.copy(title = option.title.jsTrim(), description = option.description?.orNullIfBlank())
        }
        question.copy(description = questionDescription, options = questionOptions)
    }
    // Type, status, keys, media ids, points and flags pass through unchanged; only text fields
    // differ from the original.
    return copy(info = normalizedInfo, results = results, questions = questions)
}

/**
 * Builds the create payload from the same write set as toWriteInput, without a base revision or
 * overwrite flag.
 */
public fun TestDocument.toCreateInput(): TestCreateInput {
    val write = writable()
    return TestCreateInput(fields = write.fields, results = write.results, questions = write.questions)
}

/** The write set of the normalized document; fails for read-only documents and unknown types. */
private fun TestDocument.writable(): Writable {
    // The read-only check runs on the document as given, before normalization.
    val unserializable = readOnlyReasons()
    require(unserializable.isEmpty()) { "A read-only test is not written: $unserializable" }
    // A type the editor only knows as Other fails with IllegalStateException and includes its wire
    // value in the message.
    val typeInput = when (val type = type) {
        TestType.Quiz -> TestTypeInput.QUIZ
        TestType.Personality -> TestTypeInput.PERSONALITY
        is TestType.Other -> error("Unknown test type: ${type.wire}")
    }
    // This positional destructuring relies on info, results and questions being the third to fifth
    // components of TestDocument. Reordering those properties would silently change what is read
    // here.
    val (_, _, info, results, questions) = normalized()
    // ElementKey wrappers are unwrapped to their raw values here, and a missing resultKey stays
    // null.
    return Writable(
        fields = TestFieldsInput(
            type = typeInput,
            title = info.title,
            description = info.description,
            kicker = info.kicker,
            coverMediaId = info.coverMediaId,
            categoryId = info.categoryId,
            seoTitle = info.seoTitle,
            seoDescription = info.seoDescription,
            mixAnswers = info.mixAnswers,
            showCorrectAnswer = info.showCorrectAnswer,
        ),
        results = results.map { result ->
            TestResultInput(result.key.value, result.title, result.description, result.imageMediaId, result.points)
        },
        questions = questions.map { question ->
            TestQuestionInput(
                key = question.key.value,
                description = question.description,
                imageMediaId = question.imageMediaId,
                options = question.options.map { option ->
                    TestOptionInput(
                        key = option.key.value,
                        title = option.title,
                        description = option.description,
                        imageMediaId = option.imageMediaId,
                        isCorrect = option.isCorrect,
                        resultKey = option.resultKey?.value,
                    )
                },
            )
        },
    )
}

/**
 * Holds the three payload parts that the write input and the create input share.
 */
private data class Writable(
    val fields: TestFieldsInput,
    val results: List<TestResultInput>,
    val questions: List<TestQuestionInput>,
)

private fun documentOf(
    status: TestStatus,
    fields: TestFields,
    results: List<EditorTestResult>,
    questions: List<EditorTestQuestion>,
): TestDocument = TestDocument(
    type = TestType.of(fields.type),
    status = status,
    info = TestInfo(
        title = fields.title,
        description = fields.description,
        kicker = fields.kicker,
        coverMediaId = fields.coverMediaId,
        categoryId = fields.categoryId,
        seoTitle = fields.seoTitle,
        seoDescription = fields.seoDescription,
        mixAnswers = fields.mixAnswers,
        showCorrectAnswer = fields.showCorrectAnswer,
    ),
    results = results.map { result ->
        ResultItem(ElementKey(result.key), result.title, result.description, result.imageMediaId, result.points)
    },
    questions = questions.map { question ->
        QuestionItem(
            key = ElementKey(question.key),
            description = question.description,
            imageMediaId = question.imageMediaId,
            options = question.options.map { option ->
                OptionItem(
                    key = ElementKey(option.key),
                    title = option.title,
                    description = option.description,
                    imageMediaId = option.imageMediaId,
                    isCorrect = option.isCorrect,
                    resultKey = option.resultKey?.let(::ElementKey),
                )
            },
        )
    },
)

/**
 * Gathers every resolved picture the tree carries into a single map keyed by media id.
 */
private fun displayOf(
    fields: TestFields,
    cover: ResolvedMedia?,
    results: List<EditorTestResult>,
    questions: List<EditorTestQuestion>,
): TestDisplay {
    val images = mutableMapOf<String, ResolvedMedia>()

    fun add(mediaId: String?, media: ResolvedMedia?) {
        // A picture is recorded only when both its id and its media are present, so unresolved or
        // absent images are skipped.
        if (mediaId != null && media != null) images[mediaId] = media
    }

    // Later entries overwrite earlier ones. If the cover and an option share the same media id,
    // the map keeps the option's media.
    add(fields.coverMediaId, cover)
    for (result in results) add(result.imageMediaId, result.image)
    for (question in questions) {
        add(question.imageMediaId, question.image)
        // Option pictures are added after their question's own image, so they win on a shared id.
        for (option in question.options) add(option.imageMediaId, option.image)
    }
    return TestDisplay(images)
}
