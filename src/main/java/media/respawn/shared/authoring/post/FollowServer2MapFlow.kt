package media.respawn.shared.authoring.post

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** The projection of the state stream to each state's server id. */
internal class FollowServer2MapFlow(
    private val upstream: Flow<PostEditorState>,
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        // Every collect call collects upstream anew, with a new collector around this collector.
        upstream.collect(FollowServer2MapCollector(collector))
    }
}
