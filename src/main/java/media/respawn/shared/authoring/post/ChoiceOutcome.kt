/*
 * Four singleton cases let a `when` over a choice result be exhaustive without an else branch.
 */
package media.respawn.shared.authoring.post

/** Outcome of a choice decision. */
public sealed interface ChoiceOutcome {
    public data object Chosen : ChoiceOutcome

    public data object Closed : ChoiceOutcome

    public data object NoConflict : ChoiceOutcome

    public data object Locked : ChoiceOutcome
}
