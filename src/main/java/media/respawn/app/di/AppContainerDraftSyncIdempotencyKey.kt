/*
 * Draft-sync idempotency key supplier that delegates every call to the shared newIdempotencyKey.
 */
package media.respawn.app.di

import media.respawn.shared.comments.newIdempotencyKey

internal object AppContainerDraftSyncIdempotencyKey : () -> String {
    override fun invoke(): String = newIdempotencyKey()
}
