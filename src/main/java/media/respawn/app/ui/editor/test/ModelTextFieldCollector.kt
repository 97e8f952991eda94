/*
 * Collects a flow into a Compose state, storing each value that differs from the stored one and
 * passing it to the callback currently held in the other state.
 */
package media.respawn.app.ui.editor.test

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.flow.FlowCollector

private class ModelTextFieldCollector<T>(
    private val agreedDelegate: MutableState<T>,
    private val changeDelegate: State<(T) -> Unit>,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Values equal to the stored one are skipped, so repeated emissions never call the
        // callback.
        if (value != agreedDelegate.value) {
            agreedDelegate.value = value
            changeDelegate.value(value)
        }
    }
}
