package media.respawn.shared.authoring.test

/**
 * Where a rule problem sits inside the test under review. [field] is the model field id
 * to badge; it is `null` when nothing in the tree can carry the problem.
 */
public sealed interface TestLocation {

    /** Basic-Information (profile) problem. */
    public data class Info(public val field: String) : TestLocation

    /** Whole-question problem. */
    public data class Question(public val question: ElementKey, public val field: String?) : TestLocation

    /** Option problem scoped to one question. */
    public data class Option(
        public val question: ElementKey,
        public val option: ElementKey,
        public val field: String?,
    ) : TestLocation

    /** Result problem. */
    public data class Result(public val result: ElementKey, public val field: String?) : TestLocation
}
