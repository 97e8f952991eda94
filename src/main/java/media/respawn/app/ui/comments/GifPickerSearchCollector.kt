/*
 * Forwards every string emitted by the collected flow, unchanged, to the picker's onSearch action.
 */
package media.respawn.app.ui.comments

import kotlinx.coroutines.flow.FlowCollector

internal class GifPickerSearchCollector<T>(private val actions: GifPickerActions) : FlowCollector<String> {
    override suspend fun emit(value: String) { actions.onSearch(value) }
}
