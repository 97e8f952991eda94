package media.respawn.app.ui.editor.test

import androidx.compose.runtime.MutableState
import media.respawn.shared.authoring.test.TestEditorSession

/** Accepts the test rules, then clears the busy flag. */
private suspend fun acceptTestRules(session: TestEditorSession, rulesBusy: MutableState<Boolean>) {
    session.acceptRules()
    // Cleared only after acceptRules returns; an exception leaves it set.
    rulesBusy.value = false
}
