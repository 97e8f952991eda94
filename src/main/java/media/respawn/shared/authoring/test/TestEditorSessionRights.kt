package media.respawn.shared.authoring.test

import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import media.respawn.shared.net.ApiResult

/**
 * Fills in the rights when the initial state has none: once the test has a server id, they are
 * read from the server, and rights already present in the state are kept.
 */
internal suspend fun TestEditorSession.loadRights(initial: TestEditorState) {
    if (initial.capabilities != null) return
    // Suspends until some state carries a non-null server id, then reads once.
    val serverId = mutableState.map { it.serverId }.filterNotNull().first()
    val result = api.read(serverId)
    if (result is ApiResult.Success) {
        // The elvis keeps rights that arrived while the read was in flight.
        mutableState.update { current ->
            current.copy(capabilities = current.capabilities ?: result.value.capabilities)
        }
    }
}
