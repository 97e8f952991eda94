package media.respawn.app.ui.account

import androidx.compose.foundation.text.input.KeyboardActionHandler

/**
 * A [KeyboardActionHandler] that forwards to a function; two are equal when their functions are.
 */
private class KeyboardActionFunctionAdapter(
    private val function: (() -> Unit) -> Unit,
) : KeyboardActionHandler {
    override fun onKeyboardAction(performDefaultAction: () -> Unit) {
        // The function decides whether performDefaultAction runs.
        function(performDefaultAction)
    }

    /**
     * Equal only for the same function instance. A freshly created lambda makes the handlers
     * unequal.
     */
    override fun equals(other: Any?): Boolean =
        other is KeyboardActionFunctionAdapter && this.function == other.function

    override fun hashCode(): Int = this.function.hashCode()
}
