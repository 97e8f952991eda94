/*
 * Comment idempotency key supplier that calls newIdempotencyKey on every invocation.
 */
package media.respawn.app.di

import media.respawn.shared.comments.newIdempotencyKey

internal object AppContainerCommentsIdempotencyKey : () -> String {
    override fun invoke(): String = newIdempotencyKey()
}
