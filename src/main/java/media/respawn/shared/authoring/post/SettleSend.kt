package media.respawn.shared.authoring.post

import kotlin.jvm.internal.Ref
import media.respawn.shared.authoring.drafts.SyncOutcome

/**
 * Runs the current sender, then replaces it with a direct [SettleSync] for later calls.
 */
internal class SettleSend(
    private val send: Ref.ObjectRef<suspend () -> SyncOutcome>,
    private val session: PostEditorSession,
) : suspend () -> SyncOutcome {
    override suspend operator fun invoke(): SyncOutcome {
        val result = this.send.element.invoke()
        // Swapped only after the current sender returns; if it throws, the same sender runs next
        // time.
        this.send.element = SettleSync(session)
        return result
    }
}
