package media.respawn.shared.authoring.post

import kotlinx.coroutines.flow.FlowCollector

/** The `map` body: forwards each state's server id downstream. */
internal class FollowServer3MapCollector(
    private val downstream: FlowCollector<String?>,
) : FlowCollector<PostEditorState> {
    override suspend fun emit(value: PostEditorState) {
        // Every state emits once; repeated or null ids are not filtered.
        downstream.emit(value.serverId)
    }
}
