/*
 * Runs TestChecklist.check on a test document and compares the exact list of ReadinessIssue values
 * it returns. Every case starts from the complete document that `written` builds, then changes one
 * thing (a result's points, a result's title or the document's status) so that one issue is
 * expected.
 */
package media.respawn.shared.authoring.test

import org.junit.Assert.assertEquals
import org.junit.Test

/** Readiness checks of the test editor, run before a test is submitted or saved in place. */
class TestChecklistTest {

    /**
     * Fixed keys let the expected issues name the exact question, option or result they refer to.
     */
    private val q = ElementKey("question-1")
    private val a = ElementKey("option-a1")
    private val b = ElementKey("option-b1")
    private val blank = ElementKey("option-c1")
    private val low = ElementKey("result-low")
    private val high = ElementKey("result-high")

    /** A two-option question, with a third option left blank, and two named results. */
    private fun written(type: TestType): TestDocument =
        TestDocument.new(type)
            .withInfo(TestInfo.Empty.copy(title = "Кто ты из героев", categoryId = "games"))
            .addResult(low).updateResult(low) { it.copy(title = "Новичок", points = 0) }
            .addResult(high).updateResult(high) { it.copy(title = "Ветеран", points = 1) }
            .addQuestion(q).updateQuestion(q) { it.copy(description = "Ваш первый шутер?") }
            .addOption(q, a).updateOption(q, a) { it.copy(title = "Doom", isCorrect = true, resultKey = high) }
            .addOption(q, b).updateOption(q, b) { it.copy(title = "Quake", resultKey = low) }
            .addOption(q, blank)

    @Test
    fun aCompleteQuizIsReadyAndItsBlankOptionIsDroppedOnSubmission() {
        // The third option was added but never filled in, yet a draft quiz still passes with no
        // issues.
        assertEquals(emptyList<ReadinessIssue>(), TestChecklist.check(written(TestType.Quiz)))
    }

    @Test
    fun quizThresholdsMustBeDistinctAndWithinTheQuestionCount() {
        // Moving high down to 0 points puts it on the same threshold that low already holds.
        val doc = written(TestType.Quiz).updateResult(high) { it.copy(points = 0) }
        // Only high is named in the issue, not low, which held 0 first.
        assertEquals(listOf(ReadinessIssue.ThresholdTaken(high, 2, 0)), TestChecklist.check(doc))
        // The document has one question, so 2 points is past a question count of 1.
        val far = written(TestType.Quiz).updateResult(high) { it.copy(points = 2) }
        assertEquals(listOf(ReadinessIssue.ThresholdOutOfRange(high, 2, 1)), TestChecklist.check(far))
    }

    @Test
    fun personalityOptionsMustLeadToANamedResult() {
        // A title of a single space counts as unnamed, so option b, which leads to low, no longer
        // reaches a named result.
        val doc = written(TestType.Personality).updateResult(low) { it.copy(title = " ") }
        // Option a still leads to high, so only b appears in the issue's list.
        assertEquals(listOf(ReadinessIssue.OptionsWithoutResult(q, 1, listOf(b))), TestChecklist.check(doc))
    }

    @Test
    fun aPublishedTestReportsBlankOptionsInsteadOfDroppingThem() {
        // This is the same document as the passing quiz, with only the status changed to
        // Published.
        val doc = written(TestType.Quiz).copy(status = TestStatus.Published)
        // Once published, the blank option is reported as an issue instead of passing unnoticed.
        assertEquals(listOf(ReadinessIssue.EmptyOption(q, blank)), TestChecklist.check(doc))
    }
}
