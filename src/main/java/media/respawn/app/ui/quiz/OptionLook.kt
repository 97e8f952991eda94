package media.respawn.app.ui.quiz

/**
 * How one answer option is drawn on the play screen.
 *
 * - [Idle]: not chosen, nothing checked yet.
 * - [Selected]: the chosen answer of a test without instant check.
 * - [Pending]: the option whose instant check is running.
 * - [Right]: the correct option that was not chosen.
 * - [RightChosen]: the chosen option, checked correct.
 * - [Wrong]: the chosen option, checked wrong.
 * - [Dim]: any other option once the question is checked.
 */
enum class OptionLook {
    Idle,
    Selected,
    Pending,
    Right,
    RightChosen,
    Wrong,
    Dim,
}
