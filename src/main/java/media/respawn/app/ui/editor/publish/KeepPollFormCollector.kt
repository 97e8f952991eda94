/*
 * Collects a flow of PollForm values, handing each emitted form to the model's keepPollForm in
 * emission order.
 */
package media.respawn.app.ui.editor.publish

import kotlinx.coroutines.flow.FlowCollector

private class KeepPollFormCollector(
    private val model: PublishModel,
) : FlowCollector<PollForm> {
    override suspend fun emit(value: PollForm) = model.keepPollForm(value)
}
