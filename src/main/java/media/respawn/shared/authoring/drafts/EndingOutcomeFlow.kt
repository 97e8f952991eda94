package media.respawn.shared.authoring.drafts

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits the outcome of [localId]'s ending from each map of endings, skipping
 * maps where it has none or where the ending belongs to another session.
 */
internal class EndingOutcomeFlow(
    private val source: Flow<Map<String, DraftSync.Ending>>,
    private val localId: String,
    private val session: DraftSession,
) : Flow<SyncOutcome> {
    override suspend fun collect(collector: FlowCollector<SyncOutcome>) {
        source.collect { fromId ->
            val outcome = fromId[localId]?.takeIf { it.session == session }?.outcome
            // Maps with no matching ending emit nothing; completion follows the source.
            if (outcome != null) {
                collector.emit(outcome)
            }
        }
    }
}
