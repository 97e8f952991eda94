package media.respawn.shared.authoring.test

/**
 * One reason a test can't be published yet.
 */
sealed interface ReadinessIssue {
    /** The category is unset. */
    data object CategoryMissing : ReadinessIssue

    /** The test title is too short. */
    data object TitleTooShort : ReadinessIssue

    /** The test title is too long. */
    data object TitleTooLong : ReadinessIssue

    /** The test description is too long. */
    data object DescriptionTooLong : ReadinessIssue

    /** There are no questions yet. */
    data object NoQuestions : ReadinessIssue

    /** The test has too many questions. */
    data object TooManyQuestions : ReadinessIssue

    /** Question [question] (shown as [number]) carries no question text. */
    data class QuestionTextMissing(val question: ElementKey, val number: Int) : ReadinessIssue

    /** Question [question]'s text is too long. */
    data class QuestionTextTooLong(val question: ElementKey, val number: Int) : ReadinessIssue

    /** Question [question] has too few options; [filled] of them are filled. */
    data class TooFewOptions(val question: ElementKey, val number: Int, val filled: Int) : ReadinessIssue

    /** Question [question] has too many options. */
    data class TooManyOptions(val question: ElementKey, val number: Int) : ReadinessIssue

    /** Question [question] has no correct option. */
    data class NoCorrectOption(val question: ElementKey, val number: Int) : ReadinessIssue

    /** The [options] on question [question] lead to no result. */
    data class OptionsWithoutResult(
        val question: ElementKey,
        val number: Int,
        val options: List<ElementKey>,
    ) : ReadinessIssue

    /** Result [result] has no threshold. */
    data class ThresholdMissing(val result: ElementKey, val number: Int) : ReadinessIssue

    /** Result [result]'s threshold is past the [max] the test can reach. */
    data class ThresholdOutOfRange(val result: ElementKey, val number: Int, val max: Int) : ReadinessIssue

    /** Result [result]'s threshold of [points] is already taken by another result. */
    data class ThresholdTaken(val result: ElementKey, val number: Int, val points: Int) : ReadinessIssue

    /** No result is named. */
    data object NoNamedResult : ReadinessIssue

    /** The test has too many results. */
    data object TooManyResults : ReadinessIssue

    /** Option [option] on question [question] is blank. */
    data class EmptyOption(val question: ElementKey, val option: ElementKey) : ReadinessIssue

    /** An option title on question [question] is too long. */
    data class OptionTitleTooLong(val question: ElementKey, val number: Int) : ReadinessIssue

    /** An option description on question [question] is too long. */
    data class OptionDescriptionTooLong(val question: ElementKey, val number: Int) : ReadinessIssue

    /** Result [result] is empty. */
    data class EmptyResult(val result: ElementKey) : ReadinessIssue

    /** Result [result]'s title is too long. */
    data class ResultTitleTooLong(val result: ElementKey) : ReadinessIssue

    /** Result [result]'s description is too long. */
    data class ResultDescriptionTooLong(val result: ElementKey) : ReadinessIssue
}
